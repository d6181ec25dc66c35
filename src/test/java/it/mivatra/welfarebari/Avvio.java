/*
 * Walks the app from the launcher to each main screen and to a push notification, in one test.
 * Each step taps a row, picks a menu item or sends a form, runs the started services and idles the
 * looper with Host.esegui, and takes the next activity with Host.segui. Screens that are fragments
 * of main are shot from main itself after esegui. mostra is the shared output step, and every step
 * passes it a numbered name. Native graphics mode lets draw produce real pixels in the saved
 * images.
 */
package it.mivatra.welfarebari;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app from its launcher activity against the backend stand-in, as a user
 * reaches its screens, printing each screen's texts and saving a PNG of it under target/screens.
 * Run it with: mvn test -Dtest=Avvio
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Avvio {

    @Test
    public void avvia() throws Exception {
        // This must come first: it starts Backend and clears the app's static lists and user
        // settings, so the run sees none of an earlier test's data.
        Host.prepara();
        Activity schermata = SplashActivityTest.avvia();
        mostra(schermata, "1-lingue");

        ListView lingue = schermata.findViewById(R.id.listViewLingue);
        // The first language row; the main screen that follows is taken with segui.
        lingue.performItemClick(lingue.getChildAt(0), 0, 0);
        MainActivity main = (MainActivity) Host.segui(schermata);
        // The news arrive from another thread, so this waits until the home list has rows.
        Host.attendi(() -> Host.lista(main, R.id.my_recycler_view).getAdapter().getItemCount() > 0);
        mostra(main, "2-home");

        Host.lista(main, R.id.my_recycler_view).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card).performClick();
        mostra(Host.segui(main), "3-notizia");

        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.menu_pratiche);
        // The menu swaps a fragment inside main; esegui lets its list fill before the shot.
        Host.esegui();
        mostra(main, "4-pratiche");
        // tocca sends real touch events to the row's centre. The category list is then replaced by
        // one under id list, whose row 0 starts the practice detail.
        Host.tocca(Host.lista(main, R.id.listPracticesCategory), 0);
        Host.esegui();
        Host.tocca(Host.lista(main, R.id.list), 0);
        mostra(Host.segui(main), "5-pratica");

        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.menu_strutture);
        Host.esegui();
        Host.tocca(Host.lista(main, R.id.listViewCategoria), 0);
        mostra(main, "6-strutture");
        // Row 1, so the detail shows the second structure.
        Host.tocca(Host.lista(main, R.id.list), 1);
        mostra(Host.segui(main), "7-struttura");

        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.menu_servizi);
        Host.esegui();
        mostra(main, "8-servizi");
        Host.tocca(Host.lista(main, R.id.listServicesCategory), 0);
        ServizioSocialeActivity modulo = (ServizioSocialeActivity) Host.segui(main);
        // The spinner R.id.virtuali gets its adapter only after the form has loaded, so the radio
        // choice waits for it.
        Host.attendi(() -> ((android.widget.Spinner) modulo.findViewById(R.id.virtuali)).getAdapter() != null);
        ((android.widget.RadioGroup) modulo.findViewById(R.id.radiogroup)).check(R.id.radioVirtuale);
        mostra(modulo, "9-servizio");
        org.robolectric.Shadows.shadowOf(modulo).clickMenuItem(R.id.send);
        // Sending starts another activity, which is taken from modulo and not from main.
        Host.esegui();
        mostra(Host.segui(modulo), "10-municipio");

        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.menu_home);
        Host.esegui();
        // Passing true submits the query at once; the results screen is the activity the submit
        // started.
        main.searchView.setQuery("casa", true);
        mostra(Host.segui(main), "11-ricerca");

        // Log in as a user of the stand-in's data, then open the profile.
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.menu_login);
        android.support.v7.app.AlertDialog login = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) login.findViewById(R.id.input_username)).setText("mario");
        ((android.widget.EditText) login.findViewById(R.id.input_password)).setText("mario123");
        // A dialog has its own window, so its decor view is drawn, not the activity's.
        mostra(login.getWindow().getDecorView(), "12-login");
        login.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Host.esegui();
        // The latest toast is the answer to the login attempt.
        System.out.println("   " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.menu_profilo);
        mostra(Host.segui(main), "13-profilo");

        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.menu_aiuto);
        mostra(Host.segui(main), "14-aiuto");

        // A push message, handed in as the push service does; tapping it opens the news.
        android.content.Intent messaggio = new android.content.Intent(com.google.firebase.messaging.FirebaseMessagingService.MESSAGING_EVENT)
                .putExtra(com.google.firebase.messaging.RemoteMessage.FROM, "welfare-bari")
                .putExtra("titleContent", "Piano freddo").putExtra("bodyContent", "Nuovi posti letto").putExtra("actionUrl", "news/103");
        // startCommand delivers the intent to the messaging service, which posts a notification.
        org.robolectric.Robolectric.buildService(it.mivatra.welfarebari.servizi.BariSocial_FCM_Service.class, messaggio).create().startCommand(0, 1);
        android.app.NotificationManager nm = (android.app.NotificationManager) main.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        android.app.Notification notifica = org.robolectric.Shadows.shadowOf(nm).getAllNotifications().get(0);
        System.out.println("== 15-notifica: " + notifica.extras.getString(android.app.Notification.EXTRA_TITLE) + " / " + notifica.extras.getString(android.app.Notification.EXTRA_TEXT));
        // Hands the notification's saved intent to main as a new intent. controller(main) finds
        // main's controller only because segui, which kept it, created main.
        Host.controller(main).newIntent(org.robolectric.Shadows.shadowOf(notifica.contentIntent).getSavedIntent());
        mostra(Host.segui(main), "16-notizia-push");
    }

    static void mostra(Activity activity, String nome) throws Exception {
        System.out.println("== " + nome + ": " + activity.getClass().getSimpleName());
        // The decor view covers the whole window, toolbar included.
        mostra(activity.getWindow().getDecorView(), nome);
    }

    static void mostra(View vista, String nome) throws Exception {
        // Host.testi lists the non-empty texts of visible views in view order and skips hidden
        // subtrees.
        for (String testo : Host.testi(vista)) {
            System.out.println("   " + testo);
        }
        // Each side is raised to at least 1, since Bitmap.createBitmap rejects zero sizes, which a
        // view that was never laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(vista.getWidth(), 1), Math.max(vista.getHeight(), 1), Bitmap.Config.ARGB_8888);
        vista.draw(new Canvas(bitmap));
        File cartella = new File("target/screens");
        // mkdirs does nothing when the folder already exists.
        cartella.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(cartella, nome + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
