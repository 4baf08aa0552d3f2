package com.lanrato.riversdk.firebase

import android.content.Context
import com.google.android.gms.tasks.Task
import com.lanrato.riversdk.common.log.LogHelper

/**
 * Reads the Firebase installation ID through the Firebase installations library when the app
 * ships it (looked up by name: it is not served from Maven Central and not part of this build);
 * without it the listener gets [CODE_UNAVAILABLE].
 */
object FirebaseIdFetcher {
    const val CODE_UNAVAILABLE = -1
    const val CODE_NO_CONTEXT = -2
    const val CODE_FAILED = -3
    private const val TAG = "FirebaseIdFetcher"
    private const val INSTALLATIONS_CLASS = "com.google.firebase.installations.FirebaseInstallations"

    /**
     * Reads the ID at start-up; [retry] runs only when the lookup failed in a way a later try can
     * overcome (not when Firebase is missing), so a caller that queues a new try on it ends.
     */
    fun fetchId(context: Context, retry: () -> Unit) {
        fetchInstanceId(context, object : FirebaseIdListener<String?> {
            override fun onFailed(code: Int, msg: String) {
                LogHelper.w(TAG, "firebase id failed ($code): $msg")
                if (code == CODE_FAILED) retry()
            }

            override fun onSuccess(id: String?) {
                LogHelper.i(TAG, "firebase id read")
            }
        })
    }

    fun fetchInstanceId(context: Context?, listener: FirebaseIdListener<String?>) {
        if (context == null) {
            listener.onFailed(CODE_NO_CONTEXT, "no context")
            return
        }
        val installations = try {
            Class.forName(INSTALLATIONS_CLASS)
        } catch (e: ClassNotFoundException) {
            listener.onFailed(CODE_UNAVAILABLE, "Firebase installations not in this build")
            return
        }
        try {
            val instance = installations.getMethod("getInstance").invoke(null)
            @Suppress("UNCHECKED_CAST")
            val task = installations.getMethod("getId").invoke(instance) as Task<String>
            task.addOnCompleteListener { done ->
                if (done.isSuccessful) listener.onSuccess(done.result)
                else listener.onFailed(CODE_FAILED, done.exception?.message ?: "Firebase id failed")
            }
        } catch (e: Exception) {
            listener.onFailed(CODE_FAILED, e.toString())
        }
    }
}
