package it.mivatra.welfarebari.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.mivatra.welfarebari.R;
import it.mivatra.welfarebari.ServizioSocialeActivity;
import it.mivatra.welfarebari.adapter.Categoria_Servizio_Adapter;
import it.mivatra.welfarebari.adapter.SimpleDividerItemDecoration;
import it.mivatra.welfarebari.adapter.StrutturaClick;
import it.mivatra.welfarebari.entity.Categoria_Servizio;
import it.mivatra.welfarebari.servizi.CategoriaServizioService;
import it.mivatra.welfarebari.utils.Funzioni;
import it.mivatra.welfarebari.utils.Variabili;

import java.util.ArrayList;
import java.util.Stack;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CategoriaServicesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CategoriaServicesFragment extends Fragment {
    /**
     * Argument keys for the bundle built in newInstance; ARG_PARAM3 is never written or read here.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";

    // Minimum time interval between location updates
    private static final long LOCATION_REFRESH_TIME = 0;
    // Minimum distance between location updates
    private static final float LOCATION_REFRESH_DISTANCE = 0;

    /**
     * Icon name taken from ARG_PARAM4; it is stored but not read anywhere in this class.
     */
    String icona;
    boolean refresh;
    RecyclerView categorie;
    private LocationManager mLocationManager;
    /**
     * One receiver instance is shared by every register and unregister call, so both must use this
     * same object.
     */
    BroadcastCategorie recever = new BroadcastCategorie();
    IntentFilter filter = new IntentFilter();
    private static boolean permesso;
    private ActionBar toolbar;
    Double lat;
    Double lng;
    SwipeRefreshLayout mSwipeRefreshLayout;
    SharedPreferences prefs;


    // Define a listener that responds to location updates
    private final LocationListener mLocationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            Log.e("test", "onLocationChanged");
            lat = location.getLatitude();
            lng = location.getLongitude();
        }
        public void onProviderDisabled(String provider) {
            Log.e("test", "onProviderDisabled");
        }
        public void onProviderEnabled(String provider) {
        }
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    ArrayList<Categoria_Servizio> categories = new ArrayList<>();
    /**
     * The filter is filled in the constructor, so it already holds both actions before any
     * registerReceiver call.
     */
    public CategoriaServicesFragment() {
        filter.addAction("aggiornaAction");
        filter.addAction("categoriaPracticesFragment");
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param list Parameter 1.
     * @param stringhe Parameter 2.
     * @return A new instance of fragment CategoriaServicesFragment.
     */
    public static CategoriaServicesFragment newInstance(ArrayList<Categoria_Servizio> list, ArrayList<String> stringhe, String icona, boolean refresh) {
        // The stringhe list is accepted but never put in the bundle, so it does not reach the
        // fragment.
        CategoriaServicesFragment fragment = new CategoriaServicesFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1, refresh);
        args.putParcelableArrayList(ARG_PARAM2, list);
        args.putString(ARG_PARAM4, icona);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set once settaCategorie has given the view its adapter and touch listener, and cleared when
     * the view is destroyed, so settaCategorie runs once for each view.
     */
    private boolean inizializzato = false;

    /**
     * The three stacks are meant to run in parallel; indietro pops precedente and labelToolbar
     * together, so they must always be pushed in pairs.
     */
    Stack<RecyclerView.Adapter> precedente = new Stack<>();
    Stack<Integer> visibilitaCat = new Stack<>();
    Stack<CharSequence> labelToolbar = new Stack<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("test", "onCreate");

        // Without arguments, categories stays the empty list created at the field and refresh
        // stays false.
        if (getArguments() != null) {
            refresh = getArguments().getBoolean(ARG_PARAM1);
            categories = getArguments().getParcelableArrayList(ARG_PARAM2);
            icona = getArguments().getString(ARG_PARAM4);
        }

        // check if you have the permission to get location
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            //request for permission to get the location
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 123);
        }
        else {
            // mLocationManager is assigned only in onCreateView, so here it is still null on the
            // first creation; the catch in prendiPosizione absorbs the failure and lat and lng
            // stay null.
            prendiPosizione();
        }
        prefs = getActivity().getApplicationContext().getSharedPreferences("backup", Context.MODE_PRIVATE);
    }

    @Override
    public void onDestroyView()  {
        super.onDestroyView();
        //Stop the swiperefresh progressbar
        if(mSwipeRefreshLayout!= null){
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
        // Unregisters the receiver registered in onCreateView; this must stay matched with that
        // registration.
        getActivity().unregisterReceiver(recever);
        inizializzato = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from a category's form, pull-to-refresh is allowed again as it was, and the
        // location updates removed in onPause are asked for again.
        mSwipeRefreshLayout.setEnabled(refresh);
        prendiPosizione();
        Log.e("test", "RESUME");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("test", "onCreateView");
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_categoria_services, container, false);
        toolbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        categorie = (RecyclerView)v.findViewById(R.id.listServicesCategory);
        mSwipeRefreshLayout =(SwipeRefreshLayout) v.findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
        // Pull-to-refresh is only allowed when the caller passed refresh = true.
        mSwipeRefreshLayout.setEnabled(refresh);
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // Location tracking is started here, where mLocationManager exists; the call in onCreate
        // happens before it is assigned.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            prendiPosizione();
        }
        // Registered once with the view, so each broadcast arrives once.
        getActivity().registerReceiver(recever, filter);
        // Added once with the view, so the divider lines do not stack up when the fragment is
        // stopped and started again.
        categorie.addItemDecoration(
                new SimpleDividerItemDecoration(getContext())
        );
        return v;
    }


    @Override
    public void onStart() {
        Log.e("test", "onStart");
        super.onStart();
        // This layout manager is replaced three lines later; only layoutManager stays in use.
        categorie.setLayoutManager(new LinearLayoutManager(getContext()));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        categorie.setLayoutManager(layoutManager);

        categorie.setHasFixedSize(true);

        categorie.setNestedScrollingEnabled(false);

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // With no connection, the spinner is stopped at once; with a connection,
                        // it keeps running until the "aggiornaAction" broadcast arrives.
                        if (Funzioni.isConnesso(getContext())) {
                            Intent intentCatServizio = new Intent(getContext(), CategoriaServizioService.class);
                            intentCatServizio.setAction("controllaaggiornamento");
                           getActivity().startService(intentCatServizio);
                        } else
                            mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
        if(!inizializzato){
            settaCategorie();
            inizializzato = true;
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Returns false when a previous level was restored and the back press was used here, and true
     * when the stacks are empty and the caller should handle back.
     */
    public boolean indietro(){
        if(!precedente.empty()){
            categorie.setAdapter(precedente.pop());
            toolbar.setTitle(labelToolbar.pop());
            // Swipe refresh is turned back on only at the root level, once no previous adapter is
            // left.
            if(precedente.empty())
                mSwipeRefreshLayout.setEnabled(true);
            return false;
        }
        return true;
    }

    private void settaCategorie() {
        Log.e("test", "settaCategorie");
        Categoria_Servizio_Adapter categoria_adapter = new Categoria_Servizio_Adapter(getContext(), categories);
        categorie.setAdapter(categoria_adapter);
        // The touch listener stays attached to the RecyclerView after adapter swaps, so position
        // is always resolved against the current adapter, which must be a
        // Categoria_Servizio_Adapter.
        categorie.addOnItemTouchListener(
                new StrutturaClick(getContext(), new StrutturaClick.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Refresh stays disabled after the tap, until this screen resumes.
                        mSwipeRefreshLayout.setEnabled(false);


                        Categoria_Servizio_Adapter adapter = (Categoria_Servizio_Adapter) categorie.getAdapter();
                        Categoria_Servizio categoria = adapter.getItemPosition(position);

                        Intent intent = new Intent(getContext(), ServizioSocialeActivity.class);
                        intent.putExtra("IdCategoriaServizio", categoria.getId());
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                })
        );
    }

    private void ordinaPerNome() {
    }


    @Override
    public void onPause() {
        super.onPause();
        Log.e("test", "onPause");
        // removeUpdates is guarded by a permission check because the listener can only have been
        // registered when fine or coarse location was granted.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationManager.removeUpdates(mLocationListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //NECESSARIO SENNO' ANDROID STUDIO DA' UN WARNING
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //se permesso non ancora stato concesso, allora esci dal metodo
        } else {
            mLocationManager.removeUpdates(mLocationListener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("test", "onRequestPermissionsResult");
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            prendiPosizione();
        }
    }

    private boolean isDouble(String numero) {
        try {
            Double.parseDouble(numero);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private class BroadcastCategorie extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getAction is dereferenced directly; a broadcast without an action would throw here.
            if(intent.getAction().equals("aggiornaAction")){

                boolean aggiornare = intent.getBooleanExtra("aggiornare", false);
                Log.e("aggiornare", aggiornare+"");
                // A false "aggiornare" means the server has nothing new, so only the refresh
                // spinner is stopped.
                if(!aggiornare)
                    mSwipeRefreshLayout.setRefreshing(false);
                else {
                    // Sets the "update_menu" flag in the "backup" prefs before starting the
                    // category download.
                    salvadati("true", "update_menu");
                    Log.e("UPDATE_MENU","CategoriaServicesFragment");
                    Intent prendiCatServ = new Intent(getContext(),CategoriaServizioService.class);
                    prendiCatServ.setAction("prendi categorie servizi online");
                    getActivity().startService(prendiCatServ);
                }
            } else if(intent.getAction().equals("categoriaPracticesFragment")){
                // One download answers with one broadcast, and the receiver is registered once, so
                // each arrival rebuilds the list from the shared Variabili.categorieServizi, not
                // from the categories argument.
                Categoria_Servizio_Adapter adapter = new Categoria_Servizio_Adapter(getContext(), Variabili.categorieServizi);
                categorie.setAdapter(adapter);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Stores the value under the given key in the "backup" prefs; commit writes synchronously on
     * the calling thread.
     */
    public void salvadati(String valore, String chiave) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(chiave, valore);
        edit.commit();
    }

    private void prendiPosizione() {
        try {
            Log.e("test", "prendiPosizione");
            //NECESSARIO SENNO' ANDROID STUDIO DA' UN WARNING
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                //se permesso non ancora stato concesso, allora esci dal metodo
                return;
            }

            // Register the listener with the Location Manager to receive location updates
            //the minTime parameter determines the minimum time interval between location updates, and
            //the minDistance parameter is the minimum distance interval for notifications. 0 e' il valore piu' basso
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_REFRESH_TIME, LOCATION_REFRESH_DISTANCE, mLocationListener);
            // The last known fix from the passive provider seeds lat and lng before the first GPS
            // update arrives; permesso becomes true only in that case.
            if (mLocationManager != null && mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER) != null) {
                //Se e' disponibile una posizione precedente, utilizza i suoi valori di latitudine e longitudine
                lat = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER).getLatitude();
                lng = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER).getLongitude();
                permesso = true;

            }
        } catch (Exception e) {
            lat = null;
            lng = null;
        }
    }
}
