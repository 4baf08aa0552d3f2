/*
 * Runs one or two rating handlers in order as a chain, where each handler decides whether the next
 * one runs. openRate asks the subclass for the in-app handler, the store handler, or both with
 * in-app first, then starts a ChainLink at index 0. Every link shares one handler list and knows
 * only its own position. forward builds the next link and passes it to the current handler, while
 * finish empties the shared list so that any later forward stops. trackEvent reports a handler's
 * result to the data monitor.
 */
package com.lanrato.riversdk.core.score.rate

import android.app.Activity
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.event.EventData

/**
 * describe：
 *
 * 按评分流程依次执行多个评分处理器。
 * 父类提供模板。
 *
 * @see GooglePlayRateProcessor
 */
abstract class BaseMultipleRateProcessor : RateProcessor() {

    override fun openRate(
        activity: Activity,
        packageName: String,
        rateProcess: RateProcessor.RateProcess
    ): Boolean {
      try {
        val rateHandlerList = arrayListOf<RateHandler>()
        when(rateProcess){
          RateProcessor.RateProcess.APP_RATE_WITH_STORE_RATE->{
            rateHandlerList.add(createInAppHandler())
            rateHandlerList.add(createStoreHandler())
          }
          RateProcessor.RateProcess.IN_APP_RATE_ONLY->{
            rateHandlerList.add(createInAppHandler())
          }
          RateProcessor.RateProcess.IN_STORE_RATE_ONLY->{
            rateHandlerList.add(createStoreHandler())
          }
        }
        ChainLink(activity,rateHandlerList,0,packageName).forward()
        // True means only that the first handler was started, because an in-app handler keeps
        // running asynchronously after this returns.
        return true
      }catch (e:Exception){
        LogHelper.e(TAG, "Error opening App Rating, ${e.message}")
      }
        return false
    }

    abstract fun createInAppHandler(): RateHandler
    abstract fun createStoreHandler(): RateHandler

    class ChainLink(
        private val activity: Activity,
        private val handlers: MutableList<RateHandler>,
        private val index: Int,
        private val packageName:String
    ) : RateHandler.Chain {
        override fun forward() {
            // Stops past the last handler, and also after finish has emptied the list, because the
            // size is then 0.
            if (index >= handlers.size)return
            val next = ChainLink(activity, handlers, index + 1,packageName)
            val interceptor = handlers[index]
            interceptor.handle(activity,packageName, next)
        }

        override fun finish() {
            handlers.clear()
        }
    }

    interface RateHandler {
        /**
         * 链式调用：处理完成后通过 chain 进入下一个处理器或中断调用
         */
        fun handle(activity: Activity,packageName:String,chain: Chain)
        interface Chain {
            /**
             * 进入下一个调用器，最后一个相当于finish
             */
            fun forward()

            /**
             * 中断调用
             */
            fun finish()
        }
    }

  companion object {
    const val TAG = "BaseMultipleRateProcessor"
    fun trackEvent(eventData: EventData?,result:String) {
      val eventValues: MutableMap<String, Any> = HashMap()
      eventValues["button"] = "in_app_score"
      // Null event data or null fields are sent as empty strings, so every key is always present.
      eventValues["eventName"] = eventData?.eventName?:""
      eventValues["eventValue"] = (eventData?.eventValue?:"")
      eventValues["tcaActionId"] = (eventData?.tcaActionId?:"")
      eventValues["actionCreateId"] = (eventData?.actionCreateId?:"")
      eventValues["result"] =result
      RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "score_log", eventValues)
    }
  }
}
