/*
 * Tests the social services section. It covers the category list, the form each category opens,
 * and how that form picks a city hall (municipio): from a typed address, a virtual address, or no
 * residence. The form is built from the intent the category tap started, through an
 * ActivityController kept in the controller field so tests can drive its lifecycle. A hierarchy
 * listener on the form's content view copies snackbar texts into avviso. invia waits for either a
 * snackbar or a started activity carrying a municipio. Address lookups go through
 * GeocoderDispositivo, installed as a shadow and primed per test with trova.
 */
package it.mivatra.welfarebari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import it.mivatra.welfarebari.entity.Categoria_Servizio;
import it.mivatra.welfarebari.entity.Municipio;
import it.mivatra.welfarebari.servizi.CategoriaServizioService;
import it.mivatra.welfarebari.utils.Variabili;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stub.Backend;

@Config(shadows = GeocoderDispositivo.class)
public class ServiziSocialiTest extends ProvaApp {

    MainActivity main;
    /** The texts of the last snackbar that the form added; kept when it times out. */
    final List<String> avviso = new ArrayList<>();
    /**
     * Controller of the form last opened by apriModulo, used to pause, stop and destroy it.
     */
    ActivityController<ServizioSocialeActivity> controller;

    @Before
    public void prepara() throws Exception {
        main = Host.avviaHome(0);
        shadowOf(main).clickMenuItem(R.id.menu_servizi);
        Host.esegui();
    }

    /** The form that apriModulo opens, with its addresses loaded. */
    private ServizioSocialeActivity apriCategoria(int riga) {
        // Waits until the virtual-address spinner has an adapter, which these tests take as the
        // sign that the addresses have loaded.
        ServizioSocialeActivity modulo = apriModulo(riga);
        Host.attendi(() -> ((Spinner) modulo.findViewById(R.id.virtuali)).getAdapter() != null);
        return modulo;
    }

    /**
     * Taps the category at that row and opens the form it starts, as it comes up. The texts of
     * each snackbar that the form adds go to avviso.
     */
    private ServizioSocialeActivity apriModulo(int riga) {
        // The tap only records the started intent. The form is built from that intent separately,
        // so the test holds its controller.
        Host.tocca(Host.lista(main, R.id.listServicesCategory), riga);
        Intent intent = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(ServizioSocialeActivity.class, intent).setup();
        ServizioSocialeActivity modulo = controller.get();
        ((ViewGroup) modulo.findViewById(android.R.id.content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                avviso.clear();
                avviso.addAll(Host.testi(child));
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return modulo;
    }

    /** Sends the form and returns the city hall that it opens, or null when it says why not. */
    private Municipio invia(ServizioSocialeActivity modulo) {
        // Cleared first, so a snackbar from an earlier send cannot end the wait.
        avviso.clear();
        shadowOf(modulo).clickMenuItem(R.id.send);
        // peek leaves the intent in place for getNextStartedActivity. An intent without a
        // municipio extra does not end the wait.
        Host.attendi(() -> !avviso.isEmpty() || (shadowOf(modulo).peekNextStartedActivity() != null
                && shadowOf(modulo).peekNextStartedActivity().hasExtra("municipio")));
        Intent aperta = shadowOf(modulo).getNextStartedActivity();
        // Null when the form only showed a snackbar.
        return aperta == null ? null : (Municipio) aperta.getParcelableExtra("municipio");
    }

    /**
     * Whether the last snackbar said that message. The clock runs on through other animations,
     * so the snackbar itself may already have timed out.
     */
    private boolean mostra(ServizioSocialeActivity modulo, int messaggio) {
        // esegui lets a pending snackbar be added before avviso is read.
        Host.esegui();
        return avviso.contains(modulo.getString(messaggio));
    }

    /**
     * Queuing the online and local loads together leaves three categories. With the backend off,
     * the online load broadcasts an error.
     */
    @Test
    public void leCategorieInCodaNonRaddoppianoEUnErroreSiAnnuncia() {
        Host.inCoda(CategoriaServizioService.class, "prendi categorie servizi online", "prendi categorie servizi");
        assertEquals(3, Variabili.categorieServizi.size());

        Backend.spento = true;
        Host.inCoda(CategoriaServizioService.class, "prendi categorie servizi online");
        assertTrue(Host.trasmesso("errore"));
    }

    /**
     * Three categories show under the services title. The second passes Id 42 to its form, whose
     * spinner offers that category's single virtual address.
     */
    @Test
    public void unaCategoriaApreIlModuloConIndirizziVirtualiDellaCategoria() {
        assertEquals(3, Host.lista(main, R.id.listServicesCategory).getAdapter().getItemCount());
        assertEquals(main.getString(R.string.servizi_sociali), main.toolbar.getTitle());

        ServizioSocialeActivity modulo = apriCategoria(1);
        assertEquals("42", modulo.getIntent().getStringExtra("IdCategoriaServizio"));
        Spinner virtuali = modulo.findViewById(R.id.virtuali);
        assertEquals(1, virtuali.getAdapter().getCount());
        assertEquals("Via della Casa Comunale 2 (Municipio II)", virtuali.getAdapter().getItem(0));
    }

    /**
     * A typed address that the geocoder places in Bari opens city hall 1 and finishes the form.
     * The details screen then shows that city hall's name and contacts.
     */
    @Test
    public void unIndirizzoDiBariTrovaIlMunicipioCompetente() {
        ServizioSocialeActivity modulo = apriCategoria(1);
        ((RadioGroup) modulo.findViewById(R.id.radiogroup)).check(R.id.radioIndirizzo);
        ((EditText) modulo.findViewById(R.id.input_indirizzo)).setText("Via Sparano 10");
        // Primes the geocoder with the address line, locality and coordinates it returns for the
        // next lookup.
        GeocoderDispositivo.trova("Via Sparano da Bari 10", "Bari", 41.1240, 16.8700);

        Municipio municipio = invia(modulo);
        assertEquals("1", municipio.getId());
        assertTrue(modulo.isFinishing());
        // The lookup, which may wait on the network, did not hold the main thread.
        assertNotEquals(Looper.getMainLooper().getThread(), GeocoderDispositivo.filo);

        // The municipio received is put into a new intent for the details activity, checking that
        // it survives as an extra.
        ScrollingActivityMunicipio dettaglio = Robolectric.buildActivity(ScrollingActivityMunicipio.class,
                new Intent(modulo, ScrollingActivityMunicipio.class).putExtra("municipio", municipio)).setup().get();
        assertEquals("Municipio I - Murat", ((TextView) dettaglio.findViewById(R.id.textViewTITOLO)).getText().toString());
        assertTrue(Host.testi(dettaglio.findViewById(R.id.contatti)).contains("municipio1@pec.example "));
    }

    /**
     * The form refuses in three ways, each with its own snackbar: no option chosen, the address
     * option chosen but left empty, and an address the geocoder places outside Bari.
     */
    @Test
    public void senzaIndirizzoOSceltaOFuoriBariIlModuloLoDice() {
        ServizioSocialeActivity modulo = apriCategoria(1);
        assertNull(invia(modulo));
        assertTrue(mostra(modulo, R.string.opzioneErrore));

        ((RadioGroup) modulo.findViewById(R.id.radiogroup)).check(R.id.radioIndirizzo);
        assertNull(invia(modulo));
        assertTrue(mostra(modulo, R.string.indirizzoVuoto));

        ((EditText) modulo.findViewById(R.id.input_indirizzo)).setText("Via Roma 10");
        GeocoderDispositivo.trova("Via Roma 10", "Modugno", 41.0830, 16.7800);
        assertNull(invia(modulo));
        assertTrue(mostra(modulo, R.string.indirizzoErrore));
    }

    /**
     * In the first category, the third virtual address selects city hall 4, and only one activity
     * carrying a municipio is started.
     */
    @Test
    public void lIndirizzoVirtualeScioltoApreIlSuoMunicipio() {
        ServizioSocialeActivity modulo = apriCategoria(0);
        ((RadioGroup) modulo.findViewById(R.id.radiogroup)).check(R.id.radioVirtuale);
        ((Spinner) modulo.findViewById(R.id.virtuali)).setSelection(2);
        assertEquals("4", invia(modulo).getId());
        // One reply opens one city hall.
        Intent altra = shadowOf(modulo).getNextStartedActivity();
        assertTrue(altra == null || !altra.hasExtra("municipio"));
    }

    /**
     * With the backend off, the form still opens. After its progress dialog closes, choosing the
     * virtual option offers no address and the form stays open.
     */
    @Test
    public void senzaBackendIlModuloSiApreSenzaIndirizziVirtuali() {
        Backend.spento = true;
        ServizioSocialeActivity modulo = apriModulo(1);
        Host.attendi(() -> !modulo.progress.isShowing());
        ((RadioGroup) modulo.findViewById(R.id.radiogroup)).check(R.id.radioVirtuale);
        Host.esegui();
        // The list offers no address, and the form stays open.
        Spinner virtuali = modulo.findViewById(R.id.virtuali);
        assertTrue(virtuali.getAdapter() == null || virtuali.getAdapter().isEmpty());
        assertFalse(modulo.isFinishing());
    }

    /**
     * With location permission granted and no known position, tapping location registers the
     * form's listener with the location manager. Destroying the form removes it.
     */
    @Test
    public void laRicercaDellaPosizioneFinisceColModulo() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ServizioSocialeActivity modulo = apriCategoria(1);
        LocationManager lm = (LocationManager) modulo.getSystemService(Context.LOCATION_SERVICE);
        // The device has no position yet: the form waits for one.
        modulo.findViewById(R.id.location).performClick();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().contains(modulo.mLocationListener));
        controller.pause().stop().destroy();
        assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(modulo.mLocationListener));
    }

    /**
     * The no-residence option stays hidden until the nationality spinner moves to position 2.
     * Choosing that option opens the immigration office.
     */
    @Test
    public void senzaResidenzaSiApreLUfficioImmigrazione() {
        ServizioSocialeActivity modulo = apriCategoria(0);
        View senzaResidenza = modulo.findViewById(R.id.radioNoResidenza);
        assertEquals(View.GONE, senzaResidenza.getVisibility());
        ((Spinner) modulo.findViewById(R.id.nazionalita)).setSelection(2);
        Host.esegui();
        assertEquals(View.VISIBLE, senzaResidenza.getVisibility());

        ((RadioGroup) modulo.findViewById(R.id.radiogroup)).check(R.id.radioNoResidenza);
        assertEquals("Ufficio Immigrazione", invia(modulo).getNome());
    }

    /**
     * A service category parsed with no structures field gives an empty list from getStrutture.
     */
    @Test
    public void unaCategoriaSenzaStruttureNonNeHa() {
        Categoria_Servizio residenza = new Gson().fromJson("{\"Id\":\"41\",\"nome\":\"Residenza\"}", Categoria_Servizio.class);
        assertTrue(residenza.getStrutture().isEmpty());
    }

    /**
     * Copies the first category into the backend data with Id 44. After a form has been opened and
     * the home activity restarted, the swipe layout must be enabled. One refresh then downloads
     * once and shows four categories.
     */
    @Test
    public void tirandoGiuLeCategorieSiRicaricanoDalBackend() throws Exception {
        JsonArray categorie = Backend.leggi("categorie_servizi.json").getAsJsonArray();
        JsonObject nuova = categorie.get(0).getAsJsonObject().deepCopy();
        nuova.addProperty("Id", "44");
        categorie.add(nuova);
        Backend.cambia("categorie_servizi.json", categorie);
        // Back from a category's form the list can be pulled, and an update downloads once.
        Host.tocca(Host.lista(main, R.id.listServicesCategory), 1);
        Host.controller(main).pause().stop().restart().start().resume();
        long prima = Host.chiamate("GET app-backend.example/api/socialServiceCategory");

        SwipeRefreshLayout swipe = main.findViewById(R.id.swiperefresh);
        assertTrue(swipe.isEnabled());
        Host.aggiorna(swipe);
        Host.attendi(() -> Host.lista(main, R.id.listServicesCategory).getAdapter().getItemCount() == 4);
        assertTrue(!swipe.isRefreshing());
        assertEquals(prima + 1, Host.chiamate("GET app-backend.example/api/socialServiceCategory"));
    }

    /**
     * Detaching and reattaching the categories fragment rebuilds its view. The rebuilt list must
     * still show three rows and open the form when tapped.
     */
    @Test
    public void conLaVistaRifattaLeCategorieSiVedonoESiAprono() {
        android.support.v4.app.FragmentManager fm = main.getSupportFragmentManager();
        android.support.v4.app.Fragment categorie = fm.findFragmentById(R.id.fragment_container);
        fm.beginTransaction().detach(categorie).commitNow();
        fm.beginTransaction().attach(categorie).commitNow();
        assertEquals(3, Host.lista(main, R.id.listServicesCategory).getAdapter().getItemCount());
        Host.tocca(Host.lista(main, R.id.listServicesCategory), 1);
        assertEquals(ServizioSocialeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
