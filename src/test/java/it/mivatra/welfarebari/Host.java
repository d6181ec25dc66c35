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
        // The backend is started, then emptied of what earlier tests sent or changed.
        Backend.avvia();
        Backend.reset();
        // These static fields can carry over from one test to the next in the same process, so
        // each is set back to empty.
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
        Variabili.dizionarioStrutture = new it.mivatra.welfarebari.entity.DizionarioStrutture();
        // An empty token and language, as on a first launch.
        Funzioni.setUserToken("");
        Funzioni.setUserLanguage("");
        // permesso is a private static field of CategoriaFragment, so reflection sets it back to
        // false.
        java.lang.reflect.Field permesso = it.mivatra.welfarebari.fragment.CategoriaFragment.class.getDeclaredField("permesso");
        permesso.setAccessible(true);
        permesso.setBoolean(null, false);
    }

    /** Waits for the downloads still on their way (Ion answers from its own thread). */
    public static void fine() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Ion delivers its answers from its own thread, so the pending count is polled instead of
        // looper-driven.
        attendi(() -> com.koushikdutta.ion.Ion.getDefault(app).getPendingRequestCount(app) == 0);
    }

    /** Runs every started IntentService and idles the main looper until nothing is left to do. */
    @SuppressWarnings("unchecked")
    public static void esegui() {
        // Each round idles the main looper, then runs one started service synchronously. 200
        // rounds bound a chain of services that keep starting others.
        for (int giri = 0; giri < 200; giri++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            // No started service is left, so everything queued has run.
            if (intent == null) {
                return;
            }
            try {
                Class<?> cls = Class.forName(intent.getComponent().getClassName());
                // A started service that is not an IntentService is taken off the queue without
                // being run.
                if (IntentService.class.isAssignableFrom(cls)) {
                    Robolectric.buildIntentService((Class<IntentService>) cls, intent).create().handleIntent();
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Hands the intents, one after the other, to one running service, as the system does with
     * those that queue up for it; the app's broadcasts seen from then on are theirs.
     */
    public static void inCoda(Class<? extends IntentService> cls, String... azioni) {
        // Clearing first lets trasmesso see only broadcasts from these intents.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        IntentService servizio = Robolectric.buildIntentService(cls).create().get();
        for (String azione : azioni) {
            // onHandleIntent is protected, hence the reflective call. All actions run in turn on
            // one instance, as on a single worker thread.
            org.robolectric.util.ReflectionHelpers.callInstanceMethod(servizio, "onHandleIntent",
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, new Intent(RuntimeEnvironment.getApplication(), cls).setAction(azione)));
        }
        // Delivers whatever the intents posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the app broadcast that action since the last inCoda. */
    public static boolean trasmesso(String azione) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (azione.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** Does the host's part until the condition holds (work on other threads included). */
    public static void attendi(BooleanSupplier condizione) {
        // 30-second deadline. The condition is tested after every round, so the wait ends as soon
        // as it holds.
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
                // A 20 ms pause between rounds gives other threads time to progress.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Only segui fills this map. Activities built any other way have no controller here and get
     * null.
     */
    private static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<? extends Activity>> controllori = new java.util.WeakHashMap<>();

    /** The controller of an activity that segui set up, to take it through its lifecycle. */
    public static org.robolectric.android.controller.ActivityController<? extends Activity> controller(Activity activity) {
        return controllori.get(activity);
    }

    /** The activity that the given one started, set up; null when it started none. */
    public static Activity segui(Activity da) {
        // getNextStartedActivity takes the intent off the queue, so each started screen is
        // followed once.
        Intent intent = shadowOf(da).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the activity through create, start, resume and into view.
            org.robolectric.android.controller.ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            controllori.put(controller.get(), controller);
            // Runs what the new screen started during its setup.
            esegui();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * From the launcher to the main screen, choosing the language at that row of the list, with
     * the first download done.
     */
    public static MainActivity avviaHome(int lingua) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts its next screen only once its own work is done, so the test polls for
        // it.
        attendi(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Activity schermata = segui(splash);
        // The language list appears only when the app has no language yet; otherwise the splash
        // leads straight to MainActivity.
        if (schermata instanceof SelezionaLinguaActivity) {
            android.widget.ListView lingue = schermata.findViewById(R.id.listViewLingue);
            lingue.performItemClick(lingue.getChildAt(lingua), lingua, 0);
            schermata = segui(schermata);
        }
        MainActivity main = (MainActivity) schermata;
        // Home counts as ready only when both the static news list and the adapter hold items.
        attendi(() -> !Variabili.notizie.isEmpty() && lista(main, R.id.my_recycler_view) != null
                && lista(main, R.id.my_recycler_view).getAdapter().getItemCount() > 0);
        return main;
    }

    /** Logs in from the main screen's menu, as a user types the credentials. */
    public static void entra(MainActivity main, String username, String password) {
        shadowOf(main).clickMenuItem(R.id.menu_login);
        android.support.v7.app.AlertDialog dialogo = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialogo.findViewById(R.id.input_username)).setText(username);
        ((android.widget.EditText) dialogo.findViewById(R.id.input_password)).setText(password);
        dialogo.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the login request that the positive button started.
        esegui();
    }

    /** The list with that id in the activity's current screen. */
    public static android.support.v7.widget.RecyclerView lista(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** Taps the row at that position of a list, as a finger does. */
    public static void tocca(android.support.v7.widget.RecyclerView lista, int posizione) {
        // Scrolling first gives the row a view holder. findViewHolderForAdapterPosition returns
        // null for rows not laid out.
        lista.scrollToPosition(posizione);
        shadowOf(Looper.getMainLooper()).idle();
        View riga = lista.findViewHolderForAdapterPosition(posizione).itemView;
        // The tap hits the row's centre in list coordinates. For example, a row at top 200 with
        // height 100 is tapped at y = 250.
        float x = riga.getLeft() + riga.getWidth() / 2f;
        float y = riga.getTop() + riga.getHeight() / 2f;
        long ora = android.os.SystemClock.uptimeMillis();
        lista.dispatchTouchEvent(android.view.MotionEvent.obtain(ora, ora, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up are 50 ms apart: a plain tap, well under a long press.
        lista.dispatchTouchEvent(android.view.MotionEvent.obtain(ora, ora + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many row-tap listeners a list has. */
    public static int ascoltatori(android.support.v7.widget.RecyclerView lista) throws Exception {
        // A private field of the support RecyclerView, holding the listeners added with
        // addOnItemTouchListener.
        java.lang.reflect.Field campo = android.support.v7.widget.RecyclerView.class.getDeclaredField("mOnItemTouchListeners");
        campo.setAccessible(true);
        return ((List<?>) campo.get(lista)).size();
    }

    /**
     * How many times the app made that request, e.g. "GET service.example/api/updateDate". The
     * stand-in adds to the list under its class lock, from its own threads.
     */
    public static long chiamate(String richiesta) {
        // The backend appends under the Backend class lock, so the same lock is taken before
        // counting.
        synchronized (Backend.class) {
            return Backend.richieste.stream().filter(richiesta::equals).count();
        }
    }

    /** Pulls a list down to refresh it. */
    public static void aggiorna(android.support.v4.widget.SwipeRefreshLayout swipe) throws Exception {
        // setRefreshing(true) does not call the listener, so onRefresh is invoked directly, as a
        // pull would.
        java.lang.reflect.Field campo = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        campo.setAccessible(true);
        swipe.setRefreshing(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) campo.get(swipe)).onRefresh();
    }

    /** The texts that a screen shows, in view order. */
    public static List<String> testi(View view) {
        List<String> testi = new ArrayList<>();
        raccogli(view, testi);
        return testi;
    }

    private static void raccogli(View view, List<String> testi) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out. Buttons and EditTexts count, since they are TextViews.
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
