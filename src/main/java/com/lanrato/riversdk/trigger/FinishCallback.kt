/*
 * Reports how an action ended for a trigger; ShowPurchaseMsgAction passes 1 or 0.
 */
package com.lanrato.riversdk.trigger

import com.lanrato.riversdk.action.Action
import com.lanrato.riversdk.core.tca.model.Trigger

interface FinishCallback {
    fun onFinished(code: Int, msg: String, action: Action<*>, trigger: Trigger)
}
