/*
 * Turns each incoming Firebase message into a system notification that opens MainActivity. The
 * data payload's "actionUrl" is split into a section and a numeric id, which are mapped to a type
 * code and passed with the title and body in the activity's extras. Messages without
 * "titleContent" show nothing. Every message is posted under the same notification id, so a new
 * one replaces the previous, while a per-instance counter feeds the badge number; on Android O and
 * later the channel is registered before posting.
 */
package it.mivatra.welfarebari.servizi;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import it.mivatra.welfarebari.MainActivity;
import it.mivatra.welfarebari.R;
import it.mivatra.welfarebari.utils.Funzioni;

import java.util.Map;

import org.json.JSONObject;

public class BariSocial_FCM_Service extends FirebaseMessagingService {
    /**
     * Extras key for the "picture" value copied from the data payload.
     */
    public static final String FCM_PARAM = "picture";
    private static final String CHANNEL_NAME = "FCM";
    private static final String CHANNEL_DESC = "Firebase Cloud Messaging";
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Grows by one for each shown notification while this service instance lives; it is not
     * persisted, so a new instance starts again from zero.
     */
    private int numMessages = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Map<String, String> data = remoteMessage.getData();

        Log.i("FROM",remoteMessage.getFrom());

        sendNotification(notification,remoteMessage);
    }

    private void sendNotification(RemoteMessage.Notification notification, RemoteMessage remoteMessage) {

        Bundle bundle = new Bundle();
        bundle.putString(FCM_PARAM, remoteMessage.getData().get("picture"));
        Map<String, String> data = remoteMessage.getData();
        JSONObject json = new JSONObject(data);

        //parsing JSON
        int type = -1;
        int idNotifica = -1;
        String tipo = data.get("type");//ex: news
        String menuAction = data.get("actionUrl");//ex: news/1
        // A missing "actionUrl" becomes empty, so split yields one empty element, the routing
        // below is skipped and both codes stay -1.
        if (menuAction == null) menuAction = "";
        String[] parts = menuAction.split("/");


        try {

            // Routing needs exactly one slash with text on both sides. Example: "news/12" gives
            // type 1 and id 12; "building/7" gives 3 and 7; "events/4" keeps type -1 but sets id
            // 4; "news/1/2" fails the length test.
            if ((menuAction != null & menuAction.length() > 0) && (parts != null && parts.length == 2 && parts[0] != null && parts[0].length() > 0 && parts[1] != null && parts[1].length() > 0)) {
                String[] dati = menuAction.split("/");
                if (dati[0].equals("news")) {
                    type = 1;
                } else if (dati[0].equals("paperwork")) {
                    type = 2;
                } else if (dati[0].equals("building")) {
                    type = 3;
                }
                // A non-numeric id such as "news/abc" throws here, and the catch resets both codes
                // to -1 even though the type was already set.
                idNotifica = Integer.parseInt(dati[1]);

            }
        } catch (Exception e) {
            Log.e("Parse Message error", e.toString());
            type = -1;
            idNotifica = -1;
        }

        // Title and body shown to the user come from these data keys, not from the notification
        // part of the message.
        String titolo = data.get("titleContent");
        String testo = data.get("bodyContent");

        // Without a title no notification is built and the message is dropped.
        if (titolo != null && titolo.length() > 0) {

            bundle.putInt("typePush", type);
            bundle.putInt("idPush", idNotifica);
            bundle.putString("titoloAlert", titolo);
            bundle.putString("messaggioAlert", testo);

            Intent intent;
            // With the single-top flag, an instance of MainActivity already on top receives these
            // extras through onNewIntent instead of being recreated.
            if (Funzioni.isAppRunning(this, "it.mivatra.welfarebari")) {
                intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtras(bundle);

            } else {
                intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtras(bundle);
            }

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
            // extras, so tapping any still-visible notification delivers the latest message's
            // bundle.
            PendingIntent resultIntent = PendingIntent.getActivity(this,
                    0 /* Request code */, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);


            int myicon;
            // Below Nougat a different small-icon drawable is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                myicon = R.drawable.icon_nofitication;
            } else {
                myicon = R.drawable.icon_fiore;
            }

            // The builder and the channel below must share this id, because from Android O a
            // notification whose channel does not exist is not shown.
            String idCanale = "defaultBS";

            // Sound, lights and priority set on the builder apply before Android O; from O onward
            // the channel's settings govern them.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, idCanale)
                    .setContentTitle(titolo)
                    .setContentText(testo)
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(resultIntent)
                    .setLights(Color.YELLOW, 1000, 300)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setNumber(++numMessages)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setSmallIcon(myicon);


            //Codice di creazione Canale
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Creating a channel that already exists keeps the user's settings for it, so
            // repeating this for every message does not reset them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                int importance = NotificationManager.IMPORTANCE_DEFAULT;

                //imposto Canale
                NotificationChannel notificationChannel = new NotificationChannel(idCanale, CHANNEL_NAME, importance);
                notificationChannel.setDescription(CHANNEL_DESC);
                notificationChannel.setShowBadge(true);
                notificationChannel.canShowBadge();
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.YELLOW);
                notificationChannel.enableVibration(true);
                // Values alternate between off and on durations in milliseconds, starting with a
                // 100 ms pause.
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});

                //inserisco canale nel sistema
                notificationManager.createNotificationChannel(notificationChannel);

            }
            // The fixed id 0 makes each message replace the previous one in the notification
            // shade.
            notificationManager.notify(0, notificationBuilder.build());
        }
    }
}
