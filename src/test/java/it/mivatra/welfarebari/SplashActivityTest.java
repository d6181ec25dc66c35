/*
 * Checks the app's first start. The splash leads to the language list, which is filled from the
 * backend's languages and backed up in the "backup" preferences. A chosen language is stored and,
 * on the next start, opens the main screen directly. Every test starts through avvia, which waits
 * until the splash has asked for its next screen before following it.
 */
package it.mivatra.welfarebari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;

import it.mivatra.welfarebari.servizi.LinguaService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stub.Backend;

public class SplashActivityTest extends ProvaApp {

    /** Starts the app as the launcher does and follows it to the screen that it opens. */
    static android.app.Activity avvia() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Without this wait, segui could run before the splash has asked to start anything.
        Host.attendi(() -> Shadows.shadowOf(splash).peekNextStartedActivity() != null);
        return Host.segui(splash);
    }

    /**
     * These are the app's private "backup" preferences. The tests read the backed-up language list
     * (linguabackup) and the chosen language's code (siglalingua) from them.
     */
    static SharedPreferences backup() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("backup", Context.MODE_PRIVATE);
    }

    @Test
    public void primoAvvioElencaLeLingueDelBackend() {
        android.app.Activity lingue = avvia();

        assertTrue(lingue instanceof SelezionaLinguaActivity);
        assertTrue(backup().getString("linguabackup", "").contains("\"sigla\":\"en\""));
        assertTrue(Backend.richieste.contains("GET lingue-service.example/api/language"));
        ListView lista = lingue.findViewById(R.id.listViewLingue);
        assertEquals(2, lista.getAdapter().getCount());
        assertTrue(Host.testi(lista).contains("Italiano"));
        assertTrue(Host.testi(lista).contains("English"));
    }

    @Test
    public void laLinguaSceltaApreLaHomeEValeAlProssimoAvvio() throws Exception {
        android.app.Activity lingue = avvia();
        ListView lista = lingue.findViewById(R.id.listViewLingue);
        // Clicks position 1, the second row, which the assertions below expect to be English
        // ("en").
        lista.performItemClick(lista.getChildAt(1), 1, 0);

        assertTrue(lingue.isFinishing());
        assertNotNull((MainActivity) Host.segui(lingue));
        assertEquals("en", backup().getString("siglalingua", null));

        // The next start goes straight to the main screen, and its calls send the language's Id.
        Host.prepara();
        assertTrue(avvia() instanceof MainActivity);
        // With linguabackup removed, the LinguaService started next makes a request the test can
        // check: its path and its Custom-Language header, which Backend records as ultimaLingua
        // and which must be the language's Id "2", not its code.
        backup().edit().remove("linguabackup").commit();
        RuntimeEnvironment.getApplication().startService(new android.content.Intent(RuntimeEnvironment.getApplication(), LinguaService.class));
        Host.esegui();
        assertEquals("GET app-backend.example/api/language", Backend.richieste.get(Backend.richieste.size() - 1));
        assertEquals("2", Backend.ultimaLingua);
    }

    @Test
    public void colBackendGiuLaSceltaDellaLinguaSiApreLoStesso() {
        Backend.spento = true;
        android.app.Activity lingue = avvia();

        assertTrue(lingue instanceof SelezionaLinguaActivity);
        ListView lista = lingue.findViewById(R.id.listViewLingue);
        // When every call answers 503, the list may have no adapter or an empty one, and either
        // passes.
        assertTrue(lista.getAdapter() == null || lista.getAdapter().getCount() == 0);
    }
}
