/* Stand-in for Firebase Cloud Messaging (not served on Maven Central): the device has no Firebase; messages are handed to the service by its host. */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** This installation's messaging token. */
    public String getToken() {
        return token;
    }
}
