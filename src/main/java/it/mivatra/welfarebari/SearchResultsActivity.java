/*
 * Searches in-memory lists held in Variabili for the query text of a search intent and shows the
 * matches in five sections: structures, categories, practice categories, practices and news. Each
 * section is a RecyclerView with a heading that is made visible only when it has matches. onCreate
 * builds all views and tries to read a position before it handles the first intent, so that found
 * structures can be sorted by distance. A tap on a row opens a detail screen, or for a practice
 * category shows a PraticheFragment in place. onNewIntent clears the result lists and runs a new
 * search.
 */
package it.mivatra.welfarebari;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import it.mivatra.welfarebari.adapter.CategoriaRe_Adapter;
import it.mivatra.welfarebari.adapter.Categoria_Pratica_Adapter;
import it.mivatra.welfarebari.adapter.Notizie_Adapter_list;
import it.mivatra.welfarebari.adapter.Pratiche_Adapter;
import it.mivatra.welfarebari.adapter.SimpleDividerItemDecoration;
import it.mivatra.welfarebari.adapter.StrutturaClick;
import it.mivatra.welfarebari.adapter.Strutture_Adapter;
import it.mivatra.welfarebari.entity.Categoria;
import it.mivatra.welfarebari.entity.Categoria_Pratica;
import it.mivatra.welfarebari.entity.Notizia;
import it.mivatra.welfarebari.entity.Pratica;
import it.mivatra.welfarebari.entity.Struttura;
import it.mivatra.welfarebari.fragment.PraticheFragment;
import it.mivatra.welfarebari.utils.Funzioni;
import it.mivatra.welfarebari.utils.Variabili;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Search screen state: one match list per kind, one list view and heading per kind, and the last
 * known position used for distances.
 */
public class SearchResultsActivity extends AppCompatActivity {

    /**
     * Each cerca method appends its matches to its own list and then hands that list to a fresh
     * adapter, so the lists must be empty before a search starts.
     */
    ArrayList<Struttura> trovatistru = new ArrayList<>();
    ArrayList<Categoria> trovaticat = new ArrayList<>();
    ArrayList<Categoria_Pratica> trovaticatprat = new ArrayList<>();
    ArrayList<Pratica> trovatiprat = new ArrayList<>();
    ArrayList<Notizia> trovatinot = new ArrayList<>();
    RecyclerView listViewCat;
    RecyclerView listViewCatPrat;
    RecyclerView listViewPra;
    RecyclerView listViewNot;
    TextView textViewStru;
    TextView textViewCat;
    TextView textViewCatPra;
    TextView textViewPra;
    TextView textViewNot;
    /**
     * Shows the matching structures; it is set up like the other lists but also receives the
     * distance-sorted list.
     */
    RecyclerView mRecyclerView;
    /**
     * Stay null until prendiPosizione reads a last known position or the listener reports one.
     */
    Double lat;
    Double lng;

    @Override
    protected void attachBaseContext(Context base) {
        // Only above API 25 is the base context swapped for the one Funzioni.wrap builds from
        // Variabili.SIGLALINGUA; older versions keep the base context unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            super.attachBaseContext(Funzioni.wrap(base, Variabili.SIGLALINGUA));
        }else{
            super.attachBaseContext(base);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A second search delivered here starts from empty result lists; the lists of the first
        // one stay with the adapters that show them until they are replaced.
        trovatistru = new ArrayList<>();
        trovaticat = new ArrayList<>();
        trovaticatprat = new ArrayList<>();
        trovatiprat = new ArrayList<>();
        trovatinot = new ArrayList<>();
        handleIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView and outside the try, so it relies on the theme supplying an
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Configuration configuration;
        // Every setup step below shares this one try, and the catch is empty: an exception at any
        // step ends setup there silently, and the steps after it, including the search, do not
        // run.
        try {
            // Read once here and kept for the news click handler, which uses it later to pick the
            // transition direction.
            configuration = getResources().getConfiguration();
            setContentView(R.layout.search);
            listViewCat = (RecyclerView)findViewById(R.id.listViewCat);
            listViewPra = (RecyclerView)findViewById(R.id.listViewPratiche);
            listViewNot = (RecyclerView)findViewById(R.id.listViewNotizie);
            listViewCatPrat = (RecyclerView)findViewById(R.id.listViewCategoriePratiche);
            textViewStru= (TextView) findViewById(R.id.struttureText);
            textViewCat= (TextView) findViewById(R.id.categorieText);
            textViewPra= (TextView) findViewById(R.id.praticheText);
            textViewNot= (TextView) findViewById(R.id.notizieText);
            textViewCatPra= (TextView) findViewById(R.id.categoriaPraticheText);
            mRecyclerView = (RecyclerView) findViewById(R.id.list);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setNestedScrollingEnabled(false);
            mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getApplicationContext()));
            // StrutturaClick reports the tapped position, which is mapped back to an item through
            // the adapter currently attached; each handler casts to the adapter type its cerca
            // method installs.
            mRecyclerView.addOnItemTouchListener(new StrutturaClick(SearchResultsActivity.this, new StrutturaClick.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Struttura struttura = ((Strutture_Adapter)mRecyclerView.getAdapter()).getItemPosition(position);
                    Intent intent = new Intent(SearchResultsActivity.this, ScrollingActivityStruttura.class);
                    intent.putExtra("struttura", struttura);
                    startActivity(intent);
                }
            }));
            listViewPra.setLayoutManager(new LinearLayoutManager(this));
            listViewPra.setHasFixedSize(true);
            listViewPra.setNestedScrollingEnabled(false);
            listViewPra.addItemDecoration(new SimpleDividerItemDecoration(getApplicationContext()));
            // The title view of the tapped row is paired with the name "titoloPratica" so the
            // detail screen can animate it as a shared element.
            listViewPra.addOnItemTouchListener(new StrutturaClick(getApplicationContext(), new StrutturaClick.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Pratica pratica = ((Pratiche_Adapter)listViewPra.getAdapter()).getItemPosition(position);
                    Intent intent = new Intent(getApplicationContext(), DettaglioPraticaActivity.class);
                    intent.putExtra("pratica", pratica);
                    Pair<View, String> p1 = Pair.create(view, "titoloPratica");
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(SearchResultsActivity.this, p1);
                    startActivity(intent, options.toBundle());
                }
            }));
            listViewCat.setLayoutManager(new LinearLayoutManager(this));
            listViewCat.setHasFixedSize(true);
            listViewCat.setNestedScrollingEnabled(false);
            listViewCat.addItemDecoration(new SimpleDividerItemDecoration(getApplicationContext()));
            listViewCat.addOnItemTouchListener(new StrutturaClick(getApplicationContext(), new StrutturaClick.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Categoria categoria = ((CategoriaRe_Adapter)listViewCat.getAdapter()).getItemPosition(position);
                    Intent intent = new Intent(SearchResultsActivity.this, CategorieResultActivity.class);
                    // Only the category id is passed; CategorieResultActivity gets nothing else
                    // from this screen.
                    intent.putExtra("categoriaId", categoria.getId());
                    startActivity(intent);
                }
            }));
            listViewCatPrat.setLayoutManager(new LinearLayoutManager(this));
            listViewCatPrat.setHasFixedSize(true);
            listViewCatPrat.setNestedScrollingEnabled(false);
            listViewCatPrat.addItemDecoration(new SimpleDividerItemDecoration(getApplicationContext()));
            listViewCatPrat.addOnItemTouchListener(new StrutturaClick(getApplicationContext(), new StrutturaClick.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Categoria_Pratica categoriaPratica = ((Categoria_Pratica_Adapter)listViewCatPrat.getAdapter()).getItemPosition(position);
                    // A fragment already in the container is removed first, so a second tap
                    // replaces the shown practices instead of stacking another fragment.
                    Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                    if (currentFragment != null) {
                        currentFragment.getActivity().getSupportFragmentManager().beginTransaction().remove(currentFragment).commit();
                    }
                    ArrayList<Pratica> trovate = new ArrayList<Pratica>();

                    // Collects the practices whose category id equals the tapped category id,
                    // ignoring case; for example, id "AB" matches a practice with category "ab".
                    for (int i = 0; i < Variabili.pratiche.size(); i++) {
                        if (Variabili.pratiche.get(i).getIdPraticaCategoria().toLowerCase().equals(categoriaPratica.getId().toLowerCase())) {
                            trovate.add(Variabili.pratiche.get(i));
                        }
                    }

                    Fragment fragment = PraticheFragment.newInstance(trovate);
                    getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();

                    // The default animation pair is set first; in a right-to-left layout the
                    // second call below replaces it with the mirrored pair.
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }));
            listViewNot.setLayoutManager(new LinearLayoutManager(this));
            listViewNot.setHasFixedSize(true);
            listViewNot.setNestedScrollingEnabled(false);
            listViewNot.addItemDecoration(new SimpleDividerItemDecoration(getApplicationContext()));
            listViewNot.addOnItemTouchListener(new StrutturaClick(getApplicationContext(), new StrutturaClick.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Notizia notizia = ((Notizie_Adapter_list) listViewNot.getAdapter()).getItemPosition(position);
                    Intent intent = new Intent(getApplicationContext(), NotizieScrollingActivity.class);
                    intent.putExtra("notizia", notizia);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (configuration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
                            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                    }
                }
            }));
            mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // With fine location already granted the position is read at once. Otherwise, on API
            // 23 and later, permission is requested with code 123 and onRequestPermissionsResult
            // reads the position. Below API 23 no request is made.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                prendiPosizione();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 123);
                }
            }

            // Runs after the location step, so permesso and lat/lng are already set if a last
            // known position was found.
            handleIntent(getIntent());
        } catch (Exception e) {}
    }

    /**
     * Handles only ACTION_SEARCH intents. The "tipo" extra picks the sections: "dcq" searches
     * structures and categories, "pratiche" and "notizie" search one kind each, and any other
     * value searches all five. An intent without "tipo" throws on the null extra inside the try
     * and searches nothing.
     */
    private void handleIntent(Intent intent) {
        try {
            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                String query = intent.getStringExtra(SearchManager.QUERY);
                if (intent.getStringExtra("tipo").equalsIgnoreCase("dcq")) {
                    cercaStrutture(query);
                    cercaCategorie(query);
                } else if (intent.getStringExtra("tipo").equalsIgnoreCase("pratiche")) {
                    cercaPratiche(query);
                } else if (intent.getStringExtra("tipo").equalsIgnoreCase("notizie")) {
                    cercaNotizie(query);
                } else {
                    cercaStrutture(query);
                    cercaCategoriePratiche(query);
                    cercaPratiche(query);
                    cercaNotizie(query);
                    cercaCategorie(query);
                }
            }
        } catch (Exception e) {}
    }

    /**
     * A news item matches when its title or keywords contain the query, ignoring case; for
     * example, query "Bus" matches a title "orari bus".
     */
    private void cercaNotizie(String query) {
        try {
            for (Notizia notizia : Variabili.notizie) {
                if (notizia == null)  {
                    continue;
                }
                if (notizia.getTitolo().toLowerCase().contains(query.toLowerCase()) || notizia.getKeywords().toLowerCase().contains(query.toLowerCase())) {
                    trovatinot.add(notizia);
                }
            }
            // Sections are only ever made visible here, never hidden, so a later search with no
            // matches leaves a heading visible from an earlier one.
            if (trovatinot.size()>0) {
                textViewNot.setVisibility(View.VISIBLE);
                listViewNot.setVisibility(View.VISIBLE);
            }
            // The adapter is set even with no matches, which replaces the rows of the previous
            // search with an empty list.
            Notizie_Adapter_list notizie_adapter_list = new Notizie_Adapter_list(getApplicationContext(), trovatinot);
            listViewNot.setAdapter(notizie_adapter_list);
        } catch (Exception e) {}
    }

    private void cercaCategorie(String query) {
        try {
            cercaCategorieTutte(query, Variabili.categorie);
            if (trovaticat.size()>0) {
                textViewCat.setVisibility(View.VISIBLE);
                listViewCat.setVisibility(View.VISIBLE);
            }
            CategoriaRe_Adapter adapter = new CategoriaRe_Adapter(getApplicationContext(), trovaticat);
            listViewCat.setAdapter(adapter);
        } catch (Exception e) {}
    }

    /**
     * Appends matches on name or keywords to trovaticat and leaves showing them to the caller. An
     * exception here stops the loop but keeps the matches already added.
     */
    private void cercaCategorieTutte(String query, ArrayList<Categoria> categorie) {
        try {
            for (Categoria categoria : categorie) {
                if (categoria == null) {
                    continue;
                }
                if (categoria.getNome().toLowerCase().contains(query.toLowerCase()) || categoria.getKeywords().toLowerCase().contains(query.toLowerCase())) {
                    trovaticat.add(categoria);
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Besides name and keywords, a structure also matches on its street, so a query can find
     * structures by address.
     */
    private void cercaStrutture(String query) {
        try {
            for (Struttura struttura : Variabili.strutture) {
                if (struttura == null) {
                    continue;
                }
                if (struttura.getNome().toLowerCase().contains(query.toLowerCase()) || struttura.getKeywords().toLowerCase().contains(query.toLowerCase())  || struttura.getVia().toLowerCase().contains(query.toLowerCase())) {
                    trovatistru.add(struttura);
                }
            }
            if (trovatistru.size()>0) {
                textViewStru.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }

            // Distances are computed only when a last known position was read; otherwise the
            // structures keep the order of Variabili.strutture.
            if (permesso) {
                trovatistru = settaDistanze(trovatistru);
            }
            Strutture_Adapter strutture_adapter = new Strutture_Adapter(getApplicationContext(), trovatistru);
            mRecyclerView.setAdapter(strutture_adapter);
        } catch (Exception e) {}
    }

    private void cercaCategoriePratiche(String query) {
        try {
            for (Categoria_Pratica categoria : Variabili.categoriePratiche) {
                if (categoria == null) {
                    continue;
                }
                if (categoria.getNome().toLowerCase().contains(query.toLowerCase()) || categoria.getKeywords().toLowerCase().contains(query.toLowerCase())) {
                    trovaticatprat.add(categoria);
                }
            }
            if (trovaticatprat.size()>0) {
                textViewCatPra.setVisibility(View.VISIBLE);
                listViewCatPrat.setVisibility(View.VISIBLE);
            }
            Categoria_Pratica_Adapter adapter = new Categoria_Pratica_Adapter(getApplicationContext(), trovaticatprat);
            listViewCatPrat.setAdapter(adapter);
        } catch (Exception e) {}
    }

    private void cercaPratiche(String query) {
        try {
            for (Pratica pratica : Variabili.pratiche) {
                if (pratica == null) {
                    continue;
                }
                if (pratica.getTitolo().toLowerCase().contains(query.toLowerCase()) || pratica.getKeywords().toLowerCase().contains(query.toLowerCase())) {
                    trovatiprat.add(pratica);
                }
            }
            if (trovatiprat.size()>0) {
                textViewPra.setVisibility(View.VISIBLE);
                listViewPra.setVisibility(View.VISIBLE);
            }
            Pratiche_Adapter pratiche_adapter = new Pratiche_Adapter(getApplicationContext(), trovatiprat);
            listViewPra.setAdapter(pratiche_adapter);
        } catch (Exception e) {}
    }



    /**
     * Created in onCreate and reused by prendiPosizione and onDestroy.
     */
    private LocationManager mLocationManager ;

    /**
     * Zero minimum time and distance ask the GPS provider to deliver every update it has.
     */
    private static final long LOCATION_REFRESH_TIME = 0;
    private static final float LOCATION_REFRESH_DISTANCE = 0;
    /**
     * Set true only after a last known position has been read, and it gates the distance sort in
     * cercaStrutture.
     */
    boolean permesso = false;

    /**
     * Registers the listener for GPS updates, then takes an immediate starting position from the
     * passive provider's last known location. Later updates only change lat/lng; they do not
     * re-sort results already shown, but a later search through onNewIntent uses them.
     */
    private void prendiPosizione() {
        try {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_REFRESH_TIME, LOCATION_REFRESH_DISTANCE, mLocationListener);
            if (mLocationManager != null) {
                Location ultimaPosition = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                if (ultimaPosition != null) {
                    lat = ultimaPosition.getLatitude();
                    lng = ultimaPosition.getLongitude();
                    permesso = true;
                }
            }
        } catch (Exception e) {}
    }


    /**
     * Keeps lat/lng current from GPS updates; it ignores status and provider changes.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lat = location.getLatitude();
            lng = location.getLongitude();
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Updates are removed only when fine or coarse location is granted. Without either
        // permission the method returns before removeUpdates.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(SearchResultsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mLocationManager.removeUpdates(mLocationListener);
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            prendiPosizione();
        }
    }

    /**
     * Sets each structure's distance from lat/lng, using only coordinates that parse as numbers,
     * then sorts the list in place with Struttura's own ordering and returns it. Structures with
     * coordinates that do not parse keep their earlier distance. If the sort throws, an empty list
     * is returned, so the structures section shows no rows while its heading stays visible.
     */
    private ArrayList<Struttura> settaDistanze(ArrayList<Struttura> struttureInput) {
        for (Struttura struttura: struttureInput){
            if(struttura == null) {
                continue;
            }
            if (isDouble(struttura.getLat()) && isDouble(struttura.getLon())) {
                struttura.setDistanza(Funzioni.distance(lat, lng, Double.parseDouble(struttura.getLat()), Double.parseDouble(struttura.getLon())));
            }
        }
        try {
            Collections.sort(struttureInput);
        }  catch (Exception e) {
            struttureInput =new ArrayList<Struttura>();
        }
        return struttureInput;
    }

    /**
     * True when Double.parseDouble accepts the text; for example, "41.12" gives true and "41,12"
     * gives false because parsing expects a dot. Only NumberFormatException is caught, so any
     * other exception from parsing reaches the caller.
     */
    private boolean isDouble(String numero) {
        try {
            Double.parseDouble(numero);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow acts as back; the super call still runs for every item.
        if(item.getItemId()==android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Ends this screen and sets a fade animation for the transition away from it.
        finish();
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }
}
