/*
 * Tests the search screen. A word submitted in the home screen's search view starts
 * SearchResultsActivity, which shows up to five lists: news, paperwork, paperwork categories,
 * building categories and buildings. Lists with no match are hidden. The lista helper returns a
 * list only when it is visible, so null stands for a hidden list. Which lists appear depends on
 * the home section open when searching. Setup waits for buildings, paperwork and categories to
 * load, because the results are drawn from them.
 */
package it.mivatra.welfarebari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import it.mivatra.welfarebari.adapter.CategoriaRe_Adapter;
import it.mivatra.welfarebari.adapter.Categoria_Pratica_Adapter;
import it.mivatra.welfarebari.adapter.Notizie_Adapter_list;
import it.mivatra.welfarebari.adapter.Pratiche_Adapter;
import it.mivatra.welfarebari.adapter.Strutture_Adapter;
import it.mivatra.welfarebari.fragment.PraticheFragment;
import it.mivatra.welfarebari.utils.Variabili;

import org.junit.Before;
import org.junit.Test;

public class RicercaTest extends ProvaApp {

    MainActivity main;

    @Before
    public void prepara() throws Exception {
        main = Host.avviaHome(0);
        Host.attendi(() -> !Variabili.strutture.isEmpty() && !Variabili.pratiche.isEmpty() && !Variabili.categorie.isEmpty());
    }

    /**
     * Submits the word from the home search view and returns the search activity it starts.
     */
    private SearchResultsActivity cerca(String parola) {
        main.searchView.setQuery(parola, true);
        return (SearchResultsActivity) Host.segui(main);
    }

    /**
     * Returns the list only when it is visible, so a test can assert null for a hidden list.
     */
    private static RecyclerView lista(SearchResultsActivity ricerca, int id) {
        RecyclerView lista = ricerca.findViewById(id);
        return lista.getVisibility() == View.VISIBLE ? lista : null;
    }

    /**
     * From home, casa matches in all five lists, and the first row of each opens its own screen.
     */
    @Test
    public void dallaHomeUnaParolaTrovaTuttoEOgniRisultatoSiApre() {
        SearchResultsActivity ricerca = cerca("casa");
        Intent intent = ricerca.getIntent();
        assertEquals(Intent.ACTION_SEARCH, intent.getAction());
        assertEquals("casa", intent.getStringExtra(SearchManager.QUERY));

        assertEquals("101", ((Notizie_Adapter_list) lista(ricerca, R.id.listViewNotizie).getAdapter()).getItemPosition(0).getIdNotizie());
        assertEquals("Emergenza abitativa", ((Pratiche_Adapter) lista(ricerca, R.id.listViewPratiche).getAdapter()).getItemPosition(0).getTitolo());
        assertEquals("Casa e affitto", ((Categoria_Pratica_Adapter) lista(ricerca, R.id.listViewCategoriePratiche).getAdapter()).getItemPosition(0).getNome());
        assertEquals("Senza dimora", ((CategoriaRe_Adapter) lista(ricerca, R.id.listViewCat).getAdapter()).getItemPosition(0).getNome());
        assertEquals("Casa di accoglienza San Nicola", ((Strutture_Adapter) lista(ricerca, R.id.list).getAdapter()).getItemPosition(0).getNome());

        // Each tap starts an activity whose class is checked without creating the activity.
        Host.tocca(lista(ricerca, R.id.listViewNotizie), 0);
        assertEquals(NotizieScrollingActivity.class.getName(), shadowOf(ricerca).getNextStartedActivity().getComponent().getClassName());
        Host.tocca(lista(ricerca, R.id.listViewPratiche), 0);
        assertEquals(DettaglioPraticaActivity.class.getName(), shadowOf(ricerca).getNextStartedActivity().getComponent().getClassName());
        Host.tocca(lista(ricerca, R.id.list), 0);
        assertEquals(ScrollingActivityStruttura.class.getName(), shadowOf(ricerca).getNextStartedActivity().getComponent().getClassName());

        // A building category opens on itself; back leaves it.
        Host.tocca(lista(ricerca, R.id.listViewCat), 0);
        // The category screen keeps its own back stack. Tapping a subcategory retitles it, the
        // first back restores the parent title, and the second back finishes the activity.
        CategorieResultActivity categoria = (CategorieResultActivity) Host.segui(ricerca);
        assertEquals("Senza dimora", categoria.getSupportActionBar().getTitle());
        assertEquals(2, Host.lista(categoria, R.id.listViewCategoria).getAdapter().getItemCount());
        Host.tocca(Host.lista(categoria, R.id.listViewCategoria), 0);
        assertEquals("Dormitori", categoria.getSupportActionBar().getTitle());
        categoria.onBackPressed();
        assertEquals("Senza dimora", categoria.getSupportActionBar().getTitle());
        categoria.onBackPressed();
        assertTrue(categoria.isFinishing());

        // A paperwork category shows its paperwork.
        Host.tocca(lista(ricerca, R.id.listViewCategoriePratiche), 0);
        // esegui lets the fragment transaction commit before the fragment is looked up.
        Host.esegui();
        PraticheFragment pratiche = (PraticheFragment) ricerca.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(2, ((RecyclerView) pratiche.getView().findViewById(R.id.list)).getAdapter().getItemCount());
    }

    /**
     * The search scope follows the open section. From news, only news shows; from paperwork, only
     * paperwork; from buildings, the buildings and their categories.
     */
    @Test
    public void ogniSezioneCercaNelleSueListe() {
        // Row 7 of the home list is scrolled into view so its view holder exists. Clicking its
        // news text view then opens the news section.
        Host.lista(main, R.id.my_recycler_view).scrollToPosition(7);
        Host.esegui();
        Host.lista(main, R.id.my_recycler_view).findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.notizieTextview).performClick();
        Host.esegui();
        SearchResultsActivity notizie = cerca("casa");
        // The section reaches the search screen as the tipo extra.
        assertEquals("notizie", notizie.getIntent().getStringExtra("tipo"));
        assertTrue(lista(notizie, R.id.listViewNotizie) != null && lista(notizie, R.id.listViewPratiche) == null && lista(notizie, R.id.list) == null);

        shadowOf(main).clickMenuItem(R.id.menu_pratiche);
        Host.esegui();
        SearchResultsActivity pratiche = cerca("casa");
        assertTrue(lista(pratiche, R.id.listViewPratiche) != null && lista(pratiche, R.id.listViewNotizie) == null && lista(pratiche, R.id.listViewCategoriePratiche) == null);

        shadowOf(main).clickMenuItem(R.id.menu_strutture);
        Host.esegui();
        SearchResultsActivity strutture = cerca("casa");
        assertTrue(lista(strutture, R.id.list) != null && lista(strutture, R.id.listViewCat) != null && lista(strutture, R.id.listViewPratiche) == null);
    }

    /**
     * A second search delivered to the open results screen as a new intent replaces the first
     * results; anziani matches one news item.
     */
    @Test
    public void unaSecondaRicercaArrivataAlloSchermoApertoNeSostituisceIRisultati() {
        SearchResultsActivity ricerca = cerca("casa");
        main.searchView.setQuery("anziani", true);
        // The intent that main would start is handed to the open screen instead of starting a
        // second one.
        Host.controller(ricerca).newIntent(shadowOf(main).getNextStartedActivity());
        Host.esegui();
        Notizie_Adapter_list notizie = (Notizie_Adapter_list) lista(ricerca, R.id.listViewNotizie).getAdapter();
        assertEquals(1, notizie.getItemCount());
        assertEquals("Centri anziani: nuovi orari invernali", notizie.getItemPosition(0).getTitolo());
    }

    /**
     * A word with no match hides all five lists.
     */
    @Test
    public void unaParolaCheNonCeNonMostraListe() {
        SearchResultsActivity ricerca = cerca("zzzz");
        for (int id : new int[]{R.id.listViewNotizie, R.id.listViewPratiche, R.id.listViewCategoriePratiche, R.id.listViewCat, R.id.list}) {
            assertEquals(null, lista(ricerca, id));
        }
    }
}
