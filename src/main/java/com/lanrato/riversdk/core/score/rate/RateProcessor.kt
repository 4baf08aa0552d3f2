/*
 * Base class for rating processors. openRate and openRateUri return false unless a subclass
 * overrides them, and onActivityResult does nothing by default. RateProcess chooses which handlers
 * BaseMultipleRateProcessor chains and in what order.
 */
package com.lanrato.riversdk.core.score.rate

import android.app.Activity
import android.content.Intent
import android.net.Uri

/** describe：评分处理器 */
abstract class RateProcessor {

  open fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {}

  /** 应用内评分+跳转商店评分 */
  open fun openRate(activity: Activity,packageName: String, rateProcess: RateProcess): Boolean {
    return false
  }

  /** 打开规则path Uri */
  open fun openRateUri(activity: Activity,uri: Uri,marketPackageName:String): Boolean {
    return false
  }

  enum class RateProcess{
    /**  应用内评分+跳转商店评分 */
    APP_RATE_WITH_STORE_RATE,

    /**  只进行应用内评分 */
    IN_APP_RATE_ONLY,

    /**  只进行商店评分 */
    IN_STORE_RATE_ONLY
  }
}
