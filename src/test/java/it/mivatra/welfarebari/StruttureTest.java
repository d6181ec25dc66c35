/*
 * Checks the structures section of the main screen against the backend's data. It covers loading
 * by the company and category services, going down into subcategories and back with the toolbar
 * title, menu sections, sorting by distance or name, the clock colour, the detail screen and its
 * contacts, the map page of linked categories, and pull to refresh. Most tests start with
 * apriStrutture. Several first rewrite a data file with Backend.cambia, or set a device position
 * with posizione and then reopen the section so that distances apply.
 */
package it.mivatra.welfarebari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.mivatra.welfarebari.adapter.CategoriaRe_Adapter;
import it.mivatra.welfarebari.adapter.Strutture_Adapter;
import it.mivatra.welfarebari.fragment.HomeFragment;
import it.mivatra.welfarebari.servizi.CategoriaService;
import it.mivatra.welfarebari.servizi.CompanyService;
import it.mivatra.welfarebari.utils.Variabili;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.Backend;

public class StruttureTest extends ProvaApp {

    /**
     * Set by apriStrutture. Every helper below reads its views, so that call must come first.
     */
    MainActivity main;

    private void apriStrutture() {
        main = Host.avviaHome(0);
        // The menu is clicked only once Variabili.strutture has entries, so the section opens with
        // the structures already loaded.
        Host.attendi(() -> !it.mivatra.welfarebari.utils.Variabili.strutture.isEmpty());
        shadowOf(main).clickMenuItem(R.id.menu_strutture);
        Host.esegui();
    }

    /**
     * The adapter here changes as the user goes down into subcategories and back (4, then 2, then
     * 4 rows). The list is therefore looked up again on every call rather than kept.
     */
    private RecyclerView categorie() {
        return Host.lista(main, R.id.listViewCategoria);
    }

    private Strutture_Adapter strutture() {
        return (Strutture_Adapter) Host.lista(main, R.id.list).getAdapter();
    }

    /** The device's position, as the location service of the screen gives it. */
    private void posizione(double lat, double lng) {
        // Grants both location permissions, enables GPS and sets the passive provider's last known
        // location. The tests reopen the section with clickMenuItem afterwards so the screen sees
        // this position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        Location qui = new Location(LocationManager.PASSIVE_PROVIDER);
        qui.setLatitude(lat);
        qui.setLongitude(lng);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, qui);
    }

    @Test
    public void iCaricamentiInCodaNonRaddoppianoEUnErroreSiAnnuncia() {
        // The first start finds no backup; the online loads that follow on the same service fill the lists once.
        Host.inCoda(CompanyService.class, "prendi company", "prendi company online", "prendi company online");
        // Five structures after three loads on one service shows that the two online loads did not
        // add the same structures again.
        assertEquals(5, Variabili.strutture.size());
        Host.inCoda(CategoriaService.class, "prendi categorie online", "prendi categorie");
        // Eight categories in all, two of which go into categorieMenu.
        assertEquals(8, Variabili.categorie.size());
        assertEquals(2, Variabili.categorieMenu.size());

        Backend.spento = true;
        // With every call answering 503, an online category load must announce "errore" rather
        // than leave the lists unchanged without notice.
        Host.inCoda(CategoriaService.class, "prendi categorie online");
        assertTrue(Host.trasmesso("errore"));
    }

    @Test
    public void unaCategoriaMostraSottocategorieEStruttureEIndietroRisale() {
        apriStrutture();
        assertEquals(4, categorie().getAdapter().getItemCount());
        assertEquals("Anziani", ((CategoriaRe_Adapter) categorie().getAdapter()).getItemPosition(0).getNome());

        // Touching a main category replaces the category list with its subcategories (2 here),
        // shows its structures (2) and puts its name in the toolbar.
        Host.tocca(categorie(), 0);
        assertEquals("Anziani", main.toolbar.getTitle());
        assertEquals(2, categorie().getAdapter().getItemCount());
        assertEquals("Centri diurni", ((CategoriaRe_Adapter) categorie().getAdapter()).getItemPosition(0).getNome());
        assertEquals(2, strutture().getItemCount());

        // The first back returns to the four main categories and the section title. The second
        // leaves the section, and the home fragment is checked only after the pending work runs.
        main.onBackPressed();
        assertEquals(4, categorie().getAdapter().getItemCount());
        assertEquals(main.getString(R.string.strutture), main.toolbar.getTitle());
        main.onBackPressed();
        Host.esegui();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment);
    }

    @Test
    public void leCategorieConFlagUnoSonoSezioniDelMenu() {
        apriStrutture();
        android.view.Menu menu = main.toolbar.getMenu();
        android.view.MenuItem mense = null;
        // Finds the entry by its title. If several entries match, the last one wins; if none
        // matches, mense stays null.
        for (int i = 0; i < menu.size(); i++) {
            if ("Mense".contentEquals(menu.getItem(i).getTitle())) {
                mense = menu.getItem(i);
            }
        }
        main.onOptionsItemSelected(mense);
        // The section's structures are shown only some time after the selection, so the test waits
        // for the list's adapter before reading it.
        Host.attendi(() -> Host.lista(main, R.id.list).getAdapter() != null);
        assertEquals("Mense", main.toolbar.getTitle());
        assertEquals("Mensa sociale Santa Chiara", strutture().getItemPosition(0).getNome());
    }

    @Test
    public void leStruttureSonoInOrdineDiDistanzaONome() {
        apriStrutture();
        Host.tocca(categorie(), 0);
        // No position: by name.
        assertEquals("Centro anziani Modugno", strutture().getItemPosition(0).getNome());
        main.onBackPressed();

        // From this position the first subcategory's two structures are about 2 km and 9 km away.
        // Il Sorriso therefore comes before Modugno, which was first by name.
        posizione(41.1250, 16.8700);
        shadowOf(main).clickMenuItem(R.id.menu_strutture);
        Host.esegui();
        Host.tocca(categorie(), 0);
        assertEquals("Centro diurno Il Sorriso", strutture().getItemPosition(0).getNome());
        assertEquals("2 km", testo(0, R.id.textViewDistanza));
        assertEquals("9 km", testo(1, R.id.textViewDistanza));
        assertEquals(colore(android.R.color.darker_gray), filtro(1));

        // Under a kilometre the distance keeps its decimals.
        main.onBackPressed();
        // The second main category, then its second subcategory. Its first structure is under 1
        // km, shown like "0.4xx km" or "0,4xx km" according to the locale's decimal separator.
        Host.tocca(categorie(), 1);
        Host.tocca(categorie(), 1);
        // The text is passed as the failure message, so a mismatch shows what was actually
        // displayed.
        assertTrue(testo(0, R.id.textViewDistanza), testo(0, R.id.textViewDistanza).matches("0[.,]4\\d\\d km"));
    }

    @Test
    public void unaStrutturaSenzaPosizioneVaDopoQuelleInOrdineDiDistanza() throws Exception {
        JsonArray dati = Backend.leggi("strutture.json").getAsJsonArray();
        // Centro famiglie Japigia, with no position of its own, among the elderly's structures.
        dati.get(3).getAsJsonObject().remove("lat");
        dati.get(3).getAsJsonObject().remove("lon");
        Backend.cambia("strutture.json", dati);
        JsonArray categorie = Backend.leggi("categorie.json").getAsJsonArray();
        // The first category's links become Ids 5, 4 and 1 in that order. The result then shows
        // whether the sorting puts the two placed structures first by distance and the unplaced
        // one last.
        categorie.get(0).getAsJsonObject().add("wf_strutture_categorie", JsonParser.parseString(
                "[{\"strutture_idstrutture\":5},{\"strutture_idstrutture\":4},{\"strutture_idstrutture\":1}]"));
        Backend.cambia("categorie.json", categorie);
        // apriStrutture comes before posizione, and the section is reopened after it, because only
        // the reopened screen sees the position.
        apriStrutture();
        posizione(41.1250, 16.8700);
        shadowOf(main).clickMenuItem(R.id.menu_strutture);
        Host.esegui();
        Host.tocca(categorie(), 0);
        assertEquals("Centro diurno Il Sorriso", strutture().getItemPosition(0).getNome());
        assertEquals("Centro anziani Modugno", strutture().getItemPosition(1).getNome());
        assertEquals("Centro famiglie Japigia", strutture().getItemPosition(2).getNome());
    }

    @Test
    public void loStatoDelleStruttureVieneDagliOrariDiOggi() {
        apriStrutture();
        // Second main category, then its first subcategory.
        Host.tocca(categorie(), 1);
        Host.tocca(categorie(), 0);
        assertEquals("Casa di accoglienza San Nicola", strutture().getItemPosition(0).getNome());
        assertEquals(colore(android.R.color.holo_green_light), filtro(0));
        main.onBackPressed();
        // Two backs return to the main categories. The third one's first structure shows the red
        // clock.
        main.onBackPressed();
        Host.tocca(categorie(), 2);
        assertEquals(colore(android.R.color.holo_red_light), filtro(0));
    }

    @Test
    public void unaStrutturaApreIlDettaglio() {
        apriStrutture();
        Host.tocca(categorie(), 0);
        Host.esegui();
        // Touches the second structure row. segui then follows the detail screen that main
        // started.
        Host.tocca(Host.lista(main, R.id.list), 1);
        ScrollingActivityStruttura dettaglio = (ScrollingActivityStruttura) Host.segui(main);

        assertEquals("Centro diurno Il Sorriso", ((TextView) dettaglio.findViewById(R.id.textViewTITOLO)).getText().toString());
        assertTrue(((TextView) dettaglio.findViewById(R.id.textViewDescrizione)).getText().toString().startsWith("Centro diurno per anziani"));
        TableLayout contatti = dettaglio.findViewById(R.id.contatti);
        // Address, PEC, email, phone, website.
        assertEquals(5, contatti.getChildCount());
        // Row 0 is the address. Its click opens a geo: URI that carries the structure's
        // coordinates twice, as the position and as the query.
        contatti.getChildAt(0).performClick();
        assertEquals("geo:41.1102,16.8823?q=41.1102,16.8823", shadowOf(dettaglio).getNextStartedActivity().getDataString());
        // Row 3 is the phone, opened as a tel: URI.
        contatti.getChildAt(3).performClick();
        assertEquals("tel:0805551001", shadowOf(dettaglio).getNextStartedActivity().getDataString());
        String stato = ((TextView) dettaglio.findViewById(R.id.textViewAperto)).getText().toString();
        // Open or closed depends on the current time, so either word passes.
        assertTrue(stato.equals("Aperto") || stato.equals("Chiuso"));
        assertEquals(2, Host.lista(dettaglio, R.id.list).getAdapter().getItemCount());
    }

    @Test
    public void unaStrutturaCheNonCeMostraLAvviso() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScrollingActivityStruttura.class);
        // An empty struttura extra together with an alert title and message. The screen shows that
        // alert, and its negative button must finish the activity.
        intent.putExtra("struttura", "");
        intent.putExtra("titoloAlert", "Centro chiuso");
        intent.putExtra("messaggioAlert", "La struttura non c'è più");
        ScrollingActivityStruttura dettaglio = Robolectric.buildActivity(ScrollingActivityStruttura.class, intent).setup().get();

        android.support.v7.app.AlertDialog avviso = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("La struttura non c'è più", ((TextView) avviso.findViewById(android.R.id.message)).getText().toString());
        avviso.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.esegui();
        assertTrue(dettaglio.isFinishing());
    }

    @Test
    public void unaCategoriaConLinkApreLaMappaSoloConLaRete() {
        apriStrutture();
        // The fourth main category has a link. Touching it starts TrovaSuMappeActivity instead of
        // showing subcategories, and the test builds that activity from the same intent to check
        // its page and title.
        Host.tocca(categorie(), 3);
        Intent mappa = shadowOf(main).getNextStartedActivity();
        assertEquals(TrovaSuMappeActivity.class.getName(), mappa.getComponent().getClassName());
        TrovaSuMappeActivity pagina = Robolectric.buildActivity(TrovaSuMappeActivity.class, mappa).setup().get();
        assertEquals("https://portal.example/mappa", shadowOf((android.webkit.WebView) pagina.findViewById(R.id.mappeWebView)).getLastLoadedUrl());
        assertEquals("Mappa dei servizi", pagina.getTitle());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the same touch must start nothing and show the noInternet alert.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Clears the earlier start so the null check below sees only what the second touch does.
        shadowOf(main).clearNextStartedActivities();
        Host.tocca(categorie(), 3);
        assertNull(shadowOf(main).getNextStartedActivity());
        android.support.v7.app.AlertDialog avviso = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.noInternet), ((TextView) avviso.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void tirandoGiuSiVedonoDiNuovoLeCategoriePrincipali() throws Exception {
        apriStrutture();
        // Storing categorie.json unchanged still moves updateDate forward, because cambia sets the
        // change time a second ahead.
        Backend.cambia("categorie.json", Backend.leggi("categorie.json"));
        // Back from another screen, an update downloads the categories once.
        Host.controller(main).pause().resume();
        // The count before the pull lets the last assertion prove the pull made exactly one more
        // download.
        long prima = Host.chiamate("GET service.example/api/buildingCategory");
        SwipeRefreshLayout swipe = main.findViewById(R.id.swiperefresh);
        Host.aggiorna(swipe);
        Host.attendi(() -> !swipe.isRefreshing());
        // After the pull, the list shows the four main categories again.
        assertEquals(4, categorie().getAdapter().getItemCount());
        Host.fine();
        assertEquals(prima + 1, Host.chiamate("GET service.example/api/buildingCategory"));
    }

    @Test
    public void unIdDiStrutturaVuotoNonFermaLaCategoria() throws Exception {
        JsonArray categorie = Backend.leggi("categorie.json").getAsJsonArray();
        JsonObject vuoto = new JsonObject();
        // A link whose strutture_idstrutture is an empty string instead of a number. The category
        // must still list its two structures.
        vuoto.addProperty("strutture_idstrutture", "");
        categorie.get(0).getAsJsonObject().getAsJsonArray("wf_strutture_categorie").add(vuoto);
        Backend.cambia("categorie.json", categorie);
        apriStrutture();
        Host.tocca(categorie(), 0);
        assertEquals(2, strutture().getItemCount());
    }

    private String testo(int riga, int id) {
        // The row must be laid out: otherwise findViewHolderForAdapterPosition returns null and
        // this throws.
        return ((TextView) Host.lista(main, R.id.list).findViewHolderForAdapterPosition(riga).itemView.findViewById(id)).getText().toString();
    }

    private PorterDuffColorFilter filtro(int riga) {
        // assertEquals compares this filter with colore(...), so both the colour and the SRC_ATOP
        // mode must match.
        return (PorterDuffColorFilter) ((ImageView) Host.lista(main, R.id.list).findViewHolderForAdapterPosition(riga).itemView.findViewById(R.id.imageClock)).getColorFilter();
    }

    private PorterDuffColorFilter colore(int colore) {
        // The filter a row's clock is expected to carry for the given colour resource.
        return new PorterDuffColorFilter(main.getResources().getColor(colore), PorterDuff.Mode.SRC_ATOP);
    }
}
