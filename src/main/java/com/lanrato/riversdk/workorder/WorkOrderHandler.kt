package com.lanrato.riversdk.workorder

import com.lanrato.riversdk.core.log.beans.InitRequestResult
import org.json.JSONObject

/**
 * Reads the work-order upload request that the support page sends ({"uploadRelateId",
 * "uploadId", "token"}).
 */
object WorkOrderHandler {
    @JvmStatic
    fun handleCreateUploadWorkOrder(params: JSONObject): InitRequestResult =
        InitRequestResult(
            params.optString("uploadRelateId"),
            params.optString("uploadId"),
            params.optString("token")
        )
}
