/*
 * Common base for init tasks. It keeps the context and the SDK API, and passes the name, priority
 * (default 2) and UI-thread flag (default false) on to SDKTask.
 */
package com.lanrato.riversdk.init

import android.content.Context
import com.lanrato.riversdk.global.GlobalSDKApi
import com.lanrato.riversdk.task.SDKTask

abstract class BaseInitTask(
    taskName: String,
    var context: Context,
    var sdkApi: GlobalSDKApi,
    taskPriority: Int = 2,
    runOnUiThread: Boolean = false
) : SDKTask(taskName, taskPriority, runOnUiThread)
