/*
 * Runs tasks one at a time on the Android main thread, keeping ready tasks in a queue while tasks
 * that are not yet ready are prepared until they can join it. Every public entry point re-posts
 * itself to the main looper when called from another thread, so these entry points change the
 * queues, currentTask and state on the main thread. dispatch polls a ready task, marks the
 * executor RUNNING and executes it; the finish handler resets to idle, reports through
 * ExecutedCallback and dispatches the next one. A task that is not ready sits in pendingQueue
 * while it executes. On success makeTaskReady moves it to the ready queue, or to waitingTasks
 * while pendingQueue reports it blocked, and checkPendingReadyTasks later releases the waiting
 * tasks.
 */
package com.lanrato.riversdk.task

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.action.Action
import com.lanrato.riversdk.trigger.FinishCallback
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

object TaskExecutor {

    private const val TAG = "TCATaskExecutor"

    init {
        LogHelper.d(TAG, "<clinit>")
    }

    /**
     * Bound to the main looper. Each public entry point posts itself through it when called off
     * the main thread, so those calls run later, in post order.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Orders tasks by trigger weight, ascending: weights 5 and 2 put the weight-2 task first.
     * checkPendingReadyTasks uses this order to release waiting tasks.
     */
    class PriorityComparator : Comparator<TcaTask> {
        override fun compare(t1: TcaTask, t2: TcaTask): Int {
            return compareValues(t1.trigger().weight, t2.trigger().weight)
        }
    }

    /**
     * Ready tasks run one at a time in the order poll returns them. addAll returns the tasks it
     * did not add, and callers report those as already queued.
     */
    private val readyQueue = TaskQueue()
    /**
     * Holds tasks that were not ready when enqueued while their preparatory execute runs.
     * isBlocked against this queue decides whether a freshly prepared task must wait.
     */
    private val pendingQueue = TaskQueue()
    // Tasks that became ready but still wait for higher priority pending tasks
    private val waitingTasks = mutableListOf<TcaTask>()
    /**
     * The task whose execution has started and not yet finished, cleared by setIdleState.
     * enqueueTask rejects a task equal to it.
     */
    private var currentTask: TcaTask? = null
    /**
     * Receives onSucceeded and onFailed for outcomes. It stays null until init runs, and until
     * then outcomes go unreported.
     */
    private var callback: ExecutedCallback? = null


    /**
     * Source-retention marker for the int state values; the four constants below are the values
     * compared against state.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class TaskState {
        companion object {
            const val STATE_IDLE = 0
            const val STATE_RUNNING = 1
            const val STATE_DISABLED = 2
            const val STATE_STOPPED = 3
        }
    }

    /**
     * IDLE lets dispatch start a task, RUNNING makes it return early, and STOPPED is set while
     * stop cancels tasks. DISABLED is read by isActivated, but no code here assigns it.
     */
    @get:TaskState
    private var state = TaskState.Companion.STATE_IDLE

    /**
     * New tasks are accepted in IDLE and RUNNING and rejected in the other two states.
     */
    private fun isActivated(): Boolean {
        LogHelper.d(TAG, "isActivated")
        return !(state == TaskState.Companion.STATE_DISABLED || state == TaskState.Companion.STATE_STOPPED)
    }

    private fun isRunning(): Boolean {
        LogHelper.d(TAG, "isRunning")
        return state == TaskState.Companion.STATE_RUNNING
    }

    /**
     * Stores the result callback and resets to idle. When called from another thread, it re-posts
     * itself so the assignment happens on the main thread.
     */
    fun init(executedCallback: ExecutedCallback?) {
        LogHelper.d(TAG, "init executedCallback=" + executedCallback)
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post {
                LogHelper.d(TAG, "init\$lambda\$0 \$executedCallback=" + executedCallback)
                init(executedCallback)
            }
            return
        }
        this.callback = executedCallback
        setIdleState()
    }

    /**
     * Starts the next ready task when nothing is running. A polled task that fails isValid is
     * reported as failed and dispatch recurses, so a run of n invalid tasks recurses n levels
     * before a valid task runs or the queue empties.
     */
    private fun dispatch() {
        LogHelper.d(TAG, "dispatch")
        if (state == TaskState.Companion.STATE_RUNNING) {
            LogHelper.d(TAG, "dispatch isRunning already!")
            return
        }

        if (readyQueue.isEmpty()) {
            LogHelper.d(TAG, "dispatch readyExecuteTaskQueue is empty")
            setIdleState()
            return
        }

        state = TaskState.Companion.STATE_RUNNING
        // A null from poll returns the executor to idle instead of leaving it RUNNING with no
        // task.
        val task = readyQueue.poll() ?: run {
            setIdleState()
            return
        }
        currentTask = task

        // The state goes back to idle first so the recursive dispatch below is not stopped by the
        // RUNNING check.
        if (!task.isValid()) {
            LogHelper.d(TAG, "Invalid task, continuing to next task")
            setIdleState()
            callback?.onFailed(task, "task is invalid!")
            dispatch()
            return
        }

        executeTask(task)
    }

    /**
     * The finish is handled later by handleTaskExecuteFinished, but the reporter is invoked as
     * soon as execute returns. An exception from execute or report goes to
     * handleTaskExecuteException, which cancels the task and moves on.
     */
    private fun executeTask(task: TcaTask?) {
        LogHelper.d(TAG, "executeTask task=" + task)
        try {
            // handleReadyTask calls this directly without going through the queue, so readiness is
            // checked again here.
            if (task == null || !task.isReady()) {
                LogHelper.w(TAG, "executeTask: task is not ready: $task")
                setIdleState()
                callback?.onFailed(task, "Task is not ready")
                dispatch()
                return
            }

            task.execute(getActivity(), object : FinishCallback {
                override fun onFinished(code: Int, msg: String, action: Action<*>, trigger: Trigger) {
                    handleTaskExecuteFinished(task, code, msg, action, trigger)
                }

            })
            task.reporter()?.report(task.trigger())
        } catch (e: Exception) {
            handleTaskExecuteException(e, task)
        }
    }

    /**
     * Routes a single task. It is rejected when the executor is not activated or the task equals
     * currentTask. Otherwise a task that is not ready is prepared through pendingQueue, and a
     * ready one is queued or run at once. A null task is dropped before the thread hop.
     */
    fun enqueueTask(task: TcaTask?) {
        LogHelper.d(TAG, "enqueueTask task=$task")
        task ?: return
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post {
                LogHelper.d(TAG, "enqueueTask\$lambda\$10 \$task=$task")
                enqueueTask(task)
            }
            return
        }

        if (!isActivated()) {
            callback?.onFailed(task, "TCATaskExecutor is stop!")
            return
        }

        // Only the running task is compared here; duplicates already queued are caught in
        // handleReadyTask and handlePendingTask.
        if (task == currentTask) {
            callback?.onFailed(task, "task is already running!")
            return
        }

        if (!task.isReady()) {
            handlePendingTask(task)
        } else {
            handleReadyTask(task)
        }
    }

    /**
     * Batch form of enqueueTask. Tasks failing isValid are dropped with no callback. Ready tasks
     * are added together, and pending tasks start their preparatory execute only after dispatch
     * has had the chance to start ready work.
     */
    fun enqueueTasks(taskList: List<TcaTask>?) {
        LogHelper.d(TAG, "enqueueTasks taskList=" + taskList)
        if (taskList.isNullOrEmpty()) return
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post {
                LogHelper.d(TAG, "enqueueTasks\$lambda\$1 \$taskList=" + taskList)
                enqueueTasks(taskList)
            }
            return
        }

        if (!isActivated()) {
            LogHelper.d(TAG, "enqueueTasks TCATaskExecutor is stop!")
            // When the executor is stopped, every task in the list, including invalid ones, gets
            // onFailed.
            taskList.forEach { task -> callback?.onFailed(task, "TCATaskExecutor is stop!") }
            return
        }

        val validTasks = taskList.filterNotNull().filter { it.isValid() }

        // partition keeps input order in both lists, so [A ready, B not, C ready] gives ([A, C],
        // [B]).
        val (readyTasks, pendingTasks) = validTasks.partition { it.isReady() }

        if (readyTasks.isNotEmpty()) {
            readyQueue.addAll(readyTasks).forEach {
                LogHelper.d(TAG, "enqueueReadyTasks task[$it] is already in queue!")
                callback?.onFailed(it, "task[$it] is already in queue!")
            }
        }

        val notAddedPendingTasks =  if(pendingTasks.isNotEmpty()) {
            pendingQueue.addAll(pendingTasks).apply {
                forEach {
                    LogHelper.d(TAG, "enqueuePendingTasks pending task[$it] is already in queue!")
                    callback?.onFailed(it, "pending task[$it] is already in queue!")
                }
            }
        } else emptyList()

        // Dispatches only when idle; if a task is running, its finish handler dispatches these
        // later.
        if (!readyQueue.isEmpty() && state == TaskState.Companion.STATE_IDLE) {
            dispatch()
        }

        // Tasks that addAll refused were reported above and are not executed again here.
        pendingTasks.filter { it !in notAddedPendingTasks }
            .forEach {
                executePendingTask(it)
            }
    }

    /**
     * Called before every callback and dispatch that follows a finished or rejected task. It
     * clears currentTask together with state.
     */
    private fun setIdleState() {
        LogHelper.d(TAG, "setIdleState")
        state = TaskState.Companion.STATE_IDLE
        currentTask = null
    }

    private fun getActivity(): Activity? {
        LogHelper.d(TAG, "getActivity")
        return RiverSDKApplicationProxy.getCurrentActivity()
    }

    /**
     * Only code 1 counts as success; any other code reports msg as the failure. The work is posted
     * through com.lanrato.riversdk.TaskExecutor's instance instead of running inside the task's
     * callback, then the executor goes idle and dispatches the next ready task.
     */
    private fun handleTaskExecuteFinished(
        task: TcaTask?,
        code: Int,
        msg: String,
        action: Action<*>,
        trigger: Trigger
    ) {
        LogHelper.d(
            TAG,
            "handleTaskExecuteFinished task=$task code=$code msg=$msg action=$action trigger=$trigger"
        )
        com.lanrato.riversdk.TaskExecutor.getInstance().post {
            LogHelper.d(TAG, "handleTaskExecuteFinished\$lambda\$11 \$code=$code \$task=$task \$msg=$msg")
            setIdleState()
            if (1 == code) {
                callback?.onSucceeded(task)
            } else {
                callback?.onFailed(task, msg)
            }
            dispatch()
        }
    }

    /**
     * A failure to cancel is only logged, so the idle reset, the failure report and the next
     * dispatch still happen.
     */
    private fun handleTaskExecuteException(e: Exception, task: TcaTask?) {
        LogHelper.d(TAG, "handleTaskExecuteException e=" + e + " task=" + task)
        e.printStackTrace()
        try {
            task?.cancel()
        } catch (e1: Exception) {
            LogHelper.e(TAG, "Failed to cancel task: ${e1.message}")
        }
        setIdleState()
        callback?.onFailed(task, "executeTask error: ${e.message}")
        dispatch()
    }

    /**
     * Collects the current, ready, pending and waiting tasks and cancels each one, without
     * onFailed callbacks. While the state is STOPPED, enqueue calls made on the main thread during
     * cancellation are rejected. The finally block resets to IDLE, so the executor accepts tasks
     * again afterwards.
     */
    fun stop() {
        LogHelper.d(TAG, "stop")
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post {
                LogHelper.d(TAG, "stop\$lambda\$16")
                stop()
            }
            return
        }
        try {
            state = TaskState.Companion.STATE_STOPPED
            val taskList = mutableListOf<TcaTask>()

            currentTask?.let {
                taskList.add(it)
                currentTask = null
            }

            while (!readyQueue.isEmpty()) {
                readyQueue.poll()?.let { taskList.add(it) }
            }

            while (!pendingQueue.isEmpty()) {
                pendingQueue.poll()?.let { taskList.add(it) }
            }

            // waitingTasks is a plain list, so it is copied and then cleared by hand.
            taskList.addAll(waitingTasks)
            waitingTasks.clear()

            readyQueue.clear()
            pendingQueue.clear()

            for (task in taskList) {
                LogHelper.d(
                    TAG,
                    "stop task[" + task.action() + "-" + task.trigger()
                        .getTcaActionId() + "] will be cancel!"
                )
                task.cancel()
            }

        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(TAG, "stop error: ${e.message}!")
        } finally {
            setIdleState()
        }

    }

    /**
     * Moves a prepared pending task forward. A match needs the trigger's tcaActionId, as a string,
     * equal to tcaActionId and an equal action; with no match nothing happens. The task leaves
     * pendingQueue before isBlocked runs, so it is checked only against the remaining pending
     * tasks.
     */
    fun makeTaskReady(tcaActionId: String, action: Action<*>) {
        LogHelper.d(TAG, "makeTaskReady tcaActionId=" + tcaActionId + " action=" + action)
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post {
                LogHelper.d(TAG, "makeTaskReady\$lambda\$13 \$tcaActionId=$tcaActionId \$action=$action")
                makeTaskReady(tcaActionId, action)
            }
            return
        }

        val pendingTask =
            pendingQueue.find { it.trigger().tcaActionId.toString() == tcaActionId && it.action() == action }
                ?: return
        pendingQueue.remove(pendingTask)
        pendingTask.prepare()

        // A blocked task is parked in waitingTasks. It is released by a later
        // checkPendingReadyTasks, which runs when another pending task becomes ready, fails or
        // throws.
        if (pendingQueue.isBlocked(pendingTask)) {
            waitingTasks.add(pendingTask)
            LogHelper.d(TAG, "makeTaskReady: task[$pendingTask] waiting for higher priority tasks")
        } else {
            readyQueue.add(pendingTask)
            LogHelper.d(TAG, "makeTaskReady: task[$pendingTask] added to ready queue")

            if (state == TaskState.Companion.STATE_IDLE) {
                dispatch()
            }

            // Now that this task has left pendingQueue, tasks already waiting may no longer be
            // blocked.
            checkPendingReadyTasks()
        }
    }

    /**
     * Releases waiting tasks in ascending weight order and stops at the first one still blocked,
     * so no later task in that order overtakes it. Example: weights [3,1,2] sort to [1,2,3]; if
     * weight 2 is blocked, only weight 1 moves, and 2 and 3 keep waiting. Returns true when at
     * least one task moved. Exceptions are logged and yield false.
     */
    private fun checkPendingReadyTasks(): Boolean {
        LogHelper.d(TAG, "checkPendingReadyTasks")
        if (waitingTasks.isEmpty()) return false
        try {
            if (waitingTasks.size > 1) {
                waitingTasks.sortWith(PriorityComparator())
            }

            val readyToEnqueue = mutableListOf<TcaTask>()

            val iterator = waitingTasks.iterator()
            while (iterator.hasNext()) {
                val candidate = iterator.next()


                if (pendingQueue.isBlocked(candidate)) {
                    LogHelper.d(TAG, "checkPendingReadyTasks: task[$candidate] waiting for higher priority tasks")
                    break
                }

                readyToEnqueue.add(candidate)
                // Removing through the iterator keeps the loop from failing on concurrent
                // modification.
                iterator.remove()
                LogHelper.d(TAG, "checkPendingReadyTasks: task[$candidate] is ready to enqueue")
            }

            if (readyToEnqueue.isNotEmpty()) {
                val notEnqueuedTasks = readyQueue.addAll(readyToEnqueue)
                if (notEnqueuedTasks.isNotEmpty()) {
                    notEnqueuedTasks.forEach {
                        LogHelper.d(TAG, "checkPendingReadyTasks task[$it] is already in queue!")
                        callback?.onFailed(it, "task[$it] is already in queue!")
                    }
                }

                // If a task is running, its finish handler dispatches the released tasks instead.
                if (state == TaskState.Companion.STATE_IDLE) {
                    dispatch()
                }
                return true
            }
            return false
        } catch (e: Exception) {
            LogHelper.w(TAG, "checkPendingReadyTasks error:${e.message}")
        }
        return false
    }

    /**
     * If a task is running or tasks are already queued, this one joins the queue (a duplicate is
     * reported), and dispatch starts it only when idle. Otherwise it skips the queue and runs at
     * once, with state and currentTask set just as dispatch would set them.
     */
    private fun handleReadyTask(task: TcaTask) {
        LogHelper.d(TAG, "handleReadyTask task=" + task)
        if (isRunning() || !readyQueue.isEmpty()) {
            if (readyQueue.contains(task)) {
                callback?.onFailed(task, "task is already in queue!")
            } else {
                readyQueue.add(task)
                LogHelper.d(TAG, "Task added to ready queue: $task")
                dispatch()
            }
        } else {
            LogHelper.d(TAG, "handleReadyTask: task[$task] will be executed immediately")
            state = TaskState.Companion.STATE_RUNNING
            currentTask = task
            executeTask(task)
        }
    }

    /**
     * A task already pending is reported and not executed twice; otherwise it is added and its
     * execute starts at once.
     */
    private fun handlePendingTask(task: TcaTask) {
        LogHelper.d(TAG, "handlePendingTask task=" + task)
        if (pendingQueue.contains(task)) {
            LogHelper.d(TAG, "enqueueTask pending task[$task] is already in queue!")
            callback?.onFailed(task, "pending task[$task] is already in queue!")
        } else {
            pendingQueue.add(task)
            executePendingTask(task)
        }
    }

    /**
     * Starts the preparatory execute of a pending task; a task that already reports ready is
     * skipped. Exceptions go to handlePendingExecuteException.
     */
    private fun executePendingTask(pendingTask: TcaTask?) {
        LogHelper.d(TAG, "executePendingTask pendingTask=" + pendingTask)
        if (pendingTask == null) {
            LogHelper.w(TAG, "executePendingTask: pendingTask is null")
            return
        }

        if (pendingTask.isReady()) {
            LogHelper.d(TAG, "executePendingTask: task is already ready, skip: $pendingTask")
            return
        }

        try {
            LogHelper.d(TAG, "executePendingTask: start executing: $pendingTask")
            pendingTask.execute(getActivity(), object : FinishCallback {
                override fun onFinished(code: Int, msg: String, action: Action<*>, trigger: Trigger) {
                    handlePendingExecuteFinished(pendingTask, code, msg, action, trigger)
                }

            })
        } catch (e: Exception) {
            handlePendingExecuteException(e, pendingTask)
        }
    }


    /**
     * On code 1 the task reports success for this preparatory run, and makeTaskReady moves it on
     * by the trigger's action id. Otherwise it reports failure, is removed from pendingQueue and
     * cancelled, and checkPendingReadyTasks runs because that removal can unblock waiting tasks.
     */
    private fun handlePendingExecuteFinished(
        pendingTask: TcaTask?,
        code: Int,
        msg: String,
        action: Action<*>,
        trigger: Trigger
    ) {
        LogHelper.d(
            TAG,
            "handlePendingExecuteFinished pendingTask=$pendingTask code=$code msg=$msg action=$action trigger=$trigger"
        )
        com.lanrato.riversdk.TaskExecutor.getInstance().post {
            LogHelper.d(
                TAG,
                "handlePendingExecuteFinished\$lambda\$12 \$code=" + code + " \$msg=" + msg + " \$action=" + action + " \$trigger=" + trigger + " \$pendingTask=" + pendingTask
            )
            LogHelper.d(
                TAG,
                "executePendingTask onFinished: code=$code, msg=$msg, action=${action.name()}, trigger=$trigger"
            )
            if (1 == code) {
                callback?.onSucceeded(pendingTask)
                makeTaskReady(trigger.getTcaActionId().toString(), action)
            } else {
                callback?.onFailed(pendingTask, msg)
                val failedTask = removeFailedPendingTask(trigger, action)
                try {
                    failedTask?.cancel()
                } catch (e: Exception) {
                    LogHelper.e(TAG, "handlePendingExecuteFinished Failed to cancel pending task: ${e.message}")
                }
                checkPendingReadyTasks()
            }
        }
    }

    /**
     * Performs the same cleanup as a failed finish, but runs directly in the caller without the
     * post. The task is cancelled before it is removed.
     */
    private fun handlePendingExecuteException(e: Exception, pendingTask: TcaTask?) {
            LogHelper.d(TAG, "handlePendingExecuteException e=" + e + " pendingTask=" + pendingTask)
        e.printStackTrace()
        LogHelper.e(
            TAG,
            "executePendingTask error: ${e.message}, task: $pendingTask"
        )
        try {
            pendingTask?.cancel()
        } catch (cancelException: Exception) {
            LogHelper.e(
                TAG,
                "executePendingTask Failed to cancel pending task: ${cancelException.message}"
            )
        }
        callback?.onFailed(
            pendingTask,
            "executePendingTask meet exception: ${e.message}"
        )

        pendingTask?.let {
            removeFailedPendingTask(it.trigger(), it.action())
        }
        checkPendingReadyTasks()
    }

    /**
     * Matches by trigger and action equality, unlike the id-string match in makeTaskReady. Returns
     * the removed task, or null when none matched.
     */
    private fun removeFailedPendingTask(trigger: Trigger, action: Action<*>): TcaTask? {
        LogHelper.d(TAG, "removeFailedPendingTask trigger=" + trigger + " action=" + action)
        val failedTask =
            pendingQueue.find { it.trigger() == trigger && it.action() == action }

        failedTask?.let {
            pendingQueue.remove(it)
        }
        return failedTask
    }

}
