/*
 * Runs a short age check: show() opens an age-range dialog, and the chosen radio button decides
 * whether the caller's callback accepts at once, goes through a parental-consent dialog, or ends
 * with an under-age notice that rejects. Each selection is tracked as a custom_age_classification
 * event. The parental dialog tracks a second event for its own answer.
 */
package com.lanrato.riversdk.global.privacy

import android.app.Activity
import com.lanrato.riversdk.age.AgeVerificationCallback
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.dialog.DialogHelper
import com.lanrato.riversdk.TimeUtils2
import java.util.HashMap

class AgeClassificationDialog(
    private val activity: Activity,
    private val callback: AgeVerificationCallback
) {

    /**
     * Branch conditions are resource ids looked up by name and checked in order. The matching
     * branch opens its follow-up dialog or calls the callback first, and its label then becomes
     * the tracked event. An id that matches none of the three is tracked as adult_age.
     */
    private fun showAgeSelection(activity: Activity) {// 初始页面 选择年龄区间
        DialogHelper.showAgeSelectionDialog(activity) { group ->
            val event = when (group.checkedRadioButtonId) {
                ResourceUtils.getResourceId(activity, "rb_under_age") -> {
                    showUnderAgeNotice(activity, callback)
                    "under_required_age"
                }

                ResourceUtils.getResourceId(activity, "rb_between_age") -> {
                    showParentAgreementDialog(activity, callback)
                    "need_parent_agreement_age"
                }

                ResourceUtils.getResourceId(activity, "rb_above_age") -> {
                    callback.onAgeAccepted()
                    "adult_age"
                }

                else -> "adult_age"
            }

            RiverDataMonitor.getInstance()
                .trackEvent("custom_age_classification", event, HashMap<String, Any>(0))
        }
    }

    /**
     * Rejection happens only when the user confirms the notice.
     */
    private fun showUnderAgeNotice(activity: Activity, callback: AgeVerificationCallback) { // 未达到年龄
        DialogHelper.showUnderAgeTipDialog(activity, object : DialogHelper.ConfirmListener {
            override fun onConfirm() {
                callback.onAgeRejected()
            }
        })
    }

    /**
     * Nothing is shown or tracked when the activity is no longer alive, and the callback then
     * receives no call from this class.
     */
    fun show() {
        if (TimeUtils2.isActivityAlive(activity)) {
            RiverDataMonitor.getInstance().trackUIShow(this)
            showAgeSelection(activity)
        }
    }

    private fun showParentAgreementDialog( // 家长同意提示
        activity: Activity,
        callback: AgeVerificationCallback
    ) {
        // Confirm tracks with_parent_agreement and then accepts; cancel tracks
        // without_parent_agreement and then rejects. The event is always sent before the callback
        // runs.
        DialogHelper.showParentConfirmDialog(
            activity,
            object : DialogHelper.ConfirmListener {
                override fun onConfirm() {
                    // 埋点
                    RiverDataMonitor.getInstance().trackEvent(
                        "custom_age_classification", "with_parent_agreement", HashMap<String, Any>(0)
                    )
                    callback.onAgeAccepted()
                }
            },
            object : DialogHelper.CancelListener {
                override fun onCancel() {
                    // 埋点
                    RiverDataMonitor.getInstance().trackEvent(
                        "custom_age_classification", "without_parent_agreement", HashMap<String, Any>(0)
                    )
                    callback.onAgeRejected()
                }
            })
    }
}
