/*
 * Receives Firebase Cloud Messaging messages and passes each one straight to the base
 * FirebaseMessagingService handling.
 */
package it.mivatra.welfarebari.servizi;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
    }
}
