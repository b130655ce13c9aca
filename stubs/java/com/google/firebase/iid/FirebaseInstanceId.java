/*
 * Stand-in for Firebase's FirebaseInstanceId (firebase-iid, which no served package holds with
 * FirebaseInstanceIdService, and whose tokens need Google's server): a refresh makes a new random token.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private volatile String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Null until a refresh; the real getToken also starts generating one.
     */
    public String getToken() {
        return token;
    }

    void refresh() {
        token = UUID.randomUUID().toString();
    }
}
