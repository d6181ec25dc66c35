package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase Instance ID, which is not served: it gives this installation's push
 * token, made once per run of the app.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId istanza = new FirebaseInstanceId();
    /**
     * New each run and never null, unlike Firebase's stored token.
     */
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return istanza;
    }

    public String getToken() {
        return token;
    }
}
