package it.mivatra.welfarebari.servizi;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import it.mivatra.welfarebari.DettaglioPraticaActivity;
import it.mivatra.welfarebari.NotizieScrollingActivity;
import it.mivatra.welfarebari.R;
import it.mivatra.welfarebari.ScrollingActivityStruttura;
import it.mivatra.welfarebari.utils.Variabili;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Turns each incoming push message into a system notification, optionally opening a news,
 * paperwork or building screen named by the "actionUrl" data field.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String CHANNEL_ID = "BariSocialFCM";
    private static final String CHANNEL_NAME = "FCM";
    private static final String CHANNEL_DESC = "Firebase Cloud Messaging";


    public static final String FCM_PARAM = "picture";


    /**
     * The number of messages to show in the notification access without opening the app
     * */
    private int numMessages = 0;


    /**
     * Written on every message but not read by the code here.
     */
    private boolean isAppRunningControl;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // getNotification() is null for data-only messages, and sendNotification dereferences it,
        // so such messages throw.
        sendNotification(remoteMessage.getNotification(), remoteMessage); // manda la notifica alla UI
    }

    private void sendNotification(RemoteMessage.Notification notification, RemoteMessage remoteMessage) {

        // controlla se il processo dell'app e in esecuzione
        isAppRunningControl = isAppRunning(this, "it.mivatra.welfarebari");

        //controllare se esiste un deeplink dentro dati che mi ha mandato
        Map<String, String> data = remoteMessage.getData();
        JSONObject objData = new JSONObject(data);
        String tipo = data.get("type");
        String url = data.get("actionUrl");
        // A missing "actionUrl" becomes empty, which leaves identificativoArray at 0 and gives a
        // notification with no target.
        if (url == null){
            url = "";
        }
        String[] parts = url.split("/");

        Integer identificativoArray = 0;
        Integer idElemento = -1;
try {
    // Only the form "category/id" with both parts non-empty is accepted, e.g. "news/42" gives
    // identificativoArray 1 and idElemento 42; "news/42/x" is ignored.
    if (url != null & url.length() > 0 && parts != null && parts.length == 2 && parts[0] != null && parts[0].length() > 0 && parts[1] != null && parts[1].length() > 0) {
        String[] dettaliUrlDeeplink = url.split("/");

        if(dettaliUrlDeeplink[0].equals("news")){
            identificativoArray = 1;
        }
        else if(dettaliUrlDeeplink[0].equals("paperwork")){
            identificativoArray = 2;
        }
        else if(dettaliUrlDeeplink[0].equals("building")){
            identificativoArray = 3;
        }
        // A non-numeric id such as "news/abc" throws here, and the catch sets both values to -1 so
        // no deep link is built.
        idElemento = Integer.parseInt(dettaliUrlDeeplink[1]);

    }
}catch (Exception e){
    Log.e("Parse Message error", e.toString());
    // -1 matches no switch case in createIntentForNotification, which then returns null.
    identificativoArray = -1;
    idElemento = -1;
}

        // get pending intent
        Intent deeplink = createIntentForNotification(this, identificativoArray, idElemento, remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        Intent intent;

        if(deeplink == null) {
            // With no deep link an empty Intent is used, so tapping the notification only
            // dismisses it.
            intent = new Intent();
        }

        else{
            intent = deeplink;
        }


        // Request code 0 and notification id 0 are shared by every message, so each new
        // notification replaces the previous one, and FLAG_UPDATE_CURRENT gives its pending intent
        // the new message's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getBody())
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent)
                .setContentInfo("Hello")
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setNumber(++numMessages)
                .setSmallIcon(R.drawable.icon_nofitication);


        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O on, a notification is only shown if its channel exists; creating an
        // existing channel again leaves its settings as first created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create a channel with a name and importance
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(CHANNEL_DESC);
            notificationChannel.setShowBadge(true);
            notificationChannel.canShowBadge();
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});

            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationManager.notify(0, notificationBuilder.build()); // 0 is the notification id
    }

    /**
     * Returns null for an unknown category or on any exception; when the target object is not
     * found the activity is still opened, with an empty string in place of the object and the
     * error alert text.
     */
    public static Intent createIntentForNotification(Context context, Integer identificativoArray, Integer idElemento, String titoloAlertRicevuto, String messaggioAlertRicevuto){
        // inizializzo l'intent da utilizzare in uscita
        try {

            Intent deepLinks = null;

            // Scomponi URL in base al tipico $id0/$id1 dove $id0 indica la categoria espressa in base a quanto sotto indicato in base all'array da cui cercare l'oggetto globale
            // 1 - NEWS       : Indica che l'oggetto si trova nell'array notizie
            // 2 - PRATICHE   : Indica che l'oggetto si trova nell'array pratiche
            // 3 - STRUTTURE  : Indica che l'oggetto si trova nell'array strutture
            // $id1 indica la chiave primary dell'oggetto da individuare nelle liste globali
            switch (identificativoArray){

                case 1:
                    // oggetto da cercare nell'array global notizie
                    // prepara l'intent alla lista news nel caso in cui la notizia non esiste
                    Intent news = new Intent(context, NotizieScrollingActivity.class);

                    // ciclo per identificare l'oggetto
                    Boolean oggettoTrovato = false;
                    // Lookup uses the in-memory lists filled by the services, so an item not yet
                    // loaded is reported as not found.
                    for(int i=0; i<Variabili.notizie.size(); i++){
                        if(Variabili.notizie.get(i).getIdNotizie().equals(idElemento.toString())){
                            news.putExtra("notizia", Variabili.notizie.get(i));
                            // Setting i to the size ends the loop after the first match.
                            i = Variabili.notizie.size();
                            oggettoTrovato = true;
                        }
                    }

                    // se la notizia non viene trovato ritorna il path della lista con la notizia null, cos' da far apparire la lista con un messaggio di errore alla deeplink
                    if(!oggettoTrovato){
                        news.putExtra("notizia", "");
                        messaggioAlertRicevuto = context.getString(R.string.deeplinkAlertMessage);
                    }

                    // prepara il deeplink da inviare alle Activity
                    deepLinks = news;
                    break;

                case 2:
                    // l'oggetto da individuare fa parte delle pratiche

                    // preparo l'intent alla activity della pratica specifica
                    Intent pratica = new Intent(context, DettaglioPraticaActivity.class);

                    // ciclo per trovare l'oggetto
                    oggettoTrovato = false;
                    for(int i=0; i<Variabili.pratiche.size(); i++){
                        if(Variabili.pratiche.get(i).getIdPratiche().equals(idElemento.toString())){
                            pratica.putExtra("pratica", Variabili.pratiche.get(i));
                            i = Variabili.pratiche.size();
                            oggettoTrovato = true;
                        }
                    }

                    // se la pratica non viene trovato ritorna il path della anagrafica con la pratica null, cos' da far apparire la anagrafica con un messaggio di errore deeplink
                    if(!oggettoTrovato){
                        pratica.putExtra("pratica", "");
                        messaggioAlertRicevuto = context.getString(R.string.deeplinkAlertMessage);
                    }

                    // assegno il deeplink in caso di pratiche
                    deepLinks = pratica;
                    break;

                case 3:
                    // l'oggetto da individuare è contenuto nella stutture

                    // preparo l'intent alla activity della struttura da individuare
                    Intent struttura = new Intent(context, ScrollingActivityStruttura.class);

                    // ciclo per trovare l'oggetto
                    oggettoTrovato = false;
                    for(int i=0; i<Variabili.strutture.size(); i++){
                        // The news and paperwork cases compare ids as strings, but this one
                        // compares with ==, which depends on the type getId() returns.
                        if(Variabili.strutture.get(i).getId() == idElemento){
                            struttura.putExtra("struttura", Variabili.strutture.get(i));
                            i = Variabili.strutture.size();
                            oggettoTrovato = true;
                        }
                    }

                    // se la struttura non viene trovata ritorna il path della mappa con la struttura null, cos' da far apparire la mappa con un messaggio di errore al estremita la deeplink
                    if(!oggettoTrovato){
                        struttura.putExtra("struttura", "");
                        messaggioAlertRicevuto = context.getString(R.string.deeplinkAlertMessage);
                    }

                    // assegno il deeplink in caso di strutture
                    deepLinks = struttura;
                    break;
            }

            // ritorna il deeplink identificato se esiste
            if(deepLinks != null){
                // The alert title and text are passed to every target activity, which shows them
                // on opening.
                deepLinks.putExtra("titoloAlert", titoloAlertRicevuto);
                deepLinks.putExtra("messaggioAlert", messaggioAlertRicevuto);
                return deepLinks;

            } else
                return null;
        } catch(Exception errore){
            return null;
        }
    }

    /**
     * Matches process names exactly, so a process with a suffix such as "pkg:remote" does not
     * count.
     */
    public static boolean isAppRunning(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = manager.getRunningAppProcesses();
        if (procInfos != null)
        {
            for (ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                if (processInfo.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
