/*
 * Turns the JSON response of an upload into ResultCallback2 calls: a transport error becomes code
 * 10001, a "result" of 1 becomes success with "msg", and anything else, including a null body,
 * becomes error code 0.
 */
package com.lanrato.riversdk.datastore

import com.lanrato.riversdk.callback.ResponseCallback
import com.lanrato.riversdk.callback.ResultCallback2
import org.json.JSONObject

class OfflineDatumCallback(private val callback: ResultCallback2<String>) : ResponseCallback<JSONObject> {
    override fun callbackError(error: String) {
        callback.onError(10001, error)
    }

    override fun callbackSuccess(result: JSONObject?) {
        val code = result?.optInt("result")
        val msg = result?.optString("msg")
        if (code == 1) {
            callback.onSuccess(1, msg)
        } else {
            callback.onError(0, msg)
        }
    }
}
