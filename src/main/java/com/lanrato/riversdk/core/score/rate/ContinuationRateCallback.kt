/*
 * Connects the in-app review callbacks to a suspended coroutine: success resumes it with true,
 * failure resumes it with false, and finish only logs.
 */
package com.lanrato.riversdk.core.score.rate

import com.lanrato.riversdk.common.log.LogHelper
import kotlin.coroutines.Continuation

class ContinuationRateCallback(private val continuation: Continuation<Boolean>) :
  GooglePlayRateProcessor.RateInAppCallback {
  override fun onSuccess() {
    continuation.resumeWith(Result.success(true))
    LogHelper.d(GooglePlayRateProcessor.TAG2, "rateInApp onSuccess")
  }

  override fun onFail() {
    LogHelper.d(GooglePlayRateProcessor.TAG2, "rateInApp onFail")
    continuation.resumeWith(Result.success(false))
  }

  /**
   * Does not resume, because onSuccess or onFail has already resumed the continuation before this
   * is called.
   */
  override fun onFinish() {
    LogHelper.d(GooglePlayRateProcessor.TAG2, "rateInApp onFinish")
  }

}
