package com.jalderio.mus.getui;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.jalderio.mus.getuihelper.GetUIHelper;

/**
 * Obtains the push id (the Firebase Cloud Messaging token) and hands it to GetUIHelper, which
 * sends it to Unity. Firebase Messaging is looked up by reflection, so a build without it still
 * runs: with no push service the answer is an empty id.
 */
public class FcmSdkHelpler {

    private static final String TAG = "FcmSdkHelpler";

    @SuppressWarnings("unchecked")
    public static void Init() {
        Task<String> tokenTask;
        try {
            Class<?> messaging = Class.forName("com.google.firebase.messaging.FirebaseMessaging");
            Object instance = messaging.getMethod("getInstance").invoke(null);
            tokenTask = (Task<String>) messaging.getMethod("getToken").invoke(instance);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.e(TAG, "no push service: " + e);
            GetUIHelper.instance.ReceiveCid("");
            return;
        }
        tokenTask.addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                String token = task.isSuccessful() ? task.getResult() : null;
                if (token == null) {
                    Log.e(TAG, "push id not obtained", task.getException());
                    token = "";
                }
                GetUIHelper.instance.ReceiveCid(token);
            }
        });
    }
}
