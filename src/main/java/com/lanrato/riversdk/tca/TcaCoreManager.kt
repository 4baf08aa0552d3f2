/*
 * Connects server-configured triggers to locally registered actions over a staged flow. startStage
 * clears that stage's triggers, stores stageData and calls the subclass's startRequest. A reply
 * passed to onServerResponse is checked on a worker thread, fed to the stage's actions, turned
 * into triggers from tca.taList, and then the actions are initialized on the main thread.
 * dispatchEvent later records each event and matches it against those triggers, which yields
 * tasks. Conflicting popups are dropped and green-channel tasks are enqueued at once, while the
 * rest go through the optional interceptor. The trigger map is guarded by its own lock, and the
 * action map is static, so every instance shares it.
 */
package com.lanrato.riversdk.tca

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.action.Action
import com.lanrato.riversdk.action.ActionBase
import com.lanrato.riversdk.eventbus.EventBus
import com.lanrato.riversdk.eventbus.EventListener2
import com.lanrato.riversdk.callback.ResponseCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.tca.exceptions.TaskConflictException
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.core.view.SDKProgressDialog
import com.lanrato.riversdk.event.Event
import com.lanrato.riversdk.interceptor2.Interceptor2
import com.lanrato.riversdk.eventrecord.EventRecordStore
import com.lanrato.riversdk.request.NetRequestUtil
import com.lanrato.riversdk.storage.EventStorage
import com.lanrato.riversdk.task.ExecutedCallback
import com.lanrato.riversdk.task.Task2
import com.lanrato.riversdk.task.TcaTask
import com.lanrato.riversdk.task.TaskExecutor
import com.lanrato.riversdk.trigger.InterruptListener
import com.lanrato.riversdk.trigger.TaskReporter
import com.lanrato.riversdk.GsonProvider
import com.lanrato.riversdk.StringUtils
import com.lanrato.riversdk.TaskExecutor as ThreadHelper
import com.lanrato.riversdk.TimeUtils2
import com.google.gson.reflect.TypeToken
import com.lanrato.riversdk.update.AppScoreAction
import org.json.JSONObject

/**
 * Base class that subclasses complete with a log tag and startRequest. It is passed to
 * TaskExecutor.init in initialize, and its onSucceeded and onFailed callbacks only log.
 */
abstract class TcaCoreManager : ExecutedCallback {

    /**
     * Created in initialize. Until then, dispatchEvent records nothing and registerAction hands
     * actions a null tracker.
     */
    private var eventTracker: EventRecordStore? = null
    /**
     * Non-null from creation until dismissal. showProgressDialogNow only creates one when this is
     * null, so at most one dialog is held.
     */
    private var progressDialog: SDKProgressDialog? = null

    /**
     * Maps an event name to its triggers in registration order. Every access locks on this map,
     * and the lists are changed in place, so readers take a copy under the lock before iterating.
     */
    private val triggersByEvent = HashMap<String, MutableList<Trigger>>()
    /**
     * The last value given to startStage or setStageData. It is saved with every recorded event
     * and passed to the interceptor.
     */
    private var stageData: Any? = null
    /**
     * A one-shot filter of action tags that initActionsInMainThread skips. It is volatile because
     * a subclass may set it on one thread while the main thread reads it.
     */
    @Volatile
    private var excludedActions: Set<String>? = null

    abstract fun getLogTag(): String
    /**
     * Called by startStage after the stage's old triggers are cleared and stageData is stored.
     */
    protected abstract fun <T> startRequest(context: Context?, stage: Int, stageData: T, reportParams: MutableMap<String, String>?)
    /**
     * By default this moves reply handling to a worker thread, because handleServerReturnSuccess
     * parses JSON and calls into every action of the stage.
     */
    protected open fun <T> onServerResponse(context: Context?, stage: Int, response: JSONObject?, stageData: T){
        val action = Runnable {
            this.handleServerReturnSuccess(response, stage, stageData, context)
        }
        ThreadHelper.getInstance().runOnWorkerThread(action)
    }
    /**
     * With the default null, requestServerIntercept enqueues all non-green tasks without asking
     * anyone.
     */
    protected open fun getInterceptor(): Interceptor2? {
        return null
    }

    /**
     * The order matters: old triggers of the same stage are cleared before the new request, so
     * they cannot fire alongside the server's fresh list. Stage 2 also stops TaskExecutor here.
     */
    fun <T> startStage(context: Context?, stage: Int, stageData: T, reportParams: MutableMap<String, String>?) {
        this.clearCurrStageTriggers(stage)
        this.stageData = stageData
        startRequest(context, stage, stageData, reportParams)
    }

    private fun handleServerReturnSuccess(data: JSONObject?, stage: Int, stageData: Any?, context: Context?) {
        LogHelper.i(getLogTag(), "handleServerReturnSucc success, result:" + StringUtils.toDisplayString(data))

        // optInt returns 0 for a missing key, so resultCode is null only when data itself is null.
        // For example, {"result":0} yields 0 and is rejected, and only a result of exactly 1 with
        // a data object passes.
        val resultCode = data?.optInt("result")
        val resultData = data?.optJSONObject("data")

        if (resultCode == null || resultCode != 1 || resultData == null) {
            LogHelper.e(getLogTag(), "Request to server failed or data is null. Result: $data")
            return
        }

        // Actions see the plain data with handle type 0 before any triggers are registered. They
        // see tca data with type 1 afterwards.
        handleData(stage, resultData, stageData)

        val tcaData = resultData.optJSONObject("tca")
        LogHelper.i(getLogTag(), "handleServerReturnSucc success, tcaData:" + StringUtils.toDisplayString(tcaData))

        // Without a tca object, no triggers exist for this stage, because startStage already
        // cleared them. The stage's actions are still initialized below.
        if (tcaData != null) {
            handleTcaData(stage, tcaData, stageData)
        }

        val continuation = Runnable {
            prepareStage(context, stage)
        }

        // When a subclass returns true, it owns the continuation and must run it itself. In that
        // case trackFinishAddServer is not called.
        val handled = handlePriorityAction(context, stage, resultData, stageData, continuation)
        if (!handled) {
            LogHelper.i(getLogTag(), "No prioritized action handled by subclass. Proceeding with standard initialization and event trigger.")
            // prepareStage only posts to the main thread, so action init happens after this method
            // returns.
            continuation.run()
            trackFinishAddServer(stage)
        }
    }

    // Subclasses may take over the stage and run the continuation themselves; returning true skips the default flow.
    protected open fun <T> handlePriorityAction(appContext: Context?, stage: Int, data: JSONObject, stageData: T, continuation: Runnable): Boolean {
        return false
    }

    private fun trackFinishAddServer(stage: Int) {
        // The monitor event is sent only for stage 2 and only on the default path.
        if (stage == 2) {
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "finish_add_server")
        }
    }

    protected fun <T> handleData(stage: Int, data: JSONObject, stageData: T) {
        LogHelper.i(getLogTag(), "handleData curr stage:$stage")
        // actionMap is static, so this reaches actions of the given stage registered through any
        // instance.
        for ((_, action) in actionMap) {
            if (action.getStage() == stage) {
                LogHelper.i(getLogTag(), "handleData action tag:" + action.getTag() + " stage:" + action.getStage())
                action.handle(0, null, data, stageData)
            }
        }
    }
    protected fun prepareStage(context: Context?, stage: Int) {
        val action = Runnable {
            this.initActionsInMainThread(stage, context)
        }
        ThreadHelper.getInstance().runOnMainThread(action)
    }

    /**
     * Runs on the main thread through prepareStage. It initializes each action of the stage whose
     * tag is not excluded. For example, with excludedActions {"a"}, action "a" is only logged and
     * every other action of the stage gets init. Actions of other stages are ignored.
     */
    private fun initActionsInMainThread(stage: Int, context: Context?) {
        val actionsToExclude = excludedActions ?: emptySet<String>()
        LogHelper.i(getLogTag(), "initActionInMainThread curr stage:$stage, excluding actions: $actionsToExclude")
        for (action in actionMap.values) {
            if (action.getStage() == stage && !actionsToExclude.contains(action.getTag())) {
                LogHelper.i(getLogTag(), "initActionInMainThread action tag:" + action.getTag() + " stage:" + action.getStage())
                action.init(context)
            } else if (action.getStage() == stage && actionsToExclude.contains(action.getTag())) {
                LogHelper.i(getLogTag(), "initActionInMainThread skipping already initialized action tag:" + action.getTag() + " stage:" + action.getStage())
            }
        }
        // 执行完毕后重置过滤器
        excludedActions = null
    }

    private fun handleTcaData(stage: Int, tca: JSONObject, stageData: Any?) {
        val triggerListStr = tca.optJSONArray("taList")
        // When taList is absent, optJSONArray gives null, Kotlin's toString turns that into
        // "null", and Gson yields a null list. registerTriggers then returns early, and actions
        // receive handle(1, null, ...).
        val triggerList = GsonProvider.getInstance().fromJson<List<Trigger>>(triggerListStr.toString(), object : TypeToken<List<Trigger?>?>() {}.getType())
        registerTriggers(triggerList, stage)
        for ((_, action) in actionMap) {
            if (action.getStage() == stage) {
                LogHelper.i(getLogTag(), "handleTcaData action tag:" + action.getTag() + " stage:" + action.getStage())
                action.handle(1, triggerList, tca, stageData)
            }
        }
    }

    /**
     * Each trigger's weight is its index in the server list, counting null and invalid entries. So
     * for [valid, invalid, valid] the weights are 0 and 2.
     */
    private fun registerTriggers(allTriggers: List<Trigger?>?, stage: Int) {
        if (allTriggers == null || allTriggers.isEmpty()) return

        val size = allTriggers.size

        for (i in 0 until size) {
            val trigger = allTriggers[i]
            if (trigger == null || !trigger.isValid()) {
                continue
            }
            trigger.setWeight(i)
            trigger.setStage(stage)

            // The lock is taken per trigger, so dispatchEvent can see a partly registered list.
            synchronized(triggersByEvent) {
            var triggerList = triggersByEvent[trigger.getEventName()]
            if (triggerList == null) {
                triggerList = ArrayList<Trigger>()
                triggerList.add(trigger)
                triggersByEvent[trigger.getEventName()] = triggerList
            } else {
                // A trigger equal to one already listed replaces it and moves to the end of the
                // list, so duplicates never accumulate.
                triggerList.remove(trigger)
                triggerList.add(trigger)
            }
            }
        }
    }

    /**
     * Records and matches an event with an empty type and no reporter.
     */
    fun reportEvent(eventName: String, eventValue: String) {
        this.dispatchEvent("", eventName, eventValue, null)
    }

    fun reportEventWithType(eventType: String, eventName: String, eventValue: String) {
        this.dispatchEvent(eventType, eventName, eventValue)
    }

    /**
     * Whenever no task will run, the callback is told directly with the event's type, name and
     * value. Otherwise the callback travels inside each Task2 and is reported per trigger later.
     */
    fun dispatchEvent(eventType: String, eventName: String, eventValue: String, callback: TaskReporter? = null) {
        if (StringUtils.isEmpty(eventName)) {
            if (callback != null) {
                callback.report(eventType, eventName, eventValue)
            }
            return
        }

        // Every non-empty event is recorded, even when no trigger listens for it.
        if (eventTracker != null) {
            eventTracker!!.save(RiverSDKApplicationProxy.getContext(), stageData, eventType, eventName, eventValue)
        }

        // An event name with no trigger list ends here, with only the recording done.
        if (synchronized(triggersByEvent) { triggersByEvent.isEmpty() || !triggersByEvent.containsKey(eventName) }) {
            if (callback != null) {
                callback.report(eventType, eventName, eventValue)
            }
            return
        }

        // The copy lets matching run without holding the lock. Later removals by interception or
        // by non-repeatable green triggers do not disturb this loop.
        val allMatchedTriggers: List<Trigger?> = synchronized(triggersByEvent) { ArrayList(triggersByEvent.get(eventName)!!) }
        val size = allMatchedTriggers.size
        val executedTasks = ArrayList<Task2>(size)
        for (trigger in allMatchedTriggers) {
            if (trigger == null) continue
            val matched = trigger.match(eventType, eventName, eventValue)
            if (!matched) {
                continue
            }
            val action = actionMap.get(trigger.getTcaAction())
            // A matching trigger whose action is missing from actionMap or not activated is only
            // logged and produces no task.
            if (action != null && action.isActivated()) {
                LogHelper.i(getLogTag(), "found trigger[$trigger] action=" + action.getTag() + " is activated！")
                val task = Task2(action, trigger, callback)
                // Only immediate actions get tasks that are not marked pending.
                if(!action.isImmediate()){
                    task.markPending()
                }
                executedTasks.add(task)
            } else {
                LogHelper.w(getLogTag(), "trigger[$trigger] but tca action is inActivated！")
            }
        }

        if (executedTasks.isEmpty()) {
            if (callback != null) {
                callback.report(eventType, eventName, eventValue)
            }
        } else {
            // Interception and enqueueing always continue on the main thread.
            ThreadHelper.getInstance().runOnMainThread {
                this.runInterceptedTasks(eventName, eventValue, executedTasks, callback)
            }
        }
    }

    private fun runInterceptedTasks(eventName: String, eventValue: String, readyExecutedTaskList: ArrayList<Task2>, callback: TaskReporter?) {
        // This passes the application context, so showProgressDialogIfNeeded usually falls back to
        // the current activity.
        val context = RiverSDKApplicationProxy.getContext()
        interceptAndExecuteTasks(context, eventName, eventValue, readyExecutedTaskList, callback)
    }

    /**
     * Splits the surviving tasks by trigger.isGreenChannel. Green tasks run without interception,
     * and the rest go to requestServerIntercept.
     */
    private fun interceptAndExecuteTasks(context: Context?, eventName: String, eventValue: String, allExecutedTaskList: List<Task2>, callback: TaskReporter?) {
        LogHelper.d("TCACoreManagerV2","interceptAndExecuteTask context=$context eventName=$eventName eventValue=$eventValue allExecutedTaskList=$allExecutedTaskList callback=$callback")

        val finalExecutedTasks: List<Task2> = removeExcludedTasks(allExecutedTaskList, callback)

        val greenTaskList = ArrayList<Task2>(finalExecutedTasks.size)
        val interceptTaskList = ArrayList<Task2>(finalExecutedTasks.size)

        // Green-channel tasks bypass the server interception step
        for (readyExecutedTask in finalExecutedTasks)  {
            val trigger = readyExecutedTask.getTrigger()
            val action = readyExecutedTask.getAction()

            if  (trigger.isGreenChannel()) {
                if (!action.isRepeatable()) {
                    // A non-repeatable green trigger is removed from the registry before its task
                    // runs, so the same event cannot fire it again. Non-green triggers are removed
                    // only by the interceptor's reply.
                    synchronized(triggersByEvent) { triggersByEvent.get(trigger.getEventName())!!.remove(trigger) }
                    LogHelper.i(getLogTag(), "interceptAndExecuteTask remove trigger:"+trigger+" because it is not repeatable!")
                }
                greenTaskList.add(readyExecutedTask)
            } else {
                interceptTaskList.add(readyExecutedTask)
            }
        }

        // With no tasks to intercept, finalExecutedTasks holds exactly the green tasks.
        if (interceptTaskList.isEmpty()) {
            LogHelper.i(getLogTag(), "interceptAndExecuteTask interceptTaskList is empty!! execute all tasks directly!")
            TaskExecutor.enqueueTasks(finalExecutedTasks)
            return
        }

        if (greenTaskList.isNotEmpty()) {
            LogHelper.i(getLogTag(), "interceptAndExecuteTask greenTaskList is not empty!! execute green tasks directly! greenTaskList:$greenTaskList")
            TaskExecutor.enqueueTasks(greenTaskList)
        }

        LogHelper.i(getLogTag(), "interceptAndExecuteTask interceptTaskList:" + interceptTaskList)
        requestServerIntercept(context, eventName, eventValue, interceptTaskList, callback)
    }

    // When a rating task and an SDK popup task fire together, the popup tasks are dropped as conflicting.
    private fun removeExcludedTasks(allExecutedTaskList: List<Task2>, callback: TaskReporter?): List<Task2> {
        val hasPopup = allExecutedTaskList.any { (it.getAction() as ActionBase<*>).getActionType() == SdkPopupAction.ACTION_TYPE }
        val hasRating = allExecutedTaskList.any {
            val type = (it.getAction() as ActionBase<*>).getActionType()
            type == AppScoreAction.ACTION_TYPE || type == "popupScore"
        }

        if (!hasRating || !hasPopup) {
            return allExecutedTaskList
        }

        val nonPopupTasks = ArrayList<Task2>()
        for (task in allExecutedTaskList) {
            if ((task.getAction() as ActionBase<*>).getActionType() != SdkPopupAction.ACTION_TYPE) {
                nonPopupTasks.add(task)
            }
        }

        val popupTasks = ArrayList<Task2>()
        for (task in allExecutedTaskList) {
            if ((task.getAction() as ActionBase<*>).getActionType() == SdkPopupAction.ACTION_TYPE) {
                popupTasks.add(task)
            }
        }

        for (popupTask in popupTasks) {
            LogHelper.i(getLogTag(), "removeExcludedTasks remove popup task:" + popupTask)
            if (callback != null) {
                callback.report(popupTask.getTrigger());
            }
            popupTask.getAction().onTaskFailed(popupTask.getTrigger(), TaskConflictException());
        }

        return nonPopupTasks
    }

    private fun requestServerIntercept(context: Context?, eventName: String, eventValue: String, interceptTaskList: List<Task2>, callback: TaskReporter?) {
        val finalExecutedTasks = ArrayList(interceptTaskList)
        // Tasks are keyed by trigger in a LinkedHashMap, so the interceptor receives triggers in
        // task order. Equal triggers collapse to the last task.
        val tcaActionToExecutedTaskMap = interceptTaskList.associateByTo(LinkedHashMap()) { it.getTrigger() }
        // A dialog is requested only if some trigger is a lock trigger and none is already
        // showing.
        val needShowDialog = interceptTaskList.any { it.getTrigger().isLock() } && !isProgressDialogShowing
        val interceptor = this.getInterceptor()
        if (interceptor != null) {
            if (needShowDialog) {
                this.showProgressDialogIfNeeded(context)
            }
            // The listener may fire after this method returns. It works on finalExecutedTasks,
            // which is captured here.
            interceptor.intercept(context, eventName, eventValue, tcaActionToExecutedTaskMap.keys.toList(), this.getStageData(), object : InterruptListener {
                override fun onInterrupt(interruptTriggers: List<Trigger>?, continueTriggers: Map<Trigger, String>?, msg: String) {
                    this@TcaCoreManager.dismissDialogIfShowing()
                    LogHelper.i(this@TcaCoreManager.getLogTag(), "doInterceptionV2 tcaAction:" + (interruptTriggers?.joinToString() ?: "null") + " interrupt!!")
                    if (interruptTriggers != null && interruptTriggers.isNotEmpty()) {
                        LogHelper.i(this@TcaCoreManager.getLogTag(), "doInterceptionV2 remove interceptTriggers:" + interruptTriggers)
                        // For each interrupted trigger, the first task holding an equal trigger is
                        // dropped, and the rest of the tasks still run.
                        finalExecutedTasks.removeAll(interruptTriggers.mapNotNull { trigger -> finalExecutedTasks.firstOrNull { it.getTrigger() == trigger } }.toSet())
                    }
                    if (continueTriggers != null) {
                        for ((first, value) in continueTriggers) {
                            // Only the exact value "false" removes the trigger from the registry,
                            // so it never fires again until re-registered. Any other value keeps
                            // it.
                            if (value == "false") {
                                val triggers = synchronized(this@TcaCoreManager.triggersByEvent) { this@TcaCoreManager.triggersByEvent[first.getEventName()] }
                                if (triggers != null) {
                                    synchronized(this@TcaCoreManager.triggersByEvent) { triggers.remove(first) }
                                }
                            }
                        }
                    }
                    // Interrupted triggers are reported to the callback only after the remaining
                    // tasks are enqueued.
                    TaskExecutor.enqueueTasks(finalExecutedTasks)
                    if (callback != null && interruptTriggers != null) {
                        for (trigger in interruptTriggers){
                            callback.report(trigger)
                        }
                    }
                }
            })
            // The dismissal is scheduled after DISMISS_DELAY_MS whether or not the interceptor has
            // answered. onInterrupt also dismisses the dialog when the answer comes.
            if (needShowDialog) {
                this.hideProgressDialogDelayed()
            }
        } else {
            LogHelper.e(getLogTag(), "requestServerInterceptOrNot interceptor is null!!")
            TaskExecutor.enqueueTasks(finalExecutedTasks)
        }
    }

    /**
     * Collects the non-empty request bundle of each action of the stage into one Bundle. A later
     * action overwrites an earlier one's equal keys, in HashMap iteration order. extraParams are
     * added last and override those keys.
     */
    protected fun <T> getRequestParams(stage: Int, stageData: T, extraParams: MutableMap<String, String>?) : MutableMap<String, String> {
        val reportParams = Bundle()
        for ((_, action) in actionMap) {
            if (action.getStage() == stage) {
                LogHelper.i(getLogTag(), "getRequestParams action tag:" + action.getTag() + " stage:" + action.getStage())
                val params = action.buildRequestBundle(stageData)
                if (params != null && !params.isEmpty) {
                    reportParams.putAll(params)
                }
            }
        }

        val requestParams = RequestEntity.obtain(reportParams)
        if (extraParams != null && extraParams.isNotEmpty()) {
            requestParams.putAll(extraParams)
        }
        return requestParams;
    }

    protected fun <T> requestServer(context: Context?, stage: Int, stageData: T, url: String, requestParams: MutableMap<String, String>) {
        LogHelper.i(getLogTag(), "requestServer url:" + StringUtils.toDisplayString(url))
        LogHelper.i(getLogTag(), "requestServer params:" + StringUtils.toDisplayString(requestParams))
        // This changes the caller's map: isMerge is always sent as "1".
        requestParams.put("isMerge", "1")

        // The success callback gets the application context instead of the passed context.
        val appContext = context?.applicationContext
        NetRequestUtil.getInstance().doPostRequest(context, url, requestParams, object : ResponseCallback<JSONObject?> {
            override fun callbackSuccess(response: JSONObject?) {
                onServerResponse(appContext, stage, response, stageData)
            }

            // Errors are only logged, so the stage never reaches action init and keeps no
            // triggers.
            override fun callbackError(errorMsg: String) {
                LogHelper.e(getLogTag(), "requestServer error!! url:" + url)
            }
        })
    }

    /**
     * Removes every trigger of the given stage and any null entry, and leaves the emptied lists in
     * the map. Iterating from the end keeps removeAt from shifting indices not yet visited.
     */
    private fun clearCurrStageTriggers(stage: Int) {
        LogHelper.d("TCACoreManagerV2","clearCurrStageTriggers stage=$stage")

        synchronized(triggersByEvent) {
        if (triggersByEvent.isEmpty()) return

        for (triggerList in triggersByEvent.values) {
            if (triggerList.isEmpty()) {
                continue
            }
            for (i in triggerList.size - 1 downTo 0) {
                var remove: Boolean
                if (triggerList[i] != null) {
                    remove = triggerList[i]!!.getStage() == stage
                } else {
                    remove = true
                }
                if (remove) {
                    triggerList.removeAt(i)
                }
            }
        }
        }
        // Stage 2 also stops TaskExecutor, including when triggered by logout or an account
        // switch.
        if (stage == 2) {
            TaskExecutor.stop()
        }
    }

    /**
     * Call this before registerAction, so actions receive a non-null tracker.
     */
    open fun initialize(context: Context?) {
        eventTracker = EventRecordStore(EventStorage(context))
        TaskExecutor.init(this)
    }

    private fun dismissDialogIfShowing() {
        if (!isProgressDialogShowing) return
        ThreadHelper.getInstance().runOnMainThread { this.hideProgressDialogOnMain() }
    }

    private fun showProgressDialogIfNeeded(context: Context?) {
        // Falls back to the current activity when the context is not an Activity. Nothing is shown
        // if that activity is not valid.
        val activityContext = if (context is Activity) context else RiverSDKApplicationProxy.getCurrentActivity()
        if (!TimeUtils2.isActivityValid(activityContext)) return
        ThreadHelper.getInstance().runOnMainThread { this.showProgressDialogNow(activityContext) }
    }

    private fun showProgressDialogNow(activityContext: Activity) {
        if (progressDialog == null) {
            progressDialog = SDKProgressDialog(activityContext)
            progressDialog!!.showDialog()
        }
    }

    private fun hideProgressDialogDelayed() {
        if (!isProgressDialogShowing) return
        // Schedules a dismissal after DISMISS_DELAY_MS, which is 3000 ms, but only if a dialog is
        // showing at call time.
        ThreadHelper.getInstance().postDelayed({ this.hideProgressDialog() }, DISMISS_DELAY_MS.toLong())
    }

    private fun hideProgressDialog() {
        TimeUtils2.dismissDialog(progressDialog)
        progressDialog = null
    }

    private fun hideProgressDialogOnMain() {
        TimeUtils2.dismissDialog(progressDialog)
        progressDialog = null
    }

    /**
     * True only when a dialog exists and is currently shown.
     */
    private val isProgressDialogShowing: Boolean
        get() = progressDialog != null && progressDialog!!.isShowing

    override fun onSucceeded(task: TcaTask?) {
        LogHelper.i(getLogTag(), task.toString()+" onExecuteFinished")
    }

    override fun onFailed(task: TcaTask?, error: String) {
        LogHelper.e(getLogTag(), task.toString()+ " onExecuteFailed error:" + error)
    }

    protected fun getStageData(): Any?{
        return stageData
    }

    protected fun setStageData(stageData: Any?) {
        this.stageData = stageData
    }

    protected fun getExcludedActions(): Set<String>? {
        return excludedActions
    }

    protected fun setExcludedActions(excludedActions: Set<String>?) {
        this.excludedActions = excludedActions
    }

    companion object {
        private const val DISMISS_DELAY_MS: Int = 3000

        /**
         * Static, so all instances share one registry. A tag registered again replaces the earlier
         * action.
         */
        private val actionMap: HashMap<String, Action<Any>> = HashMap(8)

        @JvmStatic
        protected fun getRegisteredActions(): Map<String, Action<Any>> {
            return actionMap
        }
    }

    /**
     * Each instance subscribes on construction, so LOGOUT and SWITCH_ACCOUNT both clear stage 2
     * triggers and stop TaskExecutor.
     */
    init {
        EventBus.register(object : EventListener2<Event>(eventType = "LOGOUT") {
            override fun onReceive(event: Event) {
                clearCurrStageTriggers(2)
            }
        })

        EventBus.register(object : EventListener2<Event>(eventType = "SWITCH_ACCOUNT") {
            override fun onReceive(event: Event) {
                clearCurrStageTriggers(2)
            }
        })
    }

    /**
     * An empty tag or a null action is ignored. An ActionBase receives the tracker current at call
     * time.
     */
    fun registerAction(tag: String, action: Action<Any>?) {
        if (StringUtils.isNotEmpty(tag) && action != null) {
            if (action is ActionBase<*>) {
                action.setTracker(eventTracker)
            }
            actionMap.put(tag, action)
        }
    }
}
