/*
 * Shows the news list in a RecyclerView with pull-to-refresh. The recent and full news lists
 * arrive as arguments, and onStart builds the adapter from them, scrolls back to a saved position
 * and, when online, starts CategoriaService with the action "controllaaggiornamento". The inner
 * receiver handles two broadcasts: "aggiornaAction" either stops the spinner or starts six
 * download services, and "notiziaFragment" rebuilds the list from the shared Variabili.notizie.
 * State is shared through the "backup" and "positionListPrefs" preferences and the host activity.
 */
package it.mivatra.welfarebari.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.mivatra.welfarebari.MainActivity;
import it.mivatra.welfarebari.R;
import it.mivatra.welfarebari.adapter.Notizie_Adapter;
import it.mivatra.welfarebari.entity.Notizia;
import it.mivatra.welfarebari.servizi.CategoriaPraticaService;
import it.mivatra.welfarebari.servizi.CategoriaService;
import it.mivatra.welfarebari.servizi.CategoriaServizioService;
import it.mivatra.welfarebari.servizi.CompanyService;
import it.mivatra.welfarebari.servizi.NotizieService;
import it.mivatra.welfarebari.servizi.PraticaService;
import it.mivatra.welfarebari.utils.Funzioni;
import it.mivatra.welfarebari.utils.Variabili;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link HomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HomeFragment extends Fragment {
    /**
     * Argument keys: ARG_PARAM1 holds the recent news list and ARG_PARAM2 the full list for the
     * archive.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * notizie is what the list shows and notizieTutte is passed to the adapter alongside it; both
     * are replaced when a "notiziaFragment" broadcast arrives.
     */
    private ArrayList<Notizia> notizie;
    private ArrayList<Notizia> notizieTutte;
    private RecyclerView notizieview;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * One receiver object, registered once in onCreateView and unregistered in onDestroyView.
     */
    BroadcastHome recever = new BroadcastHome();
    /**
     * Filled in the constructor with the two actions that BroadcastHome branches on.
     */
    IntentFilter filter = new IntentFilter();

    /**
     * Taken from the "aggiornamentoUltimo" extra of each "aggiornaAction" broadcast, so it may be
     * null; it is saved only after the news list has been rebuilt.
     */
    String dataUltima;
    private String positionIdNotizia;
    /**
     * Read from preferences on each use; -1 means no position was saved.
     */
    private int positionHomeFragment = 0;
    SharedPreferences prefs;

    /**
     * The filter is filled here so it is complete before onCreateView registers the receiver with
     * it.
     */
    public HomeFragment() {
        filter.addAction("aggiornaAction");
        filter.addAction("notiziaFragment");
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param listaNotizieRecenti Parameter 1.
     *
     * @return A new instance of fragment HomeFragment.
     */
    public static HomeFragment newInstance(ArrayList<Notizia> listaNotizieRecenti, ArrayList<Notizia> listaNotizieTuttePerArchivio) {
        // The lists go into the arguments so that a fragment recreated by the system gets them
        // back in onCreate.
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_PARAM1, listaNotizieRecenti);

        //Questo arraylist serve per poter passare l'ArrayList di tutte le notizie al notizie adapter
        args.putParcelableArrayList(ARG_PARAM2, listaNotizieTuttePerArchivio);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onStart calls notizie.size(), so the fragment has to be built through newInstance for
        // notizie to be set here.
        if (getArguments() != null) {
            notizie = getArguments().getParcelableArrayList(ARG_PARAM1);
            notizieTutte = getArguments().getParcelableArrayList(ARG_PARAM2);
        }

        // Used only by salvadati.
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
        // Must stay paired with the registerReceiver call in onCreateView; each view registers
        // once and unregisters once.
        getActivity().unregisterReceiver(recever);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The layout manager and adapter are rebuilt on every start from the current fields, so
        // news received while the view was stopped are shown again.
        notizieview.setLayoutManager(new LinearLayoutManager(getContext()));
        notizieview.setHasFixedSize(true);
        Notizie_Adapter news_adapter = new Notizie_Adapter(getContext(), notizie, notizieTutte);
        notizieview.setAdapter(news_adapter);

        // The saved index is used only if it is in range and the item there still has the saved
        // id. For example, positionlist 3 with a list of 8 items whose item 3 matches scrolls to
        // 3, while a list of 3 items fails 3 > 3 and is left at the top. The size and -1 checks
        // come before get so it is never called out of range.
        SharedPreferences myPrefs = getActivity().getSharedPreferences("positionListPrefs", Context.MODE_PRIVATE);
        positionHomeFragment =  myPrefs.getInt("positionlist", -1);
        positionIdNotizia =  myPrefs.getString("positionIdNotizia", "");

        if (notizie.size() > positionHomeFragment && positionHomeFragment != -1 && notizie.get(positionHomeFragment) != null ) {
            if (notizie.get(positionHomeFragment).getIdNotizie().equals(positionIdNotizia))
                notizieview.scrollToPosition(positionHomeFragment);
        }

        // Without a connection nothing is requested on start.
        if (Funzioni.isConnesso(getContext())) {
            Intent i = new Intent(getContext(),CategoriaService.class);
            i.setAction("controllaaggiornamento");
            getActivity().startService(i);
        }

        // When offline no service is started, so the spinner is stopped here; when online the
        // receiver stops it later.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (Funzioni.isConnesso(getContext())) {
                            Intent intent = new Intent(getContext(), CategoriaService.class);
                            intent.setAction("controllaaggiornamento");
                            getActivity().startService(intent);
                        } else
                            mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.content_main, container, false);

        // These views are used in onStart, which the lifecycle runs after onCreateView.
        notizieview = (RecyclerView)v.findViewById(R.id.my_recycler_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
        // Registered once with the view, so each broadcast arrives once.
        getActivity().registerReceiver(recever, filter);

        return v;
    }


    /**
     * commit writes synchronously and returns only after the value is stored.
     */
    public void salvadati(String valore, String chiave) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(chiave, valore);
        edit.commit();
    }

    private class BroadcastHome extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception in either branch is logged and the spinner is stopped, so it does not
            // keep spinning after a failure.
            try {
                if (intent.getAction().equals("aggiornaAction")) {

                    // A missing extra counts as false, which only stops the spinner.
                    boolean aggiornare = intent.getBooleanExtra("aggiornare", false);
                    dataUltima = intent.getStringExtra("aggiornamentoUltimo");
                    Log.e("aggiornare", aggiornare + "");
                    if (!aggiornare) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    } else {
                        // Marks update_menu as "true" in the "backup" preferences, then starts six
                        // services, each with its own action. Only the news service's result is
                        // handled here, through the "notiziaFragment" broadcast.
                        salvadati("true", "update_menu");
                        Log.e("UPDATE_MENU", "HomeFragment");
                        Intent prendiNews = new Intent(getContext(), NotizieService.class);
                        prendiNews.setAction("prendi notizie online");
                        getActivity().startService(prendiNews);

                        Intent prendiCompany = new Intent(getContext(), CompanyService.class);
                        prendiCompany.setAction("prendi company online");
                        getActivity().startService(prendiCompany);

                        Intent prendiCat = new Intent(getContext(), CategoriaService.class);
                        prendiCat.setAction("prendi categorie online");
                        getActivity().startService(prendiCat);

                        Intent prendiCatPratica = new Intent(getContext(), CategoriaPraticaService.class);
                        prendiCatPratica.setAction("prendi categorie pratiche online");
                        getActivity().startService(prendiCatPratica);

                        Intent prendiCatServ = new Intent(getContext(), CategoriaServizioService.class);
                        prendiCatServ.setAction("prendi categorie servizi online");
                        getActivity().startService(prendiCatServ);

                        Intent prendiPratiche = new Intent(getContext(), PraticaService.class);
                        prendiPratiche.setAction("prendi pratiche online");
                        getActivity().startService(prendiPratiche);
                    }
                } else if (intent.getAction().equals("notiziaFragment")) {
                    Log.e("HomeFragment", "Notizie_Adapter");

                    Log.i("UPDATENEWS_HOME_F", "news count:" + (Variabili.notizie != null ? Variabili.notizie.size()+"" : " null"));

                    // The adapter gets the first eight news items plus the full list, which the
                    // archive needs. Both are kept, so onStart shows them again on return.
                    notizie = prendiNotizieRecenti(Variabili.notizie);
                    notizieTutte = Variabili.notizie;
                    Notizie_Adapter adapterNotizie = new Notizie_Adapter(getContext(), notizie, notizieTutte);
                    notizieview.setAdapter(adapterNotizie);

                    // The same position restore as in onStart, applied to the new list.
                    SharedPreferences myPrefs = getContext().getSharedPreferences("positionListPrefs", Context.MODE_PRIVATE);
                    positionHomeFragment =  myPrefs.getInt("positionlist", -1);
                    positionIdNotizia =  myPrefs.getString("positionIdNotizia", "");

                    // This check uses the list that the new adapter shows.
                    if (notizie.size() > positionHomeFragment && positionHomeFragment != -1 && notizie.get(positionHomeFragment) != null ) {
                        if (notizie.get(positionHomeFragment).getIdNotizie().equals(positionIdNotizia))
                            notizieview.scrollToPosition(positionHomeFragment);
                    }
                    // The refresh ends only here, once the new list is in place.
                    mSwipeRefreshLayout.setRefreshing(false);

                    // The date is stored under "lsta update" through MainActivity, so this branch
                    // expects the host activity to be a MainActivity; a failed cast lands in the
                    // catch below.
                    if (dataUltima != null) {
                        MainActivity activity = (MainActivity)getActivity();
                        activity.salvadati(dataUltima, "lsta update");
                    }
                }
            } catch (Exception ex) {
                Log.e("HomeFragment(ex): ", ex.toString());

                mSwipeRefreshLayout.setRefreshing(false);
            }
        }

        // Returns the first 8 news, or the whole list if it is shorter
        private ArrayList<Notizia> prendiNotizieRecenti(ArrayList<Notizia> notiziearray){

            // subList throws IndexOutOfBoundsException when there are fewer than 8 items, and then
            // the input list itself is returned, not a copy; for example, 5 items give back the
            // same object as Variabili.notizie. A null list throws NullPointerException, which the
            // try in onReceive catches.
            try {
                return new ArrayList<>(notiziearray.subList(0, 8));
            } catch (IndexOutOfBoundsException ex){
                return notiziearray;
            }
        }


    }
}
