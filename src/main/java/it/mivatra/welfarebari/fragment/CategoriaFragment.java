/*
 * Shows a two-level browser of categories and their structures in two RecyclerViews, with a back
 * stack so that going into a category can be undone. Arguments from newInstance supply the
 * category list, the structure ids and an icon. onCreateView wires the views, the receiver and the
 * structure click, and onStart sets the category list and starts a background task that turns
 * structure ids into structures. Tapping a category either opens a map screen or replaces both
 * lists with its children, pushing the old state onto stacks that indietro pops. The location from
 * GPS or the last passive fix decides whether structures are sorted by distance or by name, and
 * broadcasts from the update services rebuild the top-level list.
 */
package it.mivatra.welfarebari.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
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
import android.widget.TextView;

import it.mivatra.welfarebari.R;
import it.mivatra.welfarebari.ScrollingActivityStruttura;
import it.mivatra.welfarebari.TrovaSuMappeActivity;
import it.mivatra.welfarebari.adapter.CategoriaRe_Adapter;
import it.mivatra.welfarebari.adapter.SimpleDividerItemDecoration;
import it.mivatra.welfarebari.adapter.StrutturaClick;
import it.mivatra.welfarebari.adapter.Strutture_Adapter;
import it.mivatra.welfarebari.entity.Categoria;
import it.mivatra.welfarebari.entity.Struttura;
import it.mivatra.welfarebari.servizi.CategoriaService;
import it.mivatra.welfarebari.servizi.CompanyService;
import it.mivatra.welfarebari.utils.Funzioni;
import it.mivatra.welfarebari.utils.Variabili;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Stack;

public class CategoriaFragment extends Fragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate: the refresh flag, the category
     * list, the structure ids and the icon.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    /**
     * categorie holds the category list and mRecyclerView holds the structure list; the two are
     * swapped together when going into a category and again by indietro.
     */
    RecyclerView categorie, mRecyclerView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    BroadcastCategorie recever = new BroadcastCategorie();
    ArrayList<String> idsStrut;
    ArrayList<Categoria> categories;
    ArrayList<Struttura> strutturas;
    boolean refresh;
    /**
     * The five stacks form one navigation history. Each step into a category pushes one entry on
     * every stack and indietro pops one from every stack, so their sizes must stay equal. An empty
     * precedente means the top level is showing.
     */
    Stack<RecyclerView.Adapter> precedente, precedenteStrutture;
    Stack<Integer> visibilitaCat;
    Stack<Integer> visibilitaStr;
    Stack<CharSequence> labelToolbar;
    Double lat, lng;
    private ActionBar toolbar;
    TextView categorieText, struttureText;
    SharedPreferences prefs;
    /**
     * Counts the "categoriaFragment" broadcasts already seen in the current update; the receiver
     * sets it back to 0 after acting on the second one.
     */
    int risposteRicevute;
    String icona;
    /**
     * Static, so once prendiPosizione sets it true it holds for every instance of this fragment;
     * nothing in this class sets it back to false.
     */
    private static boolean permesso;
    private boolean inizializzato;
    private LocationManager mLocationManager;
    /**
     * Zero time and zero distance ask the GPS provider for every update it delivers.
     */
    private static final long LOCATION_REFRESH_TIME = 0;
    private static final float LOCATION_REFRESH_DISTANCE = 0;
    /**
     * Stores the newest GPS fix in lat and lng. It does not set permesso; only prendiPosizione
     * does.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location locFromGps) {
            Log.e("test","onLocationChanged");
            lat = locFromGps.getLatitude();
            lng = locFromGps.getLongitude();

        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {
            Log.e("test","onProviderDisabled");
        }
    };

    /**
     * The values travel in the arguments Bundle so that onCreate can read them back when the
     * fragment is made again. refresh controls both the swipe gesture and the automatic update
     * check in onStart.
     */
    public static CategoriaFragment newInstance(ArrayList<Categoria> categories, ArrayList<String> strutture, String icona, boolean refresh) {
        CategoriaFragment fragment = new CategoriaFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1, refresh);
        args.putParcelableArrayList(ARG_PARAM2, categories);
        args.putStringArrayList(ARG_PARAM3, strutture);
        args.putString(ARG_PARAM4, icona);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts every list and stack empty, so they are not null before onCreate. The filter field
     * initializer runs before this body, so filter already exists when the two actions handled by
     * BroadcastCategorie are added.
     */
    public CategoriaFragment() {
        filter.addAction("aggiornaAction");
        filter.addAction("categoriaFragment");
        idsStrut = new ArrayList<>();
        categories = new ArrayList<>();
        strutturas = new ArrayList<>();
        risposteRicevute = 0;
        inizializzato = false;
        precedente = new Stack<>();
        precedenteStrutture = new Stack<>();
        visibilitaCat = new Stack<>();
        visibilitaStr = new Stack<>();
        labelToolbar = new Stack<>();
    }


    IntentFilter filter = new IntentFilter();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.e("test","onCreate");

        // With no arguments, categories and idsStrut stay the empty lists made in the constructor,
        // and refresh stays false.
        if (getArguments() != null) {
            refresh = getArguments().getBoolean(ARG_PARAM1);
            categories = getArguments().getParcelableArrayList(ARG_PARAM2);
            idsStrut = getArguments().getStringArrayList(ARG_PARAM3);
            icona = getArguments().getString(ARG_PARAM4);
        }
        // Request code 123. The answer arrives in onRequestPermissionsResult, which starts
        // location updates once fine location is granted.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_DENIED){
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 123);
        }else {
            prendiPosizione();
        }


        // The "backup" preferences file, which salvadati writes into.
        prefs = getActivity().getApplicationContext()
                .getSharedPreferences("backup", Context.MODE_PRIVATE);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the spinner on the view that is going away, so it is not left running.
        if (mSwipeRefreshLayout!=null){
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
        getActivity().unregisterReceiver(recever);
        // A view made again from the back stack gets its list and click listener in onStart.
        inizializzato = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Location updates are removed in onPause, so they are asked for again here.
        prendiPosizione();

        Log.e("test","RESUME");



    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Log.e("test","onCreateView");
        View view = inflater.inflate(R.layout.fragment_categoria, container, false);
        // The activity's support action bar. Its title is pushed and popped alongside the lists,
        // so indietro can restore the name of the level above.
        toolbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);

        categorie = (RecyclerView) view.findViewById(R.id.listViewCategoria);
        categorieText = (TextView) view.findViewById(R.id.categorieText);
        struttureText = (TextView) view.findViewById(R.id.struttureText);
        mSwipeRefreshLayout =
                (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
        // The swipe gesture works only when refresh was passed as true.
        mSwipeRefreshLayout.setEnabled(refresh);
        // prendiPosizione, onPause and onDestroy all use this manager.
        mLocationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            prendiPosizione();
        }

        // Registered once with the view and unregistered with it in onDestroyView, so each
        // broadcast arrives once.
        getActivity().registerReceiver(recever, filter);
        // Added once with the view, so coming back to the list does not add a second divider.
        categorie.addItemDecoration(new SimpleDividerItemDecoration(getContext()));

        // Added once with the view, so coming back to the list does not add a second listener.
        mRecyclerView.addOnItemTouchListener(new StrutturaClick(getContext(), new StrutturaClick.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position refers to whatever structure adapter is on the list now, which
                // changes as the user goes into and out of categories.
                Struttura struttura = ((Strutture_Adapter) mRecyclerView.getAdapter()).getItemPosition(position);
                Intent intent = new Intent(getContext(), ScrollingActivityStruttura.class);
                intent.putExtra("struttura", struttura);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.right_in,R.anim.left_out);

                // On API 17 and later with a right-to-left layout, this second
                // overridePendingTransition replaces the first, so the slide animation is
                // mirrored.
                Configuration config = getResources().getConfiguration();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
                    {
                        // Right-to-left
                        getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                    }

            }
        }));

        return view;
    }

    @Override
    public void onStart() {
        Log.e("test","onStart");
        super.onStart();
        // New layout managers are set on every onStart, including when the fragment comes back,
        // before the guarded setup below.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        categorie.setLayoutManager(lm);
        categorie.setHasFixedSize(true);
        categorie.setNestedScrollingEnabled(false);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setNestedScrollingEnabled(false);




        // Checks for updates automatically only at the top level, when the device is online and
        // refresh is on. CategoriaService answers with an "aggiornaAction" broadcast.
        if (Funzioni.isConnesso(getContext()) && precedente.empty() && refresh) {
            Intent intent = new Intent(getContext(), CategoriaService.class);
            intent.setAction("controllaaggiornamento");
            getActivity().startService(intent);

        }

        // When online, the spinner keeps running until BroadcastCategorie gets a reply. When
        // offline, it is stopped at once, because no broadcast will come to stop it.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (Funzioni.isConnesso(getContext())) {
                    Intent intent = new Intent(getContext(), CategoriaService.class);
                    intent.setAction("controllaaggiornamento");
                    getActivity().startService(intent);

                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }

            }
        });

        // With no categories at all, the categories heading is hidden.
        if (categories.isEmpty()) {
            categorieText.setVisibility(View.GONE);
        }
        // onStart runs again each time the fragment comes back. This flag keeps the click listener
        // and the background load from being added more than once for a view. The layout managers
        // above are still set again each time.
        if (!inizializzato) {

            settaCategorie();

            new Risorse().execute();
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
     * Returns false after going back one level and true when already at the top, so the caller can
     * treat true as having no level left to leave. It restores the category adapter, the structure
     * adapter, both heading visibilities and the toolbar title, popping one entry from each of the
     * five stacks.
     */
    public boolean indietro() {
        if (!precedente.empty()) {
            categorie.setAdapter(precedente.pop());
            mRecyclerView.setAdapter(precedenteStrutture.pop());
            categorieText.setVisibility(visibilitaCat.pop());
            struttureText.setVisibility(visibilitaStr.pop());
            toolbar.setTitle(labelToolbar.pop());
            // Pull-to-refresh is turned off while drilling into a category. It is turned back on
            // only at the top level, where the full category list is showing again, and only if
            // this list may be refreshed at all.
            if (precedente.empty()) mSwipeRefreshLayout.setEnabled(refresh);
            return false;
        }
        return true;
    }

    /**
     * Shows the categories whose parent id is empty, or all categories if none qualify, and adds
     * the click listener that opens a map or goes into a category.
     */
    private void settaCategorie() {
        Log.e("test","settaCategorie");
        try {
            ArrayList<Categoria> principali = new ArrayList<>();
            for (Categoria categoria : categories) {
                // When a category's parent id cannot be read, for example because it is null, the
                // exception is caught and that category is left out of the top level.
                try {
                    if (categoria.getCategorie_idcategorie_padre().isEmpty()) {
                        principali.add(categoria);
                    }
                } catch (Exception e) {
                }

            }
            // Example: if three categories all have a parent id, principali stays empty and the
            // full list of three is shown instead.
            if (principali.size() == 0) principali = categories;
            CategoriaRe_Adapter adapter = new CategoriaRe_Adapter(getContext(), principali);
            this.categorie.setAdapter(adapter);

            this.categorie.addOnItemTouchListener(new StrutturaClick(getContext(), new StrutturaClick.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The position is resolved against the adapter the list holds now, which is
                    // the top level or the children of the last category entered.
                    Categoria categoria = ((CategoriaRe_Adapter) categorie.getAdapter()).getItemPosition(position);
                    // A non-empty link sends the category to TrovaSuMappeActivity with its name
                    // and link, which needs a connection. Without one, only a warning dialog is
                    // shown.
                    if (!categoria.getLink().isEmpty()) {
                        if (!Funzioni.isConnesso(getContext())) {
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                            builder1.setTitle(getString(R.string.AttentionTitle));
                            builder1.setMessage(getString(R.string.noInternet));
                            // The Ok button only closes the dialog.
                            builder1.setNegativeButton(
                                    "Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    });

                            AlertDialog alert11 = builder1.create();
                            alert11.show();
                        } else {
                            Intent map = new Intent(getContext(), TrovaSuMappeActivity.class);
                            map.putExtra("nomeCategoria", categoria.getNome());
                            map.putExtra("urlCategoria", categoria.getLink());
                            startActivity(map);
                        }
                    } else {
                        // Pull-to-refresh is off below the top level; indietro turns it back on.
                        mSwipeRefreshLayout.setEnabled(false);


                        // A new list is assigned instead of clearing the old one, so the list
                        // handed to an earlier structure adapter is left untouched.
                        strutturas = new ArrayList<>();
                        // The ids are strings that must parse as ints. The outer catch in
                        // settaCategorie does not wrap this callback, so an id that does not parse
                        // is skipped here, like the ids that are not in the dictionary.
                        for (String s : categoria.getStrutture()) {
                            try {
                                if (Variabili.dizionarioStrutture.get(Integer.parseInt(s)) != null)
                                    strutturas.add(Variabili.dizionarioStrutture.get(Integer.parseInt(s)));
                            } catch (NumberFormatException e) {
                                // A blank or non-numeric id names no structure.
                            }
                        }

                        // Structures are sorted by distance only if a location fix has set
                        // permesso, this fragment has a position and GPS is on. Otherwise they are
                        // sorted by name, so lat and lng are never read before they are set.
                        if (permesso&&lat!=null&&mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            settaDistanze();
                        } else {
                            ordinaPerNome();
                        }
                        // Every push below pairs with a pop in indietro: title, structure adapter,
                        // both heading visibilities and category adapter.
                        labelToolbar.push(toolbar.getTitle());
                        toolbar.setTitle(categoria.getNome());

                        Strutture_Adapter adapter = new Strutture_Adapter(getContext(), strutturas, categoria.getIcona());
                        precedenteStrutture.push(mRecyclerView.getAdapter());
                        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
                        mRecyclerView.setAdapter(adapter);
                        visibilitaCat.push(categorieText.getVisibility());
                        visibilitaStr.push(struttureText.getVisibility());


                        // The category adapter being replaced is saved so that indietro can put it
                        // back.
                        precedente.push(categorie.getAdapter());
                        // A category with no children hides the categories heading. Only a pop in
                        // indietro brings it back.
                        if (categoria.getFigli().isEmpty()) {
                            categorieText.setVisibility(View.GONE);
                        }

                        // INVISIBLE hides the structures heading but keeps its space in the
                        // layout, unlike GONE.
                        if (categoria.getStrutture().isEmpty()) {
                            struttureText.setVisibility(View.INVISIBLE);

                        } else {
                            struttureText.setVisibility(View.VISIBLE);
                        }
                        // The children of the tapped category become the new category list, and
                        // later taps resolve against them.
                        CategoriaRe_Adapter adapterC = new CategoriaRe_Adapter(getContext(), categoria.getFigli());
                        categorie.setAdapter(adapterC);


                    }

                }
            }));
        } catch (Exception e) {
            Log.e("CategoriaRe_Adapter", e.toString());
        }

    }

    /**
     * Sorts strutturas by name, ignoring case, with null entries compared as an empty string. Any
     * exception from the sort is swallowed, and the list is shown with no guaranteed order.
     */
    private void ordinaPerNome() {
        try {
            Collections.sort(strutturas, new Comparator<Struttura>() {
                public int compare(Struttura o1, Struttura o2) {
                    String nome1 = o1 != null ?o1.getNome() : "";
                    String nome2 = o2 != null ?o2.getNome() : "";

                    return nome1.compareToIgnoreCase(nome2);
                }
            });
        }catch (Exception e){
            
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("test","onPause");
        // Updates are removed only while a fine or coarse location permission is held. onResume
        // asks for them again through prendiPosizione.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationManager.removeUpdates(mLocationListener);
        }
    }




    /**
     * Receives the replies of the update services through the filter built in the constructor and
     * turns them into a spinner stop or a new top-level list.
     */
    private class BroadcastCategorie extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // "aggiornaAction" carries whether an update is needed. If it is, update_menu is saved
            // as "true" and both services are started to download, and each answers with
            // "categoriaFragment". If not, the spinner is stopped.
            if (intent.getAction().equals("aggiornaAction")) {
                boolean aggiornare = intent.getBooleanExtra("aggiornare", false);
                Log.e("aggiornare", aggiornare + "");
                if (aggiornare) {
                    salvadati("true", "update_menu");
                    Log.e("UPDATE_MENU", "CategoriaFragment");
                    Intent prendiCompany = new Intent(getContext(), CompanyService.class);
                    prendiCompany.setAction("prendi company online");
                    getActivity().startService(prendiCompany);

                    Intent prendiCat = new Intent(getContext(), CategoriaService.class);
                    prendiCat.setAction("prendi categorie online");
                    getActivity().startService(prendiCat);
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            } else if (intent.getAction().equals("categoriaFragment")) {
                // An update starts two downloads, structures and categories, and each answers
                // once: wait for the second broadcast before refreshing the list
                if (risposteRicevute < 1) {
                    risposteRicevute++;
                    return;
                }
                // The top level again, as settaCategorie builds it: the categories with no parent.
                ArrayList<Categoria> principali = new ArrayList<>();
                for (Categoria categoria : Variabili.categorie) {
                    if (categoria.getCategorie_idcategorie_padre().isEmpty()) {
                        principali.add(categoria);
                    }
                }
                // The list is built from Variabili.categorie, not from the categories field. If no
                // category lacks a parent, the list is left empty rather than falling back to the
                // whole list.
                final CategoriaRe_Adapter adapter = new CategoriaRe_Adapter(getContext(), principali);
                categorie.setAdapter(adapter);
                mSwipeRefreshLayout.setRefreshing(false);
                // Resets the count so the next update again waits for two replies.
                risposteRicevute = 0;
            }
        }
    }

    /**
     * Looks up the structures for idsStrut off the main thread, then shows them in onPostExecute,
     * which runs on the main thread.
     */
    private class Risorse extends AsyncTask<Void,Void,Void>{

        @Override
        protected Void doInBackground(Void... voids) {

            if (!idsStrut.isEmpty()) {
                strutturas = new ArrayList<>();
                for (String s : idsStrut) {
                    // Null or empty ids are skipped; every other id is parsed as an int and used
                    // as a key into the shared structure dictionary.
                    if (s != null && s.length() > 0)
                        strutturas.add(Variabili.dizionarioStrutture.get(Integer.parseInt(s)));
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // This block runs only if the fragment was given structure ids. The list is sorted by
            // distance when permesso is set and otherwise stays in id order, and the structures
            // heading is shown.
            if (!idsStrut.isEmpty()) {
                if (permesso)settaDistanze();
                Strutture_Adapter adapterS = new Strutture_Adapter(getContext(), strutturas, icona);
                mRecyclerView.setAdapter(adapterS);
                struttureText.setVisibility(View.VISIBLE);

            }


        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener when the fragment is destroyed as well, under the same permission
        // check as onPause.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationManager.removeUpdates(mLocationListener);
        }
    }

    /**
     * Checks the current permission state rather than grantResults, so any completed request,
     * whatever its code, starts location updates if fine location is now granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("test","onRequestPermissionsResult");
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            prendiPosizione();
        }
    }

    /**
     * For each structure whose lat and lon both parse as numbers, stores its distance from the
     * current lat and lng as computed by Funzioni.distance. It then sorts the list in Struttura's
     * natural order. Structures with coordinates that do not parse keep any distance they already
     * had. Exceptions are printed and the list is shown as it stands.
     */
    private void settaDistanze() {
        try {
            for (Struttura element : strutturas) {
                if (element != null && isDouble(element.getLat()) && isDouble(element.getLon())) {
                    element.setDistanza(Funzioni.distance(
                            lat,
                            lng,
                            Double.parseDouble(element.getLat()),
                            Double.parseDouble(element.getLon())));
                }

            }
            Collections.sort(strutturas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when Double.parseDouble accepts the string and false on NumberFormatException.
     * For example, "41.12" gives true and "n/a" gives false.
     */
    private boolean isDouble(String num) {
        try {
            Double.parseDouble(num);
        } catch (NumberFormatException e) {
            return false;
        }
        // only got here if we didn't return false
        return true;
    }

    /**
     * Registers the GPS listener and takes a first position from the last passive fix, setting
     * permesso when one exists. Either fine or coarse permission is enough to try. Any exception,
     * for example a SecurityException, clears lat and lng.
     */
    private void prendiPosizione() {
        try {
            Log.e("test","prendiPosizione");
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_REFRESH_TIME, LOCATION_REFRESH_DISTANCE, mLocationListener);
                // The last passive fix is null when no provider has a cached position. In that
                // case lat, lng and permesso keep their earlier values until the GPS listener
                // reports.
                if (mLocationManager != null && mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER) != null) {

                    lat = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER).getLatitude();
                    lng = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER).getLongitude();
                    permesso = true;
                }
            }
        } catch (Exception e) {
            lat = null;
            lng = null;
        }
    }


    /**
     * Stores valore under chiave in the "backup" preferences. commit writes the change
     * synchronously. In this class it is used only to store "true" under update_menu.
     */
    public void salvadati(String valore, String chiave) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(chiave, valore);
        edit.commit();
    }
}
