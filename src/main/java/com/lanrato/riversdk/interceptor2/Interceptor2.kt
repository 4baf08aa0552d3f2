/*
 * Contract for checking a list of triggers for an event and reporting the outcome through an
 * InterruptListener.
 */
package com.lanrato.riversdk.interceptor2

import android.content.Context
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.trigger.InterruptListener

interface Interceptor2 {
    fun intercept(context: Context?, eventName: String, eventValue: String, triggerList: List<Trigger>?, stageExtData: Any?, callback: InterruptListener?)
}
