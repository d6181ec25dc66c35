/*
 * Shows a list of news items in a RecyclerView, starting from the list passed as arguments and
 * later swapping in the shared Variabili.notizie list. onCreateView sets up the receiver, the
 * divider and the tap listener once per view, while onStart rebuilds the adapter, scrolls back to
 * the last opened item and, when connected, asks CategoriaService to check for updates. The
 * receiver handles two replies: "aggiornaAction" with aggiornare true sets update_menu in the
 * "backup" preferences and starts NotizieService, and "notiziaFragment" shows the new list and
 * stops the spinner. Registration in onCreateView and unregistration in onDestroyView must stay
 * paired.
 */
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

import it.mivatra.welfarebari.NotizieScrollingActivity;
import it.mivatra.welfarebari.R;
import it.mivatra.welfarebari.adapter.Notizie_Adapter_list;
import it.mivatra.welfarebari.adapter.SimpleDividerItemDecoration;
import it.mivatra.welfarebari.adapter.StrutturaClick;
import it.mivatra.welfarebari.entity.Notizia;
import it.mivatra.welfarebari.servizi.CategoriaService;
import it.mivatra.welfarebari.servizi.NotizieService;
import it.mivatra.welfarebari.utils.Funzioni;
import it.mivatra.welfarebari.utils.Variabili;

import java.util.ArrayList;

public class NotizieFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";

    /**
     * List currently shown. It is set from the arguments in onCreate and replaced on a
     * notiziaFragment broadcast. onStart reads its size, so newInstance must be given a non-null
     * list.
     */
    ArrayList<Notizia> notizie;
    private RecyclerView notizieview;
    SwipeRefreshLayout mSwipeRefreshLayout;
    SharedPreferences prefs;
    BroadcastNotizie recever=new BroadcastNotizie();
    IntentFilter filter=new IntentFilter();
    /**
     * Position and id of the last tapped item. onStart scrolls back only if the item at that
     * position still has the same id. The id starts as null, so the first start does not scroll.
     */
    private int positionNewsFragment=0;
    private String positionIdNewsFragment;

    /**
     * Both actions go into this instance's filter before onCreateView registers the receiver with
     * it.
     */
    public NotizieFragment() {
        // Required empty public constructor
        filter.addAction("aggiornaAction");
        filter.addAction("notiziaFragment");
    }

    /**
     * The list travels in the arguments bundle under ARG_PARAM1, and onCreate reads it back.
     */
    public static NotizieFragment newInstance( ArrayList<Notizia> notizie) {
        NotizieFragment fragment = new NotizieFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_PARAM1, notizie);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            notizie=getArguments().getParcelableArrayList(ARG_PARAM1);
        }
        // Preferences file written by salvadati; it is taken from the application context rather
        // than the activity.
        prefs = getActivity().getApplicationContext().getSharedPreferences("backup", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_notizie, container, false);
        notizieview =(RecyclerView) view.findViewById(R.id.list);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setColorSchemeResources
                (R.color.colorPrimary, R.color.colorPrimaryDark);
        // Registered once with the view, so each broadcast arrives once.
        getActivity().registerReceiver(recever,filter);
        // Added once with the view, so coming back to the list does not add a second divider.
        notizieview.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
        // Added once with the view, so coming back to the list does not add a second listener.
        notizieview.addOnItemTouchListener(new StrutturaClick(getContext(), new StrutturaClick.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the adapter attached now, which may be the one set by a
                // notiziaFragment broadcast rather than the one from onStart.
                Notizia notizia = ((Notizie_Adapter_list) notizieview.getAdapter()).getItemPosition(position);
                // Saved so onStart can restore the scroll after returning from the detail screen.
                positionNewsFragment=position;
                positionIdNewsFragment=notizia.getIdNotizie();
                Intent i=new Intent(getContext(),NotizieScrollingActivity.class);
                i.putExtra("notizia",notizia);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                Configuration config = getResources().getConfiguration();
                // getLayoutDirection exists from API 17, so only there can a right-to-left layout
                // swap in the mirrored animation. The second call replaces the first.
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
    public void onDestroyView() {
        super.onDestroyView();
        if (mSwipeRefreshLayout!=null){
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
        // Paired with the registration in onCreateView. Unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(recever);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the adapter is rebuilt from the current notizie field each time
        // the fragment becomes visible.
        notizieview.setLayoutManager(new LinearLayoutManager(getContext()));
        notizieview.setHasFixedSize(true);
        Notizie_Adapter_list adapter_list=new Notizie_Adapter_list(getContext(),notizie);
        notizieview.setAdapter(adapter_list);
        // Restore the scroll position of the last opened news item if it is still in the same place
        if (notizie.size() > positionNewsFragment && positionNewsFragment != -1)
            if (notizie.get(positionNewsFragment) != null && notizie.get(positionNewsFragment).getIdNotizie().equals(positionIdNewsFragment))
                notizieview.scrollToPosition(positionNewsFragment);
        // The update check starts on each start when connected. The answer comes back as an
        // aggiornaAction broadcast.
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
                        // With no connection no broadcast will follow, so the spinner started by
                        // the swipe is turned off here.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        );

    }

    private class BroadcastNotizie extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("aggiornaAction")){
                boolean aggiornare= intent.getBooleanExtra("aggiornare",false);
                Log.e("aggiornare",aggiornare+"");
                // True means newer data exists. update_menu is then stored as the string "true",
                // and the download is started. The resulting notiziaFragment broadcast stops the
                // spinner.
                if (aggiornare){
                    salvadati("true","update_menu");
                    Log.e("UPDATE_MENU","NotizieFragment");
                    final Intent i=new Intent(getContext(),NotizieService.class);
                    i.setAction("prendi notizie online");
                    getActivity().startService(i);
                }else {
                    // Nothing to download, so the refresh ends here.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            } else if (intent.getAction().equals("notiziaFragment")) {
                Log.i("UPDATENEWS_BROADCAST", "news count:" + (Variabili.notizie != null ? Variabili.notizie.size() + "" : " null"));
                // A new adapter replaces the old one rather than changing its data. The notizie
                // field takes the new list too, so onStart shows it again on return.
                notizie = Variabili.notizie;
                Notizie_Adapter_list adapter_list = new Notizie_Adapter_list(getContext(), notizie);
                notizieview.setAdapter(adapter_list);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }



    /**
     * Stores a string under the given key with commit, which writes synchronously. prefs is set in
     * onCreate, so this must not run before it.
     */
    public void salvadati(String value,String name) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(name,value);
        editor.commit();
    }

}
