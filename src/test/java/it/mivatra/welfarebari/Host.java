package it.mivatra.welfarebari;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.mivatra.welfarebari.utils.Funzioni;
import it.mivatra.welfarebari.utils.Variabili;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.Backend;

/**
 * The host's part under Robolectric: runs the services that the app starts, idles the main looper
 * and follows the activities that it starts.
 */
public final class Host {

    private Host() {
    }

    /** Starts the backend stand-in and clears what the app keeps in static fields. */
    public static void prepara() throws Exception {
        Backend.avvia();
        Backend.reset();
        Variabili.SIGLALINGUA = "";
        Variabili.BASE64 = "";
        Variabili.notizie = new ArrayList<>();
        Variabili.pratiche = new ArrayList<>();
        Variabili.categorie = new ArrayList<>();
        Variabili.categorieMenu = new ArrayList<>();
        Variabili.categoriePratiche = new ArrayList<>();
        Variabili.categorieServizi = new ArrayList<>();
        Variabili.strutture = new ArrayList<>();
        Variabili.company = new ArrayList<>();
        Variabili.dizionarioStrutture = new HashMap<>();
        Funzioni.setUserToken("");
        Funzioni.setUserLanguage("");
    }

    /** Runs every started IntentService and idles the main looper until nothing is left to do. */
    @SuppressWarnings("unchecked")
    public static void esegui() {
        for (int giri = 0; giri < 200; giri++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (intent == null) {
                return;
            }
            try {
                Class<?> cls = Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(cls)) {
                    Robolectric.buildIntentService((Class<IntentService>) cls, intent).create().handleIntent();
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Does the host's part until the condition holds (work on other threads included). */
    public static void attendi(BooleanSupplier condizione) {
        long fine = System.currentTimeMillis() + 30000;
        while (true) {
            esegui();
            if (condizione.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > fine) {
                throw new AssertionError("the condition did not come true in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The activity that the given one started, set up; null when it started none. */
    public static Activity segui(Activity da) {
        Intent intent = shadowOf(da).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            esegui();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts that a screen shows, in view order. */
    public static List<String> testi(View view) {
        List<String> testi = new ArrayList<>();
        raccogli(view, testi);
        return testi;
    }

    private static void raccogli(View view, List<String> testi) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            testi.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup gruppo = (ViewGroup) view;
            for (int i = 0; i < gruppo.getChildCount(); i++) {
                raccogli(gruppo.getChildAt(i), testi);
            }
        }
    }
}
