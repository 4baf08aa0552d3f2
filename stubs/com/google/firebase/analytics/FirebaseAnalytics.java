package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Firebase Analytics (not served here): getInstance and logEvent, which records the
 * event name and its parameters and sends nothing.
 */
public final class FirebaseAnalytics {

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private final List<String> logged = Collections.synchronizedList(new ArrayList<String>());

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        logged.add(name + " " + (params == null ? "{}" : params.toString()));
    }

    /** What was logged, oldest first. */
    public List<String> getLogged() {
        synchronized (logged) {
            return new ArrayList<>(logged);
        }
    }
}
