/*
 * Requests a Play Integrity token entirely by reflection, so the SDK builds and runs without that
 * library. A missing context or a missing factory class fails at once with a negative code.
 * Otherwise the manager, a nonce-bound request and its Task are all built by name. The token or
 * the error then reaches the listener later, from the Task's completion callback.
 */
package com.lanrato.riversdk.integrity

import android.content.Context
import com.google.android.gms.tasks.Task
import com.lanrato.riversdk.firebase.FirebaseIdListener

/**
 * Asks Play Integrity for a token bound to [nonce], through the Play Integrity library when the
 * app ships it (looked up by name: it is not part of this build); without it the listener gets
 * [CODE_UNAVAILABLE].
 */
object IntegrityTokenFetcher {
    const val CODE_UNAVAILABLE = -1
    const val CODE_NO_CONTEXT = -2
    const val CODE_FAILED = -3
    private const val PACKAGE = "com.google.android.play.core.integrity."

    fun requestIntegrityToken(context: Context?, nonce: String, listener: FirebaseIdListener<String?>) {
        if (context == null) {
            listener.onFailed(CODE_NO_CONTEXT, "no context")
            return
        }
        // Only a missing factory class maps to CODE_UNAVAILABLE; any reflection failure after this
        // point reports CODE_FAILED with the exception text.
        val factory = try {
            Class.forName(PACKAGE + "IntegrityManagerFactory")
        } catch (e: ClassNotFoundException) {
            listener.onFailed(CODE_UNAVAILABLE, "Play Integrity not in this build")
            return
        }
        try {
            val manager = factory.getMethod("create", Context::class.java).invoke(null, context)!!
            val requestClass = Class.forName(PACKAGE + "IntegrityTokenRequest")
            var builder = requestClass.getMethod("builder").invoke(null)!!
            builder = builder.javaClass.getMethod("setNonce", String::class.java).invoke(builder, nonce)!!
            val request = builder.javaClass.getMethod("build").invoke(builder)
            @Suppress("UNCHECKED_CAST")
            val task = manager.javaClass.getMethod("requestIntegrityToken", requestClass)
                .invoke(manager, request) as Task<Any>
            task.addOnCompleteListener { done ->
                if (done.isSuccessful) {
                    val response = done.result
                    // The response's token() accessor is also looked up by name, and a null token
                    // is still passed on as a success.
                    listener.onSuccess(response.javaClass.getMethod("token").invoke(response) as String?)
                } else {
                    listener.onFailed(CODE_FAILED, done.exception?.message ?: "integrity token failed")
                }
            }
        } catch (e: Exception) {
            listener.onFailed(CODE_FAILED, e.toString())
        }
    }
}
