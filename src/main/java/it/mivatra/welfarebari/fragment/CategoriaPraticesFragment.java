package it.mivatra.welfarebari.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.mivatra.welfarebari.R;
import it.mivatra.welfarebari.adapter.Categoria_Pratica_Adapter;
import it.mivatra.welfarebari.adapter.SimpleDividerItemDecoration;
import it.mivatra.welfarebari.adapter.StrutturaClick;
import it.mivatra.welfarebari.entity.Categoria_Pratica;
import it.mivatra.welfarebari.servizi.CategoriaPraticaService;
import it.mivatra.welfarebari.utils.Funzioni;
import it.mivatra.welfarebari.utils.Variabili;

import java.util.ArrayList;
import java.util.Stack;

/***
 * Schermata che visualizza le categorie delle pratiche
 */

public class CategoriaPraticesFragment extends Fragment {

    // Codice per la richiesta di permessi
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 123;
    // Permesso garantito
    private static boolean permesso = false;
    // Tempo di refresh tra due luoghi (0)
    private static final long LOCATION_REFRESH_TIME = 0;
    // Distanza di refresh tra due luoghi
    private static final float LOCATION_REFRESH_DISTANCE = 0;
    // Latitudine e longitudine acquisita
    Double lat, lng;
    // Menager per la localizzazione
    private LocationManager mLocationManager;
    // Label nella barra in alto
    private ActionBar toolbar;
    // Broadcast receiver
    BroadcastCategorie recever = new BroadcastCategorie();
    // Intent filter
    IntentFilter filter = new IntentFilter();
    ArrayList<Categoria_Pratica> categories = new ArrayList<>();
    RecyclerView categorie;
    // Swipe refresh per aggiornare il menu
    SwipeRefreshLayout mSwipeRefreshLayout;
    boolean refresh; // Se è abilitato il refresh
    String icona;
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    //Cache Data
    SharedPreferences prefs;
    // Variabile per verificare se il codice è stato già inizializzato
    private boolean inizializzato = false;
    Stack<RecyclerView.Adapter> precedente = new Stack<>();
    Stack<Integer> visibilitaCat = new Stack<>();
    Stack<CharSequence> labelToolbar = new Stack<>();
    private static final String ARG_PARAM1 = "param1";

    /**
     * Both actions are added once when the fragment is built, so every registration of the
     * receiver uses the same filter.
     */
    public CategoriaPraticesFragment() {
        filter.addAction("aggiornaAction");
        filter.addAction("categoriaPracticesFragment");
    }

    /**
     * Nothing is stored under ARG_PARAM3, so the main categories list is not carried into the
     * fragment.
     */
    public static CategoriaPraticesFragment newInstance(ArrayList<Categoria_Pratica> categorie,
                                                        ArrayList<String> categeoriePrincipali, String icona, boolean caricare) {
        // Instanza del fragment per avere una relazione con l'activity
        CategoriaPraticesFragment fragment = new CategoriaPraticesFragment();
        Bundle args = new Bundle();
        // Creo il bundle
        args.putBoolean(ARG_PARAM1, caricare);
        args.putParcelableArrayList(ARG_PARAM2, categorie);
        args.putString(ARG_PARAM4, icona);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("test", "onCreate");
        // Se ci sono argomenti
        if (getArguments() != null) {
            refresh = getArguments().getBoolean(ARG_PARAM1);
            // This replaces the empty list set at declaration; with no arguments the empty list
            // stays and the menu shows no rows.
            categories = getArguments().getParcelableArrayList(ARG_PARAM2);
            icona = getArguments().getString(ARG_PARAM4);
        }
        // Se ho i permessi di accedere alla posizione, acquisisco la latitudine e longitudine
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_DENIED) {

            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);

        } else {
            // mLocationManager is only set in onCreateView, so on this path prendiPosizione can
            // throw; the catch there then sets lat and lng to null.
            prendiPosizione();
        }

        prefs = getActivity().getApplicationContext().getSharedPreferences("backup", Context.MODE_PRIVATE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Fermo l'animazione del refresh
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }

        // This needs a live activity, because the receiver was registered on the activity, not on
        // the fragment.
        getActivity().unregisterReceiver(recever);
        // A view made again from the back stack gets its list and click listener in onStart.
        inizializzato = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Location updates are removed in onPause, so they are asked for again here.
        prendiPosizione();
        Log.e("test", "RESUME");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("test", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_categoria_practices, container, false);
        toolbar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        categorie = (RecyclerView) view.findViewById(R.id.listPracticesCategory);


        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        // Colori della swipe per aggiornare il contenuto
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);

        // Abilito o disabilito la swipe per aggiornare il menu
        if (refresh) {
            mSwipeRefreshLayout.setEnabled(true);
        } else {
            mSwipeRefreshLayout.setEnabled(false);
        }

        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // Se ho i permessi di accedere alla posizione, acquisisco la latitudine e longitudine
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            prendiPosizione();
        }

        // Registered once with the view and unregistered with it in onDestroyView, so each
        // broadcast arrives once.
        getActivity().registerReceiver(recever, filter);
        // Aggiunto il divisore delle categorie, una volta per vista
        categorie.addItemDecoration(new SimpleDividerItemDecoration(getContext()));

        return view;
    }

    /***
     * Metodo che esegue dopo il create, preso dagli extra i dati, li visualizzo nella listview
     */
    @Override
    public void onStart() {
        Log.e("test", "onStart");
        super.onStart();

        categorie.setLayoutManager(new LinearLayoutManager(getContext()));

        // SETTA LA LISTA VERTICALE PER LA VISUALIZZAZIONE DELLE PRATICHE
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        categorie.setLayoutManager(llm);
        categorie.setHasFixedSize(true);
        categorie.setNestedScrollingEnabled(false);
        // Listener per il refresh
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Se sono connesso ad internet
                if (Funzioni.isConnesso(getContext())) {
                    Intent intent = new Intent(getContext(), CategoriaPraticaService.class);
                    // The service answers through "aggiornaAction" with an "aggiornare" extra that
                    // says whether new data must be downloaded.
                    intent.setAction("controllaaggiornamento");
                    getActivity().startService(intent);
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        // Finchè non è stato inizializzato
        if (!inizializzato) {
            // Setta le categorie delle pratiche
            settaCategorie();
            // Inizializzato
            inizializzato = true;
        }
    }

    /***
     * Metodo di attivazione del fragment
     *
     * @param context OBJ:  context della app
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /***
     * Indietro, il metodo controlla se ce' uno stack, se si torna indietro al sottomenu
     */
    public boolean indietro() {
        // Each submenu level pushes an adapter and a toolbar title together, and both are popped
        // together here. Returning false means the back press was used to go up a level. Returning
        // true means there is no level left and the caller may handle back itself.
        if (!precedente.empty()) {
            // Se c'è' un menu precedente

            categorie.setAdapter(precedente.pop());
            toolbar.setTitle(labelToolbar.pop());
            // Pull to refresh is turned back on only at the top level, since a refresh rebuilds
            // the top level menu.
            if (precedente.empty()) {
                mSwipeRefreshLayout.setEnabled(true);
            }
            return false;
        } else {
            return true;
        }
    }

    /***
     * Metodo che visualizza le categorie delle pratiche
     */
    private void settaCategorie() {
        Log.e("test", "settaCategorie");
        // Setto l'adapter per visualizzare le categorie
        final Categoria_Pratica_Adapter adapter = new Categoria_Pratica_Adapter(getContext(), categories);
        categorie.setAdapter(adapter);

        // Creo il click
        categorie.addOnItemTouchListener(new StrutturaClick(getContext(), new StrutturaClick.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The category is read from the adapter set on the list right now, not from the
                // first one, so clicks keep working after the adapter is swapped.
                Categoria_Pratica cat = ((Categoria_Pratica_Adapter) categorie.getAdapter()).getItemPosition(position);

                ArrayList lista = new ArrayList<>();

                // Scorro tutte le pratiche
                for (int i = 0; i < Variabili.pratiche.size(); i++) {
                    // Ids are compared without regard to case. Null ids on a practice or a
                    // category would throw here.
                    if (Variabili.pratiche.get(i).getIdPraticaCategoria().toLowerCase().equals(cat.getId().toLowerCase())) {
                        lista.add(Variabili.pratiche.get(i));
                    }
                }

                // With no matching practices a dialog is shown and no fragment is changed.
                if (lista.size() > 0) {
                    // Refresh is turned off while the practice list is shown, so a refresh cannot
                    // rebuild the menu under it.
                    mSwipeRefreshLayout.setEnabled(false);
                    // Controllo se è già aperto il fragment, lo toglie
                    Fragment currentFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                    if (currentFragment != null) {
                        currentFragment.getActivity().getSupportFragmentManager().beginTransaction().remove(currentFragment).commit();
                    }

                    toolbar.setTitle(R.string.pratiche);
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.fragment_container, PraticheFragment.newInstance(lista)).commit();

                    // The slide animation applies to the activity transition, not to this fragment
                    // transaction.
                    getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.AttentionTitle));
                    // The button listener is empty; pressing Ok only closes the dialog.
                    builder.setMessage(getString(R.string.categoria_vuota)).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    // Un oggetto AlertDialog viene generato mediante la chiamata a create()
                    AlertDialog dialog = builder.create();
                    // Mostro l'alert
                    dialog.show();
                }
            }
        }));
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("test", "onPause");
        // Updates are removed only when a location permission is still granted, since the same
        // permission check guards the request.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationManager.removeUpdates(mLocationListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Se ho i permessi, interrompo gli aggiornamenti di posizione
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            mLocationManager.removeUpdates(mLocationListener);
        }
    }

    /***
     * Override della richiesta dei permessi di localizzazione
     * Se la richiesta è andata a buon fine allora procedo ad acquisire la posizione
     *
     * @param requestCode  --> Codice della richiesta
     * @param permissions  --> Tipo di permesso richiesto
     * @param grantResults --> Se il permesso è andato a buon fine o no
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("test", "onRequestPermissionsResult");
        // The grant results are not read; the permission is checked again directly, so a denial
        // simply leaves lat and lng unset.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            prendiPosizione();
        }
    }

    // Verifico se è una stringa un numero
    private boolean isDouble(String numero) {
        try {
            Double.parseDouble(numero);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /***
     * Listener che, quando c'è una variazione di posizione, aggiorna la latitudine e longitudine
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            Log.e("test", "onLocationChanged");


            // This only stores the new coordinates; nothing is redrawn when they change.
            lat = location.getLatitude();
            lng = location.getLongitude();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.e("test", "onProviderDisabled");
        }
    };

    private void prendiPosizione() {
        try {
            Log.e("test", "prendiPosizione");
            // Se ho i permessi di localizzazione
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {


                // A time and distance of 0 ask for every GPS fix, with no rate limit.
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_REFRESH_TIME,
                        LOCATION_REFRESH_DISTANCE, mLocationListener);


                // Se c'è un'ultima posizione nota, prendo quella
                if (mLocationManager != null) {
                    if (mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER) != null) {
                        lat = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
                                .getLatitude();
                        lng = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
                                .getLongitude();
                        permesso = true;
                    }
                }
            }
        } catch (Exception ex) {
            lat = null;
            lng = null;
        }
    }

    /***
     * Broadcast che aggiorna il menu dopo il download delle categorie
     */
    private class BroadcastCategorie extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are told apart by action string, and these strings must match exactly the
            // ones the service sends and the ones added to the filter in the constructor.
            if (intent.getAction().equals("aggiornaAction")) {
                // Verifico se è stato richiesto l'aggiornamento
                boolean aggiornare = intent.getBooleanExtra("aggiornare", false);
                Log.e("aggiornare", aggiornare + "");

                // Se è false interrompo il download delle categorie
                if (!aggiornare) {
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    // Se è abilitato l'aggiornamento
                    salvadati("true", "update_menu");
                    Log.e("UPDATE_MENU", "CategoriePracticesFragment");

                    // Riscarico le categorie delle pratiche
                    Intent prendiCatPratica = new Intent(getContext(), CategoriaPraticaService.class);
                    // This action string is sent as it is, spaces included, and must match what
                    // the service checks.
                    prendiCatPratica.setAction("prendi categorie pratiche online");
                    getActivity().startService(prendiCatPratica);
                }
            } else
                // Categorie online aggiornate
                if (intent.getAction().equals("categoriaPracticesFragment")) {
                    // One download answers with one broadcast, and the receiver is registered
                    // once, so each arrival rebuilds the list.
                    // Aggiorno il menu
                    Categoria_Pratica_Adapter adapter = new Categoria_Pratica_Adapter(getContext(), Variabili.categoriePratiche);
                    categorie.setAdapter(adapter);
                    // Ferma l'animazione del SwipeRefresh
                    mSwipeRefreshLayout.setRefreshing(false);
                }

        }
    }

    /***
     * Metodo che salva 1 variabile nella cache
     *
     * @param key  --> Nome della variabile da salvare
     * @param data --> Dati da salvare
     */
    public void salvadati(String data, String key) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, data);
        edit.commit();
    }


}
