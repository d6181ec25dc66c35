/*
 * Lets the user choose how the social-service office is found: by an address that is typed or
 * filled from GPS, by a virtual address fetched for the service category, or by having no
 * residence. onCreate wires the radio group and spinners, starts the background fetch of virtual
 * addresses and asks for location permission. invia validates the choice and, for the checked
 * option, starts MunicipioService with an action and its extras. The ACTIONMUNICIPIO receiver then
 * shows an error snackbar or opens ScrollingActivityMunicipio and finishes. The GPS listener,
 * settaPosizione and prendiIndirizzo share lat and lng, where zero in both means no position is
 * known.
 */
package it.mivatra.welfarebari;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import it.mivatra.welfarebari.entity.Municipio;
import it.mivatra.welfarebari.entity.Virtuale;
import it.mivatra.welfarebari.servizi.MunicipioService;
import it.mivatra.welfarebari.utils.Costanti;
import it.mivatra.welfarebari.utils.Funzioni;
import it.mivatra.welfarebari.utils.Variabili;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ServizioSocialeActivity extends AppCompatActivity {

    RadioGroup radioGroup;
    EditText indirizzo;
    RadioButton radioButtonResidenza;
    ProgressDialog progress;
    private LinearLayout posizione;
    LinearLayout indirizzoLayout;
    Spinner nazionalita;
    Spinner virtuali;
    /**
     * Filled by prendiVirtuali in response order, so index i here matches spinner position i;
     * invia relies on this to map the selected spinner item back to its Virtuale.
     */
    ArrayList<Virtuale> indirizziVirtuali;
    /**
     * Holds the text that settaPosizione wrote into the address field by reverse geocoding;
     * prendiIndirizzo compares it with the field to decide whether the cached lat/lng still apply.
     */
    String indirizzoPosizione = "";
    String idCategoriaServizio;
    /**
     * Zero in both means no coordinates are known yet, and prendiIndirizzo then geocodes the typed
     * text instead of reusing them.
     */
    double lat, lng;

    /**
     * Fetches the virtual addresses for idCategoriaServizio. It parses them into indirizziVirtuali
     * in the background and gives only their names to the spinner on the main thread; it closes
     * the progress dialog opened in onCreate when it ends.
     */
    private class prendiVirtuali extends AsyncTask<Void, Void, ArrayList<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset on the main thread before each run, so a repeated fetch does not append to
            // earlier entries.
            indirizziVirtuali = new ArrayList<>();
        }

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            try {
                ArrayList<String> nomi = new ArrayList<>();
                try {
                    // The category id goes unquoted into a JSON search object in the query string.
                    // The user token and language travel as headers, and ignoreContentType lets
                    // Jsoup accept a JSON body rather than only HTML.
                    Document doc = Jsoup.connect("https://social-services.example/api/virtualAddress?search={\"categoryId\":" + idCategoriaServizio + "}")
                            .header("User-Authorization", Funzioni.getUserToken())
                            .header("Custom-Language", Funzioni.getUserLanguage())
                            .ignoreContentType(true)
                            .timeout(Costanti.HTTP_REQUEST_TIMEOUT)
                            .get();

                    // The body is read as an object whose "data" field holds the array, e.g.
                    // {"data":[{...},{...}]} gives two Virtuale entries.
                    JSONObject jObject = new JSONObject(doc.text());
                    String rispostaJson = jObject.getString("data");
                    JSONArray j = new JSONArray(rispostaJson);
                    for (int i = 0; i < j.length(); i++) {
                        // Each array element is read back as a JSON string and mapped by Gson onto
                        // Virtuale.
                        Gson gson = new GsonBuilder().create();
                        Virtuale virtuale = gson.fromJson(j.getString(i), Virtuale.class);
                        indirizziVirtuali.add(virtuale);
                    }
                    // Names are taken in the same order as indirizziVirtuali, which keeps spinner
                    // positions aligned with that list.
                    for (Virtuale virtuale : indirizziVirtuali) {
                        nomi.add(virtuale.getNome());
                    }
                    return nomi;

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                Log.e("ServizioSocial", "ex: " + e);
            }
            // Any network or JSON failure returns null; onPostExecute then leaves the spinner
            // without entries, and the dialog is still dismissed in finally.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            try {
                super.onPostExecute(result);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, result);
                // With a null result or no spinner, no adapter is set.
                if (virtuali != null && result != null)
                    virtuali.setAdapter(adapter);
                progress.dismiss();
            } catch (Exception e) {
                Log.e("ServizioSocial", "ex: " + e);
            } finally {
                // Dismissing again in finally also covers the case where building or setting the
                // adapter throws.
                progress.dismiss();
            }
        }
    }

    /**
     * Handles the ACTIONMUNICIPIO reply. A null "municipio" extra shows an address error;
     * otherwise the office goes to ScrollingActivityMunicipio and this screen closes.
     */
    private class MunicipioBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTIONMUNICIPIO)) {
                Municipio municipio = intent.getParcelableExtra("municipio");
                if (municipio == null)
                    Snackbar.make(findViewById(R.id.view), R.string.indirizzoErrore, Snackbar.LENGTH_SHORT).show();
                else {
                    Intent intentmunicipio = new Intent(context, ScrollingActivityMunicipio.class);
                    intentmunicipio.putExtra("municipio", municipio);
                    startActivity(intentmunicipio);
                    finish();
                }
            }
        }
    }

    /**
     * Also the only action in intentFilter; a sender must use exactly this string to reach
     * MunicipioBroadcast.
     */
    public static final String ACTIONMUNICIPIO = "invia municipio";

    /**
     * This runs once, from onCreate, and onDestroy unregisters it, so each reply is handled once
     * even while the screen is stopped. On API 33 and later a flag is required, and NOT_EXPORTED
     * keeps the receiver to this app's broadcasts.
     */
    private void registraReceiver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(municipioBroadcast, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(municipioBroadcast, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(municipioBroadcast);
        // The GPS listener of settaPosizione stays until a fix is cached, at most until here.
        mLocationManager.removeUpdates(mLocationListener);
    }

    MunicipioBroadcast municipioBroadcast = new MunicipioBroadcast();
    IntentFilter intentFilter = new IntentFilter(ACTIONMUNICIPIO);
    LocationManager mLocationManager;
    /**
     * Zero time and zero distance ask the GPS provider for every update it produces.
     */
    static final long LOCATION_REFRESH_TIME = 0;
    static final float LOCATION_REFRESH_DISTANCE = 0;

    /**
     * Only stores the latest fix in lat/lng and never touches the address field. prendiIndirizzo
     * uses a later fix only while the field still equals indirizzoPosizione.
     */
    final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            if (location != null) {
                lat = location.getLatitude();
                lng = location.getLongitude();
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status,
                                    Bundle extras) {
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // From API 26 the base context is wrapped by Funzioni.wrap with Variabili.SIGLALINGUA;
        // older versions keep the context as given.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
            super.attachBaseContext(Funzioni.wrap(newBase, Variabili.SIGLALINGUA));
        else
            super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Registered before any user action can reach invia, so no reply can come before the
            // receiver exists.
            registraReceiver();
            setContentView(R.layout.activity_servizio_sociale);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Used both in the virtual-address query and as an extra of the coordinate lookup.
            idCategoriaServizio = getIntent().getStringExtra("IdCategoriaServizio");

            indirizzo = (EditText) findViewById(R.id.input_indirizzo);
            posizione = (LinearLayout) findViewById(R.id.location);
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            indirizzoLayout = (LinearLayout) findViewById(R.id.indirizzo);
            radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
            nazionalita = (Spinner) findViewById(R.id.nazionalita);
            virtuali = (Spinner) findViewById(R.id.virtuali);
            radioButtonResidenza = (RadioButton) findViewById(R.id.radioNoResidenza);
            // The listeners are wired only after every view is found, because they change
            // indirizzoLayout, virtuali and radioButtonResidenza.
            settaAzioniGroup();
            settaSpinner();

            // Shown before the fetch starts; prendiVirtuali.onPostExecute closes it.
            progress = ProgressDialog.show(this, "", "", true);

            TextView.OnEditorActionListener invioDaTastiera = new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEND)
                        invia();
                    // Returning false lets the default keyboard handling run after invia.
                    return false;
                }
            };
            indirizzo.setOnEditorActionListener(invioDaTastiera);
            prendiVirtuali richiestaVirtuali = new prendiVirtuali();
            richiestaVirtuali.execute();
            // Only fine location is requested, with code 0, and a denial hides the location row.
            // Before API 23 permissions come at install, so nothing is asked.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_DENIED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            }
        } catch (Exception e) {
            Log.e("ServizioSocial", "ex: " + e);
        }
    }

    private void settaSpinner() {
        try {
            nazionalita.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 hides and unchecks the no-residence option, so invia cannot take
                    // that path for the first nationality entry; any other entry shows the option
                    // again.
                    if (position == 0) {
                        radioButtonResidenza.setVisibility(View.GONE);
                        radioButtonResidenza.setChecked(false);
                    } else
                        radioButtonResidenza.setVisibility(View.VISIBLE);

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
            Log.e("ServizioSocial", "ex: " + e);
        }
    }

    private void settaAzioniGroup() {
        try {
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Each option shows at most one of the two input areas; valida later checks
                    // the address text only while indirizzoLayout is visible.
                    switch (checkedId) {
                        case R.id.radioVirtuale:
                            indirizzoLayout.setVisibility(View.GONE);
                            virtuali.setVisibility(View.VISIBLE);
                            break;
                        case R.id.radioNoResidenza:
                            virtuali.setVisibility(View.GONE);
                            indirizzoLayout.setVisibility(View.GONE);
                            break;
                        case R.id.radioIndirizzo:
                            virtuali.setVisibility(View.GONE);
                            indirizzoLayout.setVisibility(View.VISIBLE);
                            break;
                        default:
                            // Nothing to do
                    }
                }
            });
        } catch (Exception e) {
            Log.e("ServizioSocial", "ex: " + e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {

            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Request code 0 matches the request in onCreate. Only an explicit denial hides the
            // row, while an empty result, as from a cancelled dialog, leaves it.
            if (requestCode == 0 && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                posizione.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("ServizioSocial", "ex: " + e);
        }
    }

    /**
     * Called by the send menu item and by the keyboard send action. It dispatches on the checked
     * radio button to one of three lookups, each ending in a MunicipioService request or, for a
     * typed address, possibly in an error snackbar.
     */
    public void invia() {
        try {
            if (!valida())
                return;

            if (radioGroup.getCheckedRadioButtonId() == R.id.radioNoResidenza) {
                noResidenza();
                return;
            }

            //è radioIndirizzo recupera municipio in base a indirizzo
            if (radioGroup.getCheckedRadioButtonId() == R.id.radioIndirizzo) {
                prendiIndirizzo();
                return;
            }

            // From here on, only the virtual option remains.
            if (radioGroup.getCheckedRadioButtonId() != R.id.radioVirtuale)
                return;
            Virtuale virtuale = null;
            try {
                // With an empty list or no selection the lookup throws, e.g. position -1 or
                // position 0 of an empty list, and the send is dropped without a message.
                virtuale = indirizziVirtuali.get(virtuali.getSelectedItemPosition());
            } catch (Exception e) {
                return;
            }
            cercaMunicipioVirtuale(virtuale.getIdmunicipio());

        } catch (Exception e) {
            Log.e("ServizioSocial", "ex: " + e);
        }
    }

    /**
     * Starts MunicipioService with the office id of the chosen virtual address; the result is not
     * awaited here.
     */
    private void cercaMunicipioVirtuale(String idMunicipio) {
        try {
            Intent intent = new Intent(this, MunicipioService.class);
            intent.setAction("prendi municipio virtuale");
            intent.putExtra("idmunicipio", idMunicipio);
            startService(intent);
        } catch (Exception e) {
            Log.e("ServizioSocial", "ex: " + e);
        }
    }

    /**
     * Coordinates travel as strings from String.valueOf, e.g. 41.1 becomes "41.1", along with the
     * category id.
     */
    private void cercaMunicipio(String latitudine, String longitudine) {
        try {
            Intent intent = new Intent(this, MunicipioService.class);
            intent.setAction("prendi municipio");
            intent.putExtra("lat", latitudine);
            intent.putExtra("lng", longitudine);
            intent.putExtra("idCategoriaServizio", idCategoriaServizio);
            startService(intent);
        } catch (Exception e) {
            Log.e("ServizioSocial", "ex: " + e);
        }
    }

    /**
     * Turns the typed address into coordinates for cercaMunicipio; coordinates behind a GPS-filled
     * field are reused without geocoding.
     */
    private void prendiIndirizzo() {
        Geocoder geoEncoder = null;
        String testoIndirizzo;
        try {
            // Cached coordinates are reused only when both are non-zero and the field still holds
            // the text stored in indirizzoPosizione; otherwise the typed text is geocoded.
            if (lat != 0 && lng != 0 && indirizzoPosizione.equals(indirizzo.getText().toString())) {
                cercaMunicipio(String.valueOf(lat), String.valueOf(lng));
                return;
            }
            testoIndirizzo = indirizzo.getText().toString();
            // The city is appended when missing, e.g. "Via Roma 5" becomes "Via Roma 5,Bari"; the
            // check is case-sensitive, so "bari" also gets the suffix.
            if (!testoIndirizzo.contains("Bari"))
                testoIndirizzo = testoIndirizzo + ",Bari";

            geoEncoder = new Geocoder(this);
        } catch (Exception e) {
            Log.e("ServizioSocial", "ex: " + e);
            return;
        }
        // Final copies so the anonymous Runnable can capture them.
        final Geocoder geocoder = geoEncoder;
        final String testo = testoIndirizzo;
        // The lookup can wait on the network, so it runs off the main thread; what it finds is
        // handled back on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Address> trovati = null;
                try {
                    // Asks for at most five candidates; a null list is then treated like a
                    // failure.
                    trovati = geocoder.getFromLocationName(testo, 5);
                } catch (Exception e) {
                    // A failed lookup, e.g. with no network, is told as an address not found.
                }
                final List<Address> matches = trovati;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (matches == null) {
                            Snackbar.make(findViewById(R.id.view), R.string.indirizzoErrore, Snackbar.LENGTH_SHORT).show();
                            return;
                        }
                        // The first candidate whose locality equals Bari, ignoring case, wins and
                        // its coordinates are kept in lat/lng. Candidates elsewhere are skipped,
                        // and no match shows the same error.
                        for (Address address : matches) {
                            if ("Bari".equalsIgnoreCase(address.getLocality())) {
                                lat = address.getLatitude();
                                lng = address.getLongitude();
                                cercaMunicipio(String.valueOf(lat), String.valueOf(lng));
                                return;
                            }
                        }
                        Snackbar.make(findViewById(R.id.view), R.string.indirizzoErrore, Snackbar.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    /**
     * Sends only the action, with no address, coordinates or category.
     */
    private void noResidenza() {
        try {
            Intent intent = new Intent(this, MunicipioService.class);
            intent.setAction("prendi ufficio immigrazione");
            startService(intent);
        } catch (Exception e) {
            Log.e("ServizioSocial", "ex: " + e);
        }
    }

    /**
     * Returns false with a snackbar when no option is checked (id -1) or the visible address field
     * is empty. A hidden address field needs no text.
     */
    private boolean valida() {
        if (radioGroup.getCheckedRadioButtonId() == -1) {
            Snackbar.make(findViewById(R.id.view), R.string.opzioneErrore, Snackbar.LENGTH_SHORT).show();
            return false;
        }
        if (indirizzoLayout.getVisibility() == View.GONE)
            return true;

        if (indirizzo.getText().toString().isEmpty()) {
            Snackbar.make(findViewById(R.id.view), R.string.indirizzoVuoto, Snackbar.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Public with a View argument so it can serve as a click handler; the view is not used.
     */
    public void prendiPosizione(View view) {
        settaPosizione();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.send) {
            invia();
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_richiesta, menu);
        return true;
    }

    /**
     * Fills the address field from the current position. It starts GPS updates, reads the passive
     * provider's last fix and reverse-geocodes it with an Italian locale into "street, locality,
     * postal code".
     */
    private void settaPosizione() {
        try {
            Geocoder geocoderPosizione = new Geocoder(this, Locale.ITALY);
            // Either fine or coarse permission is enough; with neither, the method does nothing.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Registered before the cached fix is read, so a fresh GPS fix can still reach lat/lng
            // when none is cached.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_REFRESH_TIME, LOCATION_REFRESH_DISTANCE, mLocationListener);

            if (mLocationManager != null) {
                // Without a cached passive fix the method returns, leaving the GPS listener
                // registered until onDestroy so later fixes still update lat/lng.
                if (mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER) == null)
                    return;
                lat = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER).getLatitude();
                lng = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER).getLongitude();
                // Once a cached fix is read, the GPS updates are stopped.
                mLocationManager.removeUpdates(mLocationListener);
            }
            List<Address> listAddresses = null;
            try {

                // One result is enough; an empty list leaves both the field and indirizzoPosizione
                // unchanged.
                listAddresses = geocoderPosizione.getFromLocation(lat, lng, 1);
                if (listAddresses.size() > 0) {
                    String indirizzoStradaPrincipale = listAddresses.get(0).getAddressLine(0);
                    String localita = listAddresses.get(0).getLocality();
                    String cap = listAddresses.get(0).getPostalCode();
                    indirizzo.setText(indirizzoStradaPrincipale + ", " + localita + ", " + cap);
                    // Storing exactly the text written lets prendiIndirizzo reuse lat/lng while
                    // the field is untouched; any edit makes it geocode again.
                    indirizzoPosizione = indirizzo.getText().toString();

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.e("ServizioSocial", "ex: " + e);
        }
    }
}
