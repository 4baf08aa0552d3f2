/*
 * Uploads an already encrypted offline data string as a signed POST. It reads the game code,
 * product id, hashed Android id and secret key from SDKInformation and signs them with a
 * timestamp. It then enqueues the request on NetRequestManager with up to three retries.
 * OfflineDatumCallback translates the server reply for the caller.
 */
package com.lanrato.riversdk.datastore

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.report.DatastoreReporter
import com.lanrato.riversdk.request.NetRequestManager
import com.lanrato.riversdk.request.NetRequestMessage
import com.lanrato.riversdk.SignUtils2
import com.lanrato.riversdk.TimeUtils2
import com.lanrato.riversdk.domain.DomainUrls
import org.json.JSONObject

class OfflineDatumReporter : DatastoreReporter {
    companion object {
        private const val TAG = "GlobalDatastoreUtils"
    }

    override fun reportOfflineDatum(context: Context?, encryptDatum: String, callback: ResultCallback2<String>) {
        // Only the length of the payload is logged, never its content.
        LogHelper.w(TAG, "reportOfflineDatum encryptDatum:${encryptDatum.length}")
        val timeStamp = TimeUtils2.getTimeStamp()
        val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val androidId = SDKInformation.getInstance().hashedAndroidId
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        // The server must rebuild this exact concatenation order (gameId, androidId, timeStamp,
        // secretKey) to check the signature; the secret key is only signed, never sent.
        val sign = SignUtils2.sign(gameId + androidId + timeStamp + secretKey)

        // The capacity hint matches the six entries put below.
        val bundle = Bundle(6)
        bundle.putString("gameId", gameId)
        bundle.putString("gameCode", gameCode)
        bundle.putString("data", encryptDatum)
        bundle.putString("androidid", androidId)
        bundle.putString("timeStamp", timeStamp)
        bundle.putString("sign", sign)

        val url = DomainUrls.offlineUploadUrl
        val netRequestManager = NetRequestManager.getInstance()
        val netRequestMessage = NetRequestMessage.obtain<JSONObject>()
        netRequestMessage.setContext(context)
        netRequestMessage.setUrl(url)
        netRequestMessage.setRequestEntity(RequestEntity.obtain(bundle))
        netRequestMessage.setRequestMethod(NetRequestMessage.RequestMethod.POST)
        // Transport failures are retried up to three times before OfflineDatumCallback reports
        // error 10001.
        netRequestMessage.setMaxRetryTimes(3)
        netRequestMessage.callback =
            OfflineDatumCallback(callback)
        netRequestManager.enqueue(netRequestMessage)
    }
}
