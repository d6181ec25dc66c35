/*
 * Checks the app's two messaging services. A message is handed to a service the way the push
 * service delivers it, and the notification it posts is read back. Its content intent is then
 * followed to see which screen and item it opens. Data messages carry a title, a body and an
 * actionUrl of the form kind/id. That id is looked up in the news, paperwork and building data,
 * which setup waits to load.
 */
package it.mivatra.welfarebari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import it.mivatra.welfarebari.entity.Notizia;
import it.mivatra.welfarebari.entity.Pratica;
import it.mivatra.welfarebari.entity.Struttura;
import it.mivatra.welfarebari.servizi.BariSocial_FCM_Service;
import it.mivatra.welfarebari.servizi.MyFirebaseMessagingService;
import it.mivatra.welfarebari.utils.Variabili;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PushTest extends ProvaApp {

    MainActivity main;

    @Before
    public void prepara() throws Exception {
        main = Host.avviaHome(0);
        // Resolving an actionUrl needs these lists, so each test waits until buildings and
        // paperwork have loaded.
        Host.attendi(() -> !Variabili.strutture.isEmpty() && !Variabili.pratiche.isEmpty());
    }

    /** Hands a message to a messaging service as the push service does, and returns what it posts. */
    private static Notification ricevi(Class<? extends Service> servizio, Intent messaggio) {
        // The messaging action and a sender make the service treat the intent as an incoming
        // message.
        messaggio.setAction(FirebaseMessagingService.MESSAGING_EVENT).putExtra(RemoteMessage.FROM, "welfare-bari");
        Robolectric.buildService(servizio, messaggio).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications().get(0);
    }

    /**
     * Builds message data with a fixed title and body and the given actionUrl, such as news/102.
     */
    private static Intent dati(String link) {
        return new Intent().putExtra("titleContent", "Novità").putExtra("bodyContent", "Apri per leggere").putExtra("actionUrl", link);
    }

    /** Taps the notification: the app, already running, gets its intent. */
    private Intent tocca(Notification notifica) {
        // The pending intent's saved intent is delivered to the running home activity as a new
        // intent. The home activity is expected to start the screen for the linked item.
        Intent intent = shadowOf(notifica.contentIntent).getSavedIntent();
        Host.controller(main).newIntent(intent);
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * news/102, paperwork/203 and building/3 each open their own screen with the matching item as
     * a parcelable extra. The building id is an int; the other two are strings.
     */
    @Test
    public void unMessaggioDiDatiApreLaNotiziaLaPraticaOLaStruttura() {
        Notification notifica = ricevi(BariSocial_FCM_Service.class, dati("news/102"));
        assertEquals("Novità", notifica.extras.getString(Notification.EXTRA_TITLE));
        Intent notizia = tocca(notifica);
        assertEquals(NotizieScrollingActivity.class.getName(), notizia.getComponent().getClassName());
        assertEquals("102", ((Notizia) notizia.getParcelableExtra("notizia")).getIdNotizie());

        Intent pratica = tocca(ricevi(BariSocial_FCM_Service.class, dati("paperwork/203")));
        assertEquals("203", ((Pratica) pratica.getParcelableExtra("pratica")).getIdPratiche());
        Intent struttura = tocca(ricevi(BariSocial_FCM_Service.class, dati("building/3")));
        assertEquals(3, ((Struttura) struttura.getParcelableExtra("struttura")).getId());
    }

    /**
     * An id found in no list still starts the news screen, and creating that screen shows the
     * deep-link warning dialog.
     */
    @Test
    public void unIdCheLAppNonHaMostraLAvviso() {
        Intent notizia = tocca(ricevi(BariSocial_FCM_Service.class, dati("news/999")));
        Robolectric.buildActivity(NotizieScrollingActivity.class, notizia).setup();
        android.support.v7.app.AlertDialog avviso = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.deeplinkAlertMessage), ((TextView) avviso.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * MyFirebaseMessagingService reads the title and text under the RemoteMessage keys. Its
     * pending intent starts the detail directly, without the home activity in between.
     */
    @Test
    public void unaNotificaApreDirettamenteIlDettaglio() {
        Intent messaggio = new Intent().putExtra(RemoteMessage.TITOLO, "Nuova pratica").putExtra(RemoteMessage.TESTO, "Assegno di maternità")
                .putExtra("actionUrl", "paperwork/203");
        Notification notifica = ricevi(MyFirebaseMessagingService.class, messaggio);
        assertNotNull(notifica.getSmallIcon());
        Intent dettaglio = shadowOf(notifica.contentIntent).getSavedIntent();
        DettaglioPraticaActivity pratica = Robolectric.buildActivity(DettaglioPraticaActivity.class, dettaglio).setup().get();
        // The title shown comes from the app's paperwork data for 203, not from the message text.
        assertEquals("Assegno di maternita'", ((TextView) pratica.findViewById(R.id.textViewTitoloPratica)).getText().toString());

        // A second message of the same kind, before the first is tapped, opens its own item.
        messaggio.putExtra("actionUrl", "paperwork/201");
        Intent seconda = shadowOf(ricevi(MyFirebaseMessagingService.class, messaggio).contentIntent).getSavedIntent();
        assertEquals("201", ((Pratica) seconda.getParcelableExtra("pratica")).getIdPratiche());
    }
}
