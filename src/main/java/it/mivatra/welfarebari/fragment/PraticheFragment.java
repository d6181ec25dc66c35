package it.mivatra.welfarebari.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.mivatra.welfarebari.DettaglioPraticaActivity;
import it.mivatra.welfarebari.R;
import it.mivatra.welfarebari.adapter.Pratiche_Adapter;
import it.mivatra.welfarebari.adapter.SimpleDividerItemDecoration;
import it.mivatra.welfarebari.adapter.StrutturaClick;
import it.mivatra.welfarebari.entity.Pratica;
import it.mivatra.welfarebari.servizi.CategoriaService;
import it.mivatra.welfarebari.servizi.PraticaService;
import it.mivatra.welfarebari.utils.Funzioni;
import it.mivatra.welfarebari.utils.Variabili;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PraticheFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PraticheFragment extends Fragment {
    /**
     * Argument key under which newInstance stores the list of practices.
     */
    private static final String ARG_PARAM1 = "param1";

    private ArrayList<Pratica> pratiche;
    private RecyclerView praticheview;
    SwipeRefreshLayout mSwipeRefreshLayout;
    SharedPreferences prefs;
    BroadcastPratiche recever=new BroadcastPratiche();
    /**
     * Filled in the constructor, so recreated instances also receive aggiornaAction and
     * praticaFragment.
     */
    IntentFilter filter=new IntentFilter();


    public PraticheFragment() {
        // Required empty public constructor
        filter.addAction("aggiornaAction");
        filter.addAction("praticaFragment");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mSwipeRefreshLayout!=null){
            // Clears a running refresh spinner before the view is released.
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
        getActivity().unregisterReceiver(recever);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The list travels in the arguments Bundle, so it is available again after recreation.
     */
    public static PraticheFragment newInstance(ArrayList<Pratica> pratiche) {
        PraticheFragment fragment = new PraticheFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_PARAM1, pratiche);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pratiche=getArguments().getParcelableArrayList(ARG_PARAM1);
        }
        // This is the same "backup" file the news fragment writes, so update_menu is shared
        // between them.
        prefs = getActivity().getApplicationContext().getSharedPreferences("backup", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pratiche, container, false);
        praticheview =(RecyclerView) view.findViewById(R.id.list);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setColorSchemeResources
                (R.color.colorPrimary, R.color.colorPrimaryDark);
        // Registered once with the view, so each broadcast arrives once.
        getActivity().registerReceiver(recever,filter);
        // Added once with the view, so coming back to the list does not add a second divider.
        praticheview.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
        // Added once with the view, so coming back to the list does not add a second listener.
        praticheview.addOnItemTouchListener(new StrutturaClick(getContext(), new StrutturaClick.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reads from the adapter currently attached, which after a praticaFragment
                // broadcast holds the practices of Variabili.pratiche in this list's category.
                Pratica pratica = ((Pratiche_Adapter) praticheview.getAdapter()).getItemPosition(position);
                Intent i=new Intent(getContext(),DettaglioPraticaActivity.class);
                i.putExtra("pratica",pratica);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                // In right-to-left layouts on API 17 and later, the second transition replaces the
                // first.
                Configuration config = getResources().getConfiguration();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                        && config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                    getActivity().overridePendingTransition(R.anim.in_from_left,
                            R.anim.out_to_right);
                }

            }
        }));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        praticheview.setLayoutManager(new LinearLayoutManager(getContext()));
        praticheview.setHasFixedSize(true);
        Pratiche_Adapter adapter=new Pratiche_Adapter(getContext(), pratiche);
        praticheview.setAdapter(adapter);
        // The update check runs only when a connection is available. Its result comes back through
        // the receiver below.
        if (Funzioni.isConnesso(getContext())) {
            Intent i = new Intent(getContext(), CategoriaService.class);
            i.setAction("controllaaggiornamento");
            getActivity().startService(i);
        }
        mSwipeRefreshLayout.setOnRefreshListener(
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override public void onRefresh() {
                    if (Funzioni.isConnesso(getContext())){
                        Intent i=new Intent(getContext(), CategoriaService.class);
                        i.setAction("controllaaggiornamento");
                        getActivity().startService(i);
                    }else {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        );

    }

    /**
     * aggiornaAction with "aggiornare" true flags update_menu and starts the download of
     * practices. Otherwise it stops the spinner. praticaFragment shows the practices of
     * Variabili.pratiche in this list's category.
     */
    private class BroadcastPratiche extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("aggiornaAction")){
                boolean aggiornare= intent.getBooleanExtra("aggiornare",false);
                Log.e("aggiornare",aggiornare+"");
                if (aggiornare){
                    salvadati("true","update_menu");
                    Log.e("UPDATE_MENU","PraticheFragment");
                    final Intent i=new Intent(getContext(),PraticaService.class);
                    i.setAction("prendi pratiche online");
                    getActivity().startService(i);
                }else {mSwipeRefreshLayout.setRefreshing(false);}
            } else if (intent.getAction().equals("praticaFragment")){
                // A new adapter replaces the old one, with the practices of this list's category.
                // The pratiche field keeps the list from the arguments; an empty one names no
                // category, so none is shown.
                ArrayList<Pratica> dellaCategoria = new ArrayList<>();
                for (Pratica pratica : Variabili.pratiche) {
                    if (!pratiche.isEmpty() && pratica.getIdPraticaCategoria().equals(pratiche.get(0).getIdPraticaCategoria())) {
                        dellaCategoria.add(pratica);
                    }
                }
                Pratiche_Adapter adapter_list=new Pratiche_Adapter(getContext(),dellaCategoria);
                praticheview.setAdapter(adapter_list);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Stores value under name in the "backup" preferences. commit writes synchronously.
     */
    public void salvadati(String value,String name) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(name,value);
        editor.commit();
    }
}
