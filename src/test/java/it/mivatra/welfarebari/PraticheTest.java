/*
 * Drives the paperwork section of the app through Robolectric: each test starts on the home screen
 * with the paperwork menu item already tapped, then taps the category and paperwork lists, opens
 * the detail screen or pulls to refresh, and checks adapters, dialogs and started intents. A test
 * can rewrite the backend's JSON data through Backend.leggi and Backend.cambia. Backend.spento is
 * set before a load that is expected to fail. After a tap, tests call Host.esegui before reading
 * the screen that results. Counts such as four categories or two paperwork items come from the
 * backend's data files.
 */
package it.mivatra.welfarebari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import it.mivatra.welfarebari.adapter.Pratiche_Adapter;
import it.mivatra.welfarebari.entity.Categoria_Pratica;
import it.mivatra.welfarebari.fragment.CategoriaPraticesFragment;
import it.mivatra.welfarebari.fragment.PraticheFragment;
import it.mivatra.welfarebari.servizi.CategoriaPraticaService;
import it.mivatra.welfarebari.utils.Variabili;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stub.Backend;

public class PraticheTest extends ProvaApp {

    /**
     * The home activity, created fresh before each test and used by the helpers.
     */
    MainActivity main;

    @Before
    public void prepara() throws Exception {
        // The menu tap swaps the paperwork categories into the fragment container, and esegui lets
        // that swap finish before any test reads the lists.
        main = Host.avviaHome(0);
        shadowOf(main).clickMenuItem(R.id.menu_pratiche);
        Host.esegui();
    }

    /**
     * Opens a paperwork detail by adapter positions. The category tap swaps in the paperwork list,
     * which exists only after esegui; the row tap then starts the detail activity that Host.segui
     * returns. For example, apriPratica(0, 1) opens the second item of the first category.
     */
    private DettaglioPraticaActivity apriPratica(int categoria, int pratica) {
        Host.tocca(Host.lista(main, R.id.listPracticesCategory), categoria);
        Host.esegui();
        Host.tocca(Host.lista(main, R.id.list), pratica);
        return (DettaglioPraticaActivity) Host.segui(main);
    }

    /**
     * Queuing the online download and the local load together still leaves four categories, so the
     * second load adds no duplicates. With the backend off, the online action ends in an error
     * broadcast.
     */
    @Test
    public void leCategorieInCodaNonRaddoppianoEUnErroreSiAnnuncia() {
        Host.inCoda(CategoriaPraticaService.class, "prendi categorie pratiche online", "prendi categorie pratiche");
        assertEquals(4, Variabili.categoriePratiche.size());

        Backend.spento = true;
        Host.inCoda(CategoriaPraticaService.class, "prendi categorie pratiche online");
        assertTrue(Host.trasmesso("errore"));
    }

    /**
     * Four categories show under the paperwork title. The first category opens a list of two
     * items, and back returns to the categories. The fourth category is empty and shows a dialog
     * instead of a list.
     */
    @Test
    public void leCategorieApronoLeLoroPratiche() {
        RecyclerView categorie = Host.lista(main, R.id.listPracticesCategory);
        assertEquals(4, categorie.getAdapter().getItemCount());
        assertEquals(main.getString(R.string.pratiche), main.toolbar.getTitle());

        Host.tocca(categorie, 0);
        Host.esegui();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof PraticheFragment);
        Pratiche_Adapter pratiche = (Pratiche_Adapter) Host.lista(main, R.id.list).getAdapter();
        assertEquals(2, pratiche.getItemCount());
        assertEquals("Contributo affitto", pratiche.getItemPosition(0).getTitolo());

        // Back goes to the categories, then home.
        main.onBackPressed();
        Host.esegui();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof CategoriaPraticesFragment);
        Host.tocca(Host.lista(main, R.id.listPracticesCategory), 3);
        // The empty category switches no fragment and shows a support-library AlertDialog, so the
        // latest dialog is cast to that type rather than to android.app.AlertDialog.
        android.support.v7.app.AlertDialog vuota = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.categoria_vuota), ((TextView) vuota.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * The detail shows the title, a shortened description that opens the full text, six contact
     * rows that each start their own intent, and document buttons.
     */
    @Test
    public void ilDettaglioMostraTestoContattiEDocumenti() {
        DettaglioPraticaActivity dettaglio = apriPratica(0, 0);
        assertEquals("Contributo affitto", ((TextView) dettaglio.findViewById(R.id.textViewTitoloPratica)).getText().toString());
        TextView anteprima = dettaglio.findViewById(R.id.webViewDescrizionePratica);
        // The preview is cut short and ends with a read-more link; clicking it starts a text
        // screen whose full description is checked.
        assertTrue(anteprima.getText().toString().endsWith("...Leggi altro"));
        anteprima.performClick();
        DettagliStrutturaActivity testo = (DettagliStrutturaActivity) Host.segui(dettaglio);
        assertTrue(((TextView) testo.findViewById(R.id.textViewDescrizione)).getText().toString().trim().endsWith("su appuntamento."));

        // Office, address, email, phone, fax, website.
        TableLayout contatti = dettaglio.findViewById(R.id.contatti);
        // Rows follow the order office, address, email, phone, fax, website. So tocca with row 1
        // opens the map, 2 the mail chooser, 3 and 4 a dial, and 5 the browser.
        assertEquals(6, contatti.getChildCount());
        assertEquals("geo:41.1230,16.8700?q=41.1230,16.8700", tocca(dettaglio, contatti, 1).getDataString());
        Intent email = tocca(dettaglio, contatti, 2);
        assertEquals(Intent.ACTION_CHOOSER, email.getAction());
        // The mail goes through a chooser, so the real mail intent is the chooser's EXTRA_INTENT,
        // and its first recipient is checked.
        assertEquals("casa@comune.example", ((Intent) email.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("tel:0805772001", tocca(dettaglio, contatti, 3).getDataString());
        assertEquals(Intent.ACTION_DIAL, tocca(dettaglio, contatti, 4).getAction());
        // Phone and fax rows both dial, so their icons are what tells them apart.
        assertEquals(R.drawable.phone, icona(contatti, 3));
        assertEquals(R.drawable.fax, icona(contatti, 4));
        assertEquals("http://www.comune.example/casa", tocca(dettaglio, contatti, 5).getDataString());

        // The documents open, or are shared.
        dettaglio.findViewById(R.id.fabShare).performClick();
        dettaglio.findViewById(R.id.fabDownload).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        assertEquals("https://portal.example/documenti/istruzioni-affitto.pdf", shadowOf(dettaglio).getNextStartedActivity().getDataString());
        // Sharing follows the same order. The dialog from fabShare2 is answered with its negative
        // button, and after esegui a list dialog offers the documents. Item 0 sends the first
        // document's link as text.
        dettaglio.findViewById(R.id.fabShare).performClick();
        dettaglio.findViewById(R.id.fabShare2).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.esegui();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        Intent documento = shadowOf(dettaglio).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, documento.getAction());
        assertEquals("https://portal.example/documenti/modulo-affitto.pdf", documento.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * A paperwork item with no documents shares at once: one ACTION_SEND whose text starts with
     * the title and ends with the item's deep-link path.
     */
    @Test
    public void senzaDocumentiSiCondivideIlLink() {
        DettaglioPraticaActivity dettaglio = apriPratica(0, 1);
        dettaglio.findViewById(R.id.fabShare).performClick();
        Intent condividi = shadowOf(dettaglio).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, condividi.getAction());
        assertTrue(condividi.getStringExtra(Intent.EXTRA_TEXT).startsWith("Emergenza abitativa"));
        assertTrue(condividi.getStringExtra(Intent.EXTRA_TEXT).endsWith("/public/deeplink/pratiche/202"));
    }

    /**
     * Adds a fifth category to the backend data by copying the first with a new Id and name. One
     * pull must download once and show five rows, and a second pull must also stop refreshing.
     */
    @Test
    public void tirandoGiuLeCategorieSiRicaricanoDalBackend() throws Exception {
        JsonArray categorie = Backend.leggi("categorie_pratiche.json").getAsJsonArray();
        JsonObject nuova = categorie.get(0).getAsJsonObject().deepCopy();
        nuova.addProperty("Id", "35");
        nuova.getAsJsonArray("wf_categoria_lingua").get(0).getAsJsonObject().addProperty("descrizione", "Scuola");
        categorie.add(nuova);
        Backend.cambia("categorie_pratiche.json", categorie);
        // Back from another screen, an update downloads the categories once.
        Host.controller(main).pause().resume();
        long prima = Host.chiamate("GET service.example/api/paperworkCategory");

        SwipeRefreshLayout swipe = main.findViewById(R.id.swiperefresh);
        Host.aggiorna(swipe);
        // Only the new download can supply the fifth row, so waiting for it means the refresh has
        // landed.
        Host.attendi(() -> Host.lista(main, R.id.listPracticesCategory).getAdapter().getItemCount() == 5);
        assertFalse(swipe.isRefreshing());
        assertEquals(prima + 1, Host.chiamate("GET service.example/api/paperworkCategory"));
        // A second pull, with nothing new, must also end with the spinner stopped.
        Host.aggiorna(swipe);
        Host.esegui();
        assertFalse(swipe.isRefreshing());
    }

    /**
     * Tapping the empty fourth category must leave the swipe layout enabled, so the category list
     * can still be refreshed.
     */
    @Test
    public void unaCategoriaVuotaLasciaTirareGiuLeCategorie() {
        Host.tocca(Host.lista(main, R.id.listPracticesCategory), 3);
        assertTrue(((SwipeRefreshLayout) main.findViewById(R.id.swiperefresh)).isEnabled());
    }

    /**
     * After the home activity passes through a full stop and restart, the paperwork list must hold
     * one item listener, not one per start. A refresh then downloads once and still shows the same
     * category's two items.
     */
    @Test
    public void tirandoGiuLePraticheRestanoQuelleDellaCategoria() throws Exception {
        Host.tocca(Host.lista(main, R.id.listPracticesCategory), 0);
        Host.esegui();
        // Back from a detail: one tap listener, and an update downloads the practices once.
        Host.controller(main).pause().stop().restart().start().resume();
        Host.esegui();
        assertEquals(1, Host.ascoltatori(Host.lista(main, R.id.list)));
        // Rewrites pratiche.json with its own content, then records the request count so the
        // assertion counts only the refresh.
        Backend.cambia("pratiche.json", Backend.leggi("pratiche.json"));
        long prima = Host.chiamate("GET welfare-api.example/api/paperwork");

        Host.aggiorna((SwipeRefreshLayout) main.findViewById(R.id.swiperefresh));
        Host.attendi(() -> !((SwipeRefreshLayout) main.findViewById(R.id.swiperefresh)).isRefreshing());
        // Host.fine runs here, not only at teardown, so downloads still in flight finish before
        // the list is read.
        Host.fine();
        assertEquals(prima + 1, Host.chiamate("GET welfare-api.example/api/paperwork"));
        Pratiche_Adapter pratiche = (Pratiche_Adapter) Host.lista(main, R.id.list).getAdapter();
        assertEquals(2, pratiche.getItemCount());
        assertEquals("Emergenza abitativa", pratiche.getItemPosition(1).getTitolo());
    }

    /**
     * Opens, from the search screen, the first paperwork category found for lavoro. Its list is
     * empty, and a pull to refresh must not fill it with other categories' items.
     */
    @Test
    public void tirandoGiuUnaCategoriaVuotaDallaRicercaNonMostraPratiche() throws Exception {
        shadowOf(main).clickMenuItem(R.id.menu_home);
        Host.esegui();
        main.searchView.setQuery("lavoro", true);
        SearchResultsActivity ricerca = (SearchResultsActivity) Host.segui(main);
        Host.tocca(Host.lista(ricerca, R.id.listViewCategoriePratiche), 0);
        Host.esegui();
        PraticheFragment vuota = (PraticheFragment) ricerca.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        Backend.cambia("pratiche.json", Backend.leggi("pratiche.json"));

        SwipeRefreshLayout swipe = vuota.getView().findViewById(R.id.swiperefresh);
        Host.aggiorna(swipe);
        Host.attendi(() -> !swipe.isRefreshing());
        assertEquals(0, ((RecyclerView) vuota.getView().findViewById(R.id.list)).getAdapter().getItemCount());
    }

    /**
     * A category parsed from JSON with no structures field gives an empty list, not null, from
     * getStrutture.
     */
    @Test
    public void unaCategoriaSenzaStruttureNonNeHa() {
        Categoria_Pratica lavoro = new Gson().fromJson("{\"Id\":\"34\",\"nome\":\"Lavoro\"}", Categoria_Pratica.class);
        assertTrue(lavoro.getStrutture().isEmpty());
    }

    /**
     * Clicks a contact row and returns the intent it started, or null if it started none.
     */
    private static Intent tocca(DettaglioPraticaActivity dettaglio, TableLayout contatti, int riga) {
        contatti.getChildAt(riga).performClick();
        return shadowOf(dettaglio).getNextStartedActivity();
    }

    /**
     * Returns the drawable resource id that the row's first child, an ImageView, was created from,
     * read through the Robolectric drawable shadow.
     */
    private static int icona(TableLayout contatti, int riga) {
        return shadowOf(((ImageView) ((TableRow) contatti.getChildAt(riga)).getChildAt(0)).getDrawable()).getCreatedFromResId();
    }
}
