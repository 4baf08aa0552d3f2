/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served here):
 * only what the SDK calls. Nothing is fetched and the SDK sets no in-app defaults, so every key
 * is unknown and getString answers "", as in Firebase.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        return "";
    }
}
