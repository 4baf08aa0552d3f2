/*
 * Fetches the Firebase id and, when the fetch callback fires, schedules a new instance of this
 * task with the same context and API.
 */
package com.lanrato.riversdk.init

import android.content.Context
import com.lanrato.riversdk.firebase.FirebaseIdFetcher
import com.lanrato.riversdk.global.GlobalSDKApi
import com.lanrato.riversdk.scheduler.TaskScheduler

class FirebaseIdInitTask(context: Context, sdkApi: GlobalSDKApi) : BaseInitTask(
    TASK_NAME, context, sdkApi
) {
    override fun execute() {
        // the callback queues a fresh copy of this task
        FirebaseIdFetcher.fetchId(context) {
            // Each callback builds its own task chain, so the follow-up task runs apart from the
            // chain that ran this one.
            TaskScheduler.getInstance().newTaskChain().add(
                FirebaseIdInitTask(
                    context, sdkApi
                )
            ).start()
        }
    }

    companion object {
        const val TASK_NAME = "FirebaseIdTask"
    }
}
