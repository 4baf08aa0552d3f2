package com.lanrato.riversdk.firebase

import android.content.Context
import com.google.android.gms.tasks.Task

/**
 * Reads the Firebase installation ID through the Firebase installations library when the app
 * ships it (looked up by name: it is not served from Maven Central and not part of this build);
 * without it the listener gets [CODE_UNAVAILABLE].
 */
object FirebaseIdFetcher {
    const val CODE_UNAVAILABLE = -1
    const val CODE_NO_CONTEXT = -2
    const val CODE_FAILED = -3
    private const val INSTALLATIONS_CLASS = "com.google.firebase.installations.FirebaseInstallations"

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
