/*
 * Google Play version of the rating chain. The store handler opens the Play details page for the
 * package. The in-app handler suspends in a main-scope coroutine while requestReview gets a
 * ReviewInfo and launches the review flow. It then judges from the isNoOp value in the
 * ReviewInfo's text whether a dialog will show. A shown dialog finishes the chain. Otherwise the
 * chain forwards, so with APP_RATE_WITH_STORE_RATE the store page opens next. Each result is
 * tracked as success or fail.
 */
package com.lanrato.riversdk.core.score.rate

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.score.rate.BaseMultipleRateProcessor.RateHandler
import com.lanrato.riversdk.event.EventData
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import java.util.regex.Pattern
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Google Play 评分处理器：应用内评分 + 跳转商店评分
 */
class GooglePlayRateProcessor(private val eventData: EventData?) : BaseMultipleRateProcessor() {

    override fun createInAppHandler(): RateHandler {
        return InAppRateHandler(eventData)
    }

    override fun createStoreHandler(): RateHandler {
        return StoreRateHandler()
    }

    class StoreRateHandler : RateHandler {
        /**
         * Never calls the chain. This ends the chain, which is fine because the store handler is
         * always last in the lists openRate builds.
         */
        override fun handle(activity: Activity, packageName: String, chain: RateHandler.Chain) {
            try {
                val rateIntent = Intent(Intent.ACTION_VIEW)
                rateIntent.data = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                activity.startActivity(rateIntent)
            } catch (e: Exception) {
                LogHelper.e(TAG2, "RateInStore,error:${e.message}")
            }
        }
    }

    class InAppRateHandler(private val eventData: EventData?):RateHandler{

      private suspend fun rateInApp(activity: Activity): Boolean {
      // The coroutine stays suspended until the callback calls onSuccess or onFail. The exception,
      // task-failure and parse paths below each call one of them.
      return suspendCoroutine {
        requestReview(
          activity,
          ContinuationRateCallback(it)
        )
      }
    }

    private fun requestReview(activity: Activity, rateInAppResult: RateInAppCallback?) {
        try {
            val manager = ReviewManagerFactory.create(activity)
            val request = manager.requestReviewFlow()
            request.addOnCompleteListener { task ->
                onReviewFlowComplete(manager,activity,this,rateInAppResult,task)
            }
        } catch (e: Exception) {
            LogHelper.e(TAG2, "requestReviewFlow exception", e)
            // The review cannot start: resume the waiting chain so the store page opens.
            rateInAppResult?.onFail()
        }
    }

      /** 通过 ReviewInfo 中的 isNoOp 判断评分弹窗是否会展示 */
      private fun parseReviewResult(reviewInfo: ReviewInfo, rateInAppResult: RateInAppCallback?) {
          // Reads the flag from ReviewInfo.toString(). For example, text containing isNoOp=false
          // resumes with true, while isNoOp=true or no match at all resumes with false.
          val pattern = Pattern.compile("isNoOp=(\\w+)")
          val matcher = pattern.matcher(reviewInfo.toString())
          if (matcher.find()) {
              val isNoOp = matcher.group(1)
              if ("false" == isNoOp) {
                  rateInAppResult?.onSuccess()
              } else {
                  rateInAppResult?.onFail()
              }
              LogHelper.d(TAG2,"matchPopupResult isNoOp:$isNoOp")
              return
          }
          rateInAppResult?.onFail()
          LogHelper.d(TAG2,"matchPopupResult 未找到 isNoOp 的值")
      }

      private fun onReviewFlowComplete(manager: ReviewManager, activity: Activity, it: InAppRateHandler, rateInAppResult: RateInAppCallback?, task: Task<ReviewInfo>) {
          if (task.isSuccessful) {
              val reviewInfo = task.result
              // The result is parsed right after the launch, before the flow completes, so the
              // chain moves on without waiting for the user to close the dialog.
              val flow = manager.launchReviewFlow(activity, reviewInfo)
              it.parseReviewResult(reviewInfo,rateInAppResult)
              flow.addOnCompleteListener { _ ->
                  rateInAppResult?.onFinish()
              }
          } else {
              LogHelper.e(TAG2, "Error opening Google Play App Rating, error:${task.exception?.message?:""}")
              rateInAppResult?.onFail()
          }
      }

      override fun handle(activity: Activity, packageName: String, chain: RateHandler.Chain) {
        MainScope().launch {
          try {
            rateInApp(activity).also {
              if (it){
                // Finishing empties the shared handler list, so a store handler that follows this
                // one never runs.
                chain.finish()
              }else{
                chain.forward()
              }
              BaseMultipleRateProcessor.trackEvent(eventData, if (it) "success" else "fail")
            }
          }catch (e:Exception){
            LogHelper.e(TAG2, "rateInApp exception",e)
          }
        }
      }

    }

  companion object {
    const val TAG2 = "GooglePlayRateHandler"
  }
  interface RateInAppCallback{
    fun onSuccess()
    fun onFail()
    fun onFinish()
  }
}
