/*
 * Opens a given rating URI with an ACTION_VIEW intent in a new task and limits it to the market
 * app when a package name is given.
 */
package com.lanrato.riversdk.core.score.rate

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.StringUtils

/** describe：默认链接处理器 */
class DefaultRateProcessor : RateProcessor() {
  override fun openRateUri(
    activity: Activity,
    uri: Uri,
    marketPackageName: String
  ): Boolean {
    try {
      val rateIntent = Intent(Intent.ACTION_VIEW)
      rateIntent.data = uri

      // With an empty package name, any app that can handle the URI may open it.
      if (StringUtils.isNotEmpty(marketPackageName)) {
        rateIntent.setPackage(marketPackageName)
      }
      rateIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

      // Any failure, such as no app matching the intent, is logged and reported as false.
      activity.startActivity(rateIntent)
      return true
    } catch (e: Exception) {
      LogHelper.e(TAG, "Error opening default rate, ${e.message}")
    }
    return false
  }
  companion object {
    private const val TAG = "DefaultRateProcessor"
  }
}
