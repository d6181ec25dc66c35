/*
 * A form screen for reporting someone who needs help. The reporter's name, email and phone are
 * filled in from the Utente passed in the intent. The address can be filled from the device
 * location through reverse geocoding, and a photo from the camera or gallery is re-encoded to
 * Base64 on a background thread. Sending checks the required fields, waits until the photo is
 * read, then starts RichiestaAiutoService with the form as extras and the photo in
 * Variabili.BASE64, and shows a progress dialog. A broadcast with action ACTIONRICHIESTA ends the
 * wait: "true" sets RESULT_OK and closes the screen, and any other reply shows an error. The
 * broadcast receiver is registered in onCreate and unregistered in onDestroy.
 */
package it.mivatra.welfarebari;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.bumptech.glide.Glide;

import it.mivatra.welfarebari.entity.Utente;
import it.mivatra.welfarebari.servizi.RichiestaAiutoService;
import it.mivatra.welfarebari.utils.Funzioni;
import it.mivatra.welfarebari.utils.Variabili;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

/**
 * Holds the form state in fields shared by the UI callbacks, the photo-loading thread, the
 * location code and the inner broadcast receiver.
 */
public class RichiestaDiAiutoActivity extends AppCompatActivity {

    /**
     * Action the receiver's IntentFilter matches. A reply broadcast must use this action and carry
     * the extras risposta and percorso.
     */
    public static final String ACTIONRICHIESTA = "invia aiuto";
    /**
     * JPEG bytes written by the photo-loading thread and set to null by cancellaFoto.
     */
    byte[] photo;
    /**
     * Base64 text of the chosen photo. An empty string means no photo, and that value is what is
     * handed over when nothing was picked or the photo was removed.
     */
    String base64 = "";
    // Il thread che legge la foto scelta in base64
    Thread caricaFoto;
    EditText nome, eta, indirizzo, descrizione, email, telefono, nomerequest, emailrequest, telefonorequest;
    ImageView anteprima;
    LinearLayout foto, posizione, fotoLayout;
    /**
     * Read from the "utente" intent extra, and dereferenced in onCreate to prefill the reporter
     * fields, so callers must supply it.
     */
    Utente utente;
    ProgressDialog progress;
    RichiestaBroadcast richiestaBroadcast = new RichiestaBroadcast();
    IntentFilter filte = new IntentFilter(ACTIONRICHIESTA);

    /**
     * Opaque request id from the launching intent, forwarded unchanged to the service.
     */
    String id;
    /**
     * Set when the camera option is chosen and read back in onActivityResult, because the camera
     * app writes to this file instead of returning the image.
     */
    private String pictureImagePath;
    Spinner sesso;
    /**
     * Choices for the photo dialog. The list starts as gallery only and gains the camera entry
     * only once the permissions are granted.
     */
    CharSequence items[];
    LocationManager mLocationManager;
    /**
     * With zero time and zero distance, the GPS listener asks for every fix the provider produces.
     */
    static final long LOCATION_REFRESH_TIME = 0;
    static final float LOCATION_REFRESH_DISTANCE = 0;
    /**
     * Both stay 0.0 until a fix arrives and are sent as they are, so a request without any fix
     * carries "0.0" and "0.0".
     */
    double lat, lng;
    /**
     * Updates lat and lng on every GPS fix until removeUpdates is called. The other callbacks do
     * nothing.
     */
    final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            if (location != null) {
                lat = location.getLatitude();
                lng = location.getLongitude();
            }
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };


    @Override
    protected void attachBaseContext(Context base) {

        // Above API 25 (N_MR1), the context is wrapped with the language code in
        // Variabili.SIGLALINGUA. Older versions use the base context unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            super.attachBaseContext(Funzioni.wrap(base, Variabili.SIGLALINGUA));
        } else {
            super.attachBaseContext(base);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Registrato una volta qui, tolto in onDestroy: ogni risposta arriva una volta sola
        registerReceiver(richiestaBroadcast, filte);

        // Both extras come from whoever started this activity.
        id = this.getIntent().getStringExtra("id");
        utente = this.getIntent().getParcelableExtra("utente");

        // Gallery-only default, used when the permission check below fails.
        items = new CharSequence[]{getString(R.string.galleria)};

        setContentView(R.layout.activity_richiesta_di_aiuto);
        nome = (EditText) findViewById(R.id.input_nomehelp);
        eta = (EditText) findViewById(R.id.input_eta);
        indirizzo = (EditText) findViewById(R.id.input_indirizzo);
        descrizione = (EditText) findViewById(R.id.input_descrizione);
        sesso = (Spinner) findViewById(R.id.sesso);
        anteprima = (ImageView) findViewById(R.id.anteprima);
        foto = (LinearLayout) findViewById(R.id.foto);
        posizione = (LinearLayout) findViewById(R.id.location);
        fotoLayout = (LinearLayout) findViewById(R.id.fotolayout);
        nomerequest = (EditText) findViewById(R.id.input_nomerequest);
        nomerequest.setText(utente.getCognome() + " " + utente.getNome());
        // The reporter's name comes from the account and cannot be edited. Their email and phone
        // stay editable.
        nomerequest.setEnabled(false);
        emailrequest = (EditText) findViewById(R.id.input_emailrequest);
        emailrequest.setText(utente.getEmail());
        telefonorequest = (EditText) findViewById(R.id.input_telefonorequest);
        telefonorequest.setText(utente.getTelefono());
        email = (EditText) findViewById(R.id.input_emailhelp);
        telefono = (EditText) findViewById(R.id.input_telefonohelp);


        // Verifico che siano stati concessi tutte le permissioni necessarie
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_DENIED) {


            // The camera option is offered only when none of the three permissions is denied.
            items = new CharSequence[]{getString(R.string.fotocamera), getString(R.string.galleria)};

            // Reads the location and geocodes it into the address field without waiting for the
            // user to tap the location row.
            new Posizione().execute();

        } else {
            // Runtime requests exist only from API 23. Request code 0 is matched in
            // onRequestPermissionsResult, which reads the results by index in this order: camera,
            // storage, fine location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.requestPermissions(new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            }

        }







    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Supplies the send item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_richiesta, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // The send item submits the form. Its outcome arrives later through RichiestaBroadcast.
        if (id == R.id.send) {

            inviaRichiestaDiAiuto();
            return true;
        }
        if (id == android.R.id.home) {

            this.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Validates the form, refuses to send while the photo is still being read, starts the service
     * with every field as a String extra, and opens a progress dialog that only the receiver
     * closes.
     */
    public void inviaRichiestaDiAiuto() {

        if (!validaForm()) {
            return;
        }

        // La foto scelta è ancora in lettura: la richiesta la aspetta
        if (caricaFoto != null && caricaFoto.isAlive()) {
            // Returns without sending, so the user must press send again once the thread has
            // finished.
            Snackbar.make(findViewById(android.R.id.content), R.string.caricamentoRisorse, Snackbar.LENGTH_SHORT).show();
            return;
        }

        // This action is what the service receives. Its reply comes back under ACTIONRICHIESTA.
        Intent service = new Intent(this, RichiestaAiutoService.class);
        service.setAction("invia richiesta");
        service.putExtra("nome", nome.getText().toString());
        // Sends the spinner position as text, for example "1" for the second entry, not the label.
        service.putExtra("sex", String.valueOf(sesso.getSelectedItemPosition()));
        service.putExtra("eta", eta.getText().toString());
        // A double turned into text, for example 41.12 becomes "41.12".
        service.putExtra("lat", String.valueOf(lat));
        service.putExtra("lng", String.valueOf(lng));
        service.putExtra("indirizzo", indirizzo.getText().toString());
        service.putExtra("descrizione", descrizione.getText().toString());
        service.putExtra("email_request", emailrequest.getText().toString());
        service.putExtra("email", email.getText().toString());
        service.putExtra("phone_request", telefonorequest.getText().toString());
        service.putExtra("phone", telefono.getText().toString());
        // The photo goes to the service through a static field, not an extra. It is set just
        // before startService, so the latest value wins.
        Variabili.BASE64 = base64;
        service.putExtra("id", id);

        this.startService(service);

        // An indeterminate dialog that stays up until the receiver dismisses it.
        progress = ProgressDialog.show(this, getString(R.string.attendere), getString(R.string.invioCorso), true);

    }

    /**
     * Inner receiver, so it can read the form fields and finish the activity that registered it.
     */
    private class RichiestaBroadcast extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                if (intent.getAction() == ACTIONRICHIESTA) {

                    // percorso is the link to the new request, added to the summary text built
                    // below.
                    String risposta = intent.getStringExtra("risposta");
                    String percorso = intent.getStringExtra("percorso");
                    // Maps the spinner position to a label: 0 is Uomo and 1 is Donna.
                    String sesso_string[] = new String[]{"Uomo", "Donna"};
                    String nome_string = "Nome segnalato: " + nome.getText().toString();
                    String sesso_finale = "Sesso: " + sesso_string[sesso.getSelectedItemPosition()];
                    String eta_finale = "Età: " + eta.getText().toString();
                    String nomerichiedente = "Nome segnalante: " + utente.getCognome() + " " + utente.getNome();
                    String indirizzo_finale = "Indirizzo: " + indirizzo.getText().toString();
                    String descrizione_finale = "Descrizione: " + descrizione.getText().toString();
                    String emailrichiedente = "Email segnalante: " + emailrequest.getText().toString();
                    String emailsegnalato = "Email segnalato: " + email.getText().toString();
                    String telefonorichiedente = "Telefono segnalante: " + telefonorequest.getText().toString();
                    String telefonosegnalato = "Telefono segnalato: " + telefono.getText().toString();

                    String messaggio = nomerichiedente + "\n" + telefonorichiedente + "\n" + emailrichiedente
                            + "\n" + nome_string + "\n" + telefonosegnalato + "\n" + emailsegnalato + "\n" + sesso_finale + "\n" + eta_finale + "\n" + indirizzo_finale + "\n" + descrizione_finale + "\n\nLa nuova richiesta è visibile al seguente link: " + percorso;


                    // Any casing of "true" counts as success. Every other value takes the error
                    // branch.
                    if (risposta.equalsIgnoreCase("true")) {
                        // Chiudo l'activity
                        try {
                            // Lets the activity that opened this screen see success in its
                            // onActivityResult.
                            RichiestaDiAiutoActivity.this.setResult(Activity.RESULT_OK);
                        } catch (Exception e) {
                            Log.e("RichiestaAiutoActivity", e.toString());
                        }

                        // Uno schermo ricreato (es. ruotato) durante l'invio non ha il dialog
                        if (progress != null)
                            progress.dismiss();
                        // Closing triggers onDestroy, which unregisters this receiver and stops
                        // GPS updates.
                        finish();
                    } else {
                        if (progress != null)
                            progress.dismiss();
                        try {

                            // The form stays filled in, so the user can press send again.
                            Snackbar.make(findViewById(android.R.id.content), R.string.invioErrore, Snackbar.LENGTH_SHORT).show();

                        } catch (Exception e) {
                            Log.e("RichiestaAiutoActivity", e.toString());
                        }

                    }

                }

            } catch (Exception e) {
                Log.e("RichiestaAiutoActivity", e.toString());
            }


        }
    }


    //----------------------------------------------Localizzazione--------------------------------------------
    public void prendiPosizione(View v) {

        // Layout click handler for the location row. It repeats the lookup synchronously on the UI
        // thread.
        settaPosizione();

    }


    /**
     * Needs fine or coarse location permission. It starts GPS updates, then uses the passive
     * provider's last known location. If there is one, it sets lat and lng, stops the updates and
     * writes the geocoded address into the field.
     */
    private void settaPosizione() {


        // Prendo la posizione dell'utente utilizzando il GPS o la rete
        Geocoder geocoder = new Geocoder(this, Locale.ITALY);


        // Verifico che siano stati concessi tutte le permissioni necessarie
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // With neither location permission, neither the coordinates nor the address field
            // change.
            return;
        } else {


            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Registers the listener before reading the last known fix, so a later fix still
            // updates lat and lng if none is cached.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_REFRESH_TIME, LOCATION_REFRESH_DISTANCE, mLocationListener);
            // Qunado ho la location, resetto i listener
            if (mLocationManager != null) {

                // With no cached fix, the method leaves the listener registered, and onDestroy
                // removes it.
                if (mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER) == null)
                    return;

                lat = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER).getLatitude();
                lng = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER).getLongitude();
                // Updates stop once a cached fix has been used.
                mLocationManager.removeUpdates(mLocationListener);

            }


            try {
                // Asks for at most one address for the current coordinates.
                List<Address> listAddresses = geocoder.getFromLocation(lat, lng, 1);
                if (listAddresses.size() > 0) {
                    String via = listAddresses.get(0).getAddressLine(0);
                    String localita = listAddresses.get(0).getLocality();
                    String codice = listAddresses.get(0).getPostalCode();
                    // Street line, locality and postal code, joined by ", ".
                    indirizzo.setText(via + ", " + localita + ", " + codice);

                }
            } catch (IOException e) {
                // When the geocoder fails, for example with no network, the field keeps its text.
                e.printStackTrace();
            }


        }

    }


    /**
     * Does the same job as settaPosizione in three steps: the location is read on the UI thread in
     * onPreExecute, geocoding runs in doInBackground, and onPostExecute writes the result into the
     * address field.
     */
    private class Posizione extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            if (ActivityCompat.checkSelfPermission(RichiestaDiAiutoActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(RichiestaDiAiutoActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                // This only ends onPreExecute. doInBackground still geocodes whatever lat and lng
                // hold, which is 0.0 and 0.0 if no fix has arrived.
                return;
            } else {


                mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_REFRESH_TIME, LOCATION_REFRESH_DISTANCE, mLocationListener);
                // Qunado ho la location, resetto i listener
                if (mLocationManager != null) {

                    if (mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER) == null)
                        return;

                    // Same order as in settaPosizione: cached fix first, then stop the listener.
                    lat = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER).getLatitude();
                    lng = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER).getLongitude();
                    mLocationManager.removeUpdates(mLocationListener);

                }


            }

        }

        @Override
        protected String doInBackground(Void... params) {

            // Geocoding can block on the network, so it runs off the UI thread here.
            Geocoder geocoder = new Geocoder(RichiestaDiAiutoActivity.this, Locale.ITALY);

            try {
                List<Address> listAddresses = geocoder.getFromLocation(lat, lng, 1);
                if (listAddresses.size() > 0) {
                    String via = listAddresses.get(0).getAddressLine(0);
                    String localita = listAddresses.get(0).getLocality();
                    String codice = listAddresses.get(0).getPostalCode();

                    // Same street, locality, postal code format as settaPosizione.
                    return via + ", " + localita + ", " + codice;


                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Null when there is no match or the geocoder throws. onPostExecute then leaves the
            // field as it is.
            return null;
        }

        @Override
        protected void onPostExecute(String indirizzo_str) {
            super.onPostExecute(indirizzo_str);
            // Runs on the UI thread, where the EditText may be changed.
            if (indirizzo_str != null)
                indirizzo.setText(indirizzo_str);
        }
    }
    //-------------------------------------------------------------------------------------------------------


    //--------------------------------------------FOTOCAMERA-------------------------------------------------
    public void prendiFoto(View v) {

        try {


            try {


                // The dialog lists items, so it shows either both sources or the gallery only,
                // depending on the permissions.
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(RichiestaDiAiutoActivity.this);
                alertDialog.setTitle(getString(R.string.sceltaFoto));
                alertDialog.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The choice is matched by label, not by index, because the gallery sits
                        // at index 0 or 1 depending on the list.
                        if (items[which].equals(getResources().getString(R.string.fotocamera))) {


                            try {


                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    try {
                                        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                                        m.invoke(null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Timestamp name in yyyyMMdd_HHmmss format with .jpg added. Two
                                // shots in the same second get the same name.
                                String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                                fileName += ".jpg";


                                File rootDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                                // The public Pictures folder is used, so the camera app can write
                                // to the path.
                                pictureImagePath = rootDataDir.getAbsolutePath() + "/" + fileName;
                                Uri outputFileUri = Uri.fromFile(new File(pictureImagePath));

                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

                                // Request code 0 means camera and 1 means gallery.
                                // onActivityResult switches on these codes.
                                startActivityForResult(intent, 0);

                            } catch (Exception e) {
                                Log.e("PRENDI_FOTO(Direct)", e.toString());
                            }


                        } else {

                            try {

                                // Lets the user pick from the shared image store. The result
                                // arrives as a content Uri in the returned intent.
                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intent, 1);


                            } catch (Exception e) {
                                Log.e("PRENDI_FOTO(Galery)", e.toString());
                            }
                        }


                    }
                });
                alertDialog.create().show();
            } catch (Exception e) {
                Log.e("PRENDI_FOTO", e.toString());
            }
        } finally {

        }


    }

    /**
     * Checks address, description, reporter email and reporter phone in that order and stops at
     * the first empty one, marking it with an error. Fields that pass lose their error. Whitespace
     * counts as filled in, and the other fields are optional.
     */
    private boolean validaForm() {


        if (indirizzo.getText().toString().isEmpty()) {
            indirizzo.setError(getString(R.string.obbligatorio));
            return false;
        } else {
            indirizzo.setError(null);
        }

        if (descrizione.getText().toString().isEmpty()) {
            descrizione.setError(getString(R.string.obbligatorio));
            return false;
        } else {
            descrizione.setError(null);
        }

        if (emailrequest.getText().toString().isEmpty()) {
            emailrequest.setError(getString(R.string.obbligatorio));
            return false;
        } else {
            emailrequest.setError(null);
        }

        if (telefonorequest.getText().toString().isEmpty()) {
            telefonorequest.setError(getString(R.string.obbligatorio));
            return false;
        } else {
            telefonorequest.setError(null);
        }


        return true;
    }

    /**
     * Handles both photo sources the same way: a background thread builds the Base64 string, and
     * Glide shows a preview at the same time.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 0:

                if (resultCode == RESULT_OK) {

                    // The camera returns no data, so the photo is read back from the path chosen
                    // before launch.
                    final File imgFile = new File(pictureImagePath);

                    // A cancelled shot or a missing file leaves the preview hidden and the
                    // previous photo, if any, in place.
                    if (imgFile.exists()) {

                        Runnable loadPhoto = new Runnable() {
                            public void run() {


                                try {
                                    // get() blocks until Glide has decoded, downsampled and
                                    // re-encoded the image as JPEG at quality 100, which is why
                                    // this runs on its own thread.
                                    photo = Glide
                                            .with(RichiestaDiAiutoActivity.this)
                                            .load(imgFile)
                                            .asBitmap()
                                            .toBytes(Bitmap.CompressFormat.JPEG, 100)
                                            .atMost()
                                            .override(500, 500)
                                            .into(1000, 1000)
                                            .get();

                                    // Base64.DEFAULT inserts line breaks into the output. Writing
                                    // base64 last means a failed load keeps the previous value.
                                    base64 = Base64.encodeToString(photo, Base64.DEFAULT);


                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                }


                            }
                        };
                        // Kept in a field so inviaRichiestaDiAiuto can refuse to send while the
                        // thread is alive.
                        caricaFoto = new Thread(loadPhoto);
                        caricaFoto.start();


                        // The preview is loaded separately with the application context, scaled to
                        // fit 400 by 400 pixels, and does not wait for the encoding thread.
                        Glide
                                .with(getApplicationContext())
                                .load(imgFile)
                                .override(400, 400)
                                .fitCenter()
                                .into(anteprima);

                        fotoLayout.setVisibility(View.VISIBLE);

                    }
                }


                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    // The gallery result carries the picked image as a content Uri, which both
                    // Glide loads below read from.
                    final Uri selectedImage = data.getData();

                    Runnable loadPhoto = new Runnable() {
                        public void run() {


                            try {
                                // Same blocking encode as in the camera case, read from the
                                // content Uri.
                                photo = Glide
                                        .with(RichiestaDiAiutoActivity.this)
                                        .load(selectedImage)
                                        .asBitmap()
                                        .toBytes(Bitmap.CompressFormat.JPEG, 100)
                                        .atMost()
                                        .override(500, 500)
                                        .into(1000, 1000)
                                        .get();

                                base64 = Base64.encodeToString(photo, Base64.DEFAULT);


                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            }


                        }
                    };
                    // Replaces the reference, so the send check only sees the most recently
                    // started load.
                    caricaFoto = new Thread(loadPhoto);
                    caricaFoto.start();


                    Glide
                            .with(getApplicationContext())
                            .load(selectedImage)
                            .override(400, 400)
                            .fitCenter()
                            .into(anteprima);


                    // Shows the preview row, whose remove action calls cancellaFoto.
                    fotoLayout.setVisibility(View.VISIBLE);

                }
                break;
        }


    }

    /**
     * Layout click handler that drops the photo, so the next send carries an empty Base64 string,
     * and hides the preview row.
     */
    public void cancellaFoto(View v) {
        base64 = "";
        photo = null;
        fotoLayout.setVisibility(View.GONE);
    }

    //-------------------------------------------------------------------------------------------------------

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // The catch covers unregistering a receiver that is not registered, which throws
            // IllegalArgumentException.
            unregisterReceiver(richiestaBroadcast);
        } catch (Exception e) {
            //Receiver not registered!
        }
        // Senza una posizione già nota il GPS resta in ascolto fino a qui
        if (mLocationManager != null)
            mLocationManager.removeUpdates(mLocationListener);
    }

    /**
     * Handles request code 0 from onCreate. Each result is read by its index in the order
     * requested there.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the request sent from onCreate uses code 0.
        if (requestCode == 0) {

            //Se sono state accettate le due permissioni
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // Adds the camera option once camera and storage are both granted.
                items = new CharSequence[]{getString(R.string.fotocamera), getString(R.string.galleria)};

            }

            //Se non è stata accettata il permesso FINE_LOCATION
            if (grantResults.length > 0 && grantResults[2] == PackageManager.PERMISSION_DENIED) {
                // Hides the location row when fine location is denied. The address can still be
                // typed by hand.
                posizione.setVisibility(View.GONE);
            }
        }

    }


}
