/*
 * Routes SDK work to one of three places: a shared bounded thread pool, a single serial worker
 * thread, or the Android main thread through a Handler on the main Looper. All executors and the
 * handler are static and built once when the class loads, so every caller of the singleton shares
 * them. Runnables pass through dispatch, which drops null tasks and tasks sent to a shut-down
 * executor. Callables are submitted to the pool, and a main-thread timer cancels them if they are
 * still unfinished shortly before their timeout.
 */
package com.lanrato.riversdk;

import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {

    public static final String TAG = "SDKExecutorService";

    /**
     * 获取cpu数目，不一定是真实物理核数
     */
    private static final int CPU_COUNT = DeviceInfo.getCpuCoreCount();

    /**
     * Keeps the core size between 2 and 4: with 8 CPUs min(7,4)=4 gives 4, with 2 CPUs min(1,4)=1
     * is raised to 2.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    /**
     * I/O线程池数目，可扩充
     */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE_SECONDS = 120;

    /**
     * 队列容量为128，满后线程一个一个启动
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(128);

    /**
     * Shared by threadPool and every createExecutor pool, so their numbered threads draw from one
     * counter.
     */
    public static final ThreadFactory THREAD_FACTORY = new NamedThreadFactory();

    private static final ExecutorService threadPool;
    // 创建一个单一的线程工作。在整个程序中执行所有的串行化操作。
    private static final ExecutorService singleThreadExecutor;
    private static final Handler mainHandler;

    static {

        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, workQueue, THREAD_FACTORY);
        // Lets even core threads exit after 120 idle seconds, so an idle pool can shrink to zero
        // threads.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        threadPool = threadPoolExecutor;

        singleThreadExecutor = java.util.concurrent.Executors.
                newSingleThreadExecutor(new NamedThreadFactory("SingleWorkThread"));

        // 创建主线程对应的handler。通过这种方式，可以直接获取主线程的handler，不再需要传递context对象了
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private static class NamedThreadFactory implements ThreadFactory {

        private static final String NAME_PREFIX = "RiverSDK #";
        private final ThreadGroup group;
        /**
         * Numbers only unnamed threads; starts at 1, giving "RiverSDK #1", "RiverSDK #2" and so
         * on.
         */
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String name;

        // 构造函数统一实现
        public NamedThreadFactory() {
            this("");
        }

        public NamedThreadFactory(String name) {
            SecurityManager s = System.getSecurityManager();
            this.name = name;
            // Uses the SecurityManager's group when one is installed, otherwise the group of the
            // thread building the factory.
            this.group = (s != null) ? s.getThreadGroup() : Thread.
                    currentThread().getThreadGroup();
        }

        @Override
        public Thread newThread(Runnable r) {
            // 拼接线程名字
            String threadName = StringUtils.isEmpty(name) ? NAME_PREFIX + threadNumber.getAndIncrement() : NAME_PREFIX + name;
            LogHelper.i(TAG, "Thread production, name is [" + threadName + "]");

            Thread t = new Thread(group, r, threadName, 0);
            // New threads inherit daemon status and priority from the creating thread, so both are
            // reset here to fixed values.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }

            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }

            t.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    // Only logs; this is reached by exceptions from tasks passed to execute,
                    // whereas a task passed to submit stores its exception in its Future instead.
                    LogHelper.w(TAG, "Running task appeared exception! Thread [" + t.getName() + "], because [" + e.getMessage() + "]");
                }
            });

            return t;
        }
    }

    public static final long DEFAULT_TIMEOUT_MS = 3 * 1000;

    private TaskExecutor() {
    }

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object; all
     * real state is static anyway.
     */
    private static volatile TaskExecutor instance;

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }

        return instance;
    }

    public ExecutorService getSingleThreadExecutor() {
        return singleThreadExecutor;
    }

    public ExecutorService getThreadPool() {
        return threadPool;
    }

    public void submitToThreadPool(Runnable runnable) {
        dispatch(runnable, false, threadPool);
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public void runOnMainThread(Runnable runnable) {

        if (runnable == null) {
            return;
        }

        // Already on the main thread the runnable runs at once, synchronously, before this
        // returns; from any other thread it is queued.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public void runOnUiThread(Runnable runnable) {
        runOnMainThread(runnable);
    }

    /** Queues the runnable on the main thread, even when called from it. */
    public void post(Runnable runnable) {
        if (runnable != null) {
            mainHandler.post(runnable);
        }
    }

    /** Runs the runnable on the one serial worker thread: runnables run in the order given. */
    public void runOnWorkerThread(Runnable runnable) {
        executeOnSingleThread(runnable);
    }

    public void runOnWorkThread(Runnable runnable) {
        execute(runnable);
    }

    public void runAsync(Runnable runnable) {
        execute(runnable);
    }

    /** Runs the runnable on the thread pool after the delay. */
    public void executeDelayed(final Runnable runnable, long delayMillis) {
        // The delay is timed on the main Looper, then the task is dispatched to the pool, so it
        // never runs on the main thread; a busy main thread can lengthen the delay.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                execute(runnable);
            }
        }, delayMillis);
    }

    public Future<?> submit(Runnable runnable) {
        return threadPool.submit(runnable);
    }

    public Executor getThreadPoolExecutor() {
        return threadPool;
    }

    /** A new pool of its own for a caller, with the SDK's thread names. */
    public ExecutorService createExecutor() {
        // Same sizing as threadPool but a separate queue; the caller owns the returned pool and
        // its shutdown.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128), THREAD_FACTORY);
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /** Work can go to the thread pool while it has not been shut down. */
    public static boolean isAsyncEnabled() {
        // getThreadPool exposes the shared pool, so a shutdown through it makes this false for
        // every user.
        return !threadPool.isShutdown();
    }

    public void executeOnSingleThread(Runnable runnable) {
        dispatch(runnable, true, singleThreadExecutor);
    }

    public void execute(Runnable runnable) {
        dispatch(runnable, true, threadPool);
    }

    /**
     * @param immediately true:使用execute方法 false:使用submit方法
     */
    private void dispatch(Runnable runnable, boolean immediately, final ExecutorService executor) {
        if (runnable == null) {
            LogHelper.e(TAG, "the runnable is null!");
            return;
        }
        if (executor == null) {
            // fallback方案
            new Thread(runnable, "RiverSDKExecutor Thread").start();
            return;
        }

        // A task sent to a shut-down executor is logged and dropped, never run.
        if (executor.isTerminated() || executor.isShutdown()) {
            LogHelper.e(TAG, "the executor is shutDown!");
        } else {
            if (immediately) {
                // A RejectedExecutionException from a full pool reaches the caller of execute or
                // submit here; it is not caught.
                executor.execute(runnable);
            } else {
                // The Future is discarded, so a task's exception stays inside it and is not
                // logged.
                executor.submit(runnable);
            }
        }
    }


    public void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public <T> Future<T> submit(Callable<T> callable) {
        return submit(callable, DEFAULT_TIMEOUT_MS);
    }

    public <T> Future<T> submit(Callable<T> callable, long maxTimeout) {
        return submit(callable, maxTimeout, null);
    }

    public <T> Future<T> submit(Callable<T> callable, final Runnable timeoutCallback) {
        return submit(callable, DEFAULT_TIMEOUT_MS, timeoutCallback);
    }

    public <T> Future<T> submit(Callable<T> callable, long maxTimeout, final Runnable timeoutCallback) {
        ExecutorService executor = threadPool;
        // Fires the timer early: 3000 ms gives 2700 ms, and the cast truncates, so 5 ms gives 4.
        long timeoutMs = (long) (maxTimeout * 0.9);

        // 当提交任务抛出异常，则打印日志，并返回null
        final Future<T> future;
        try {
            // Any submission failure, such as rejection by a full or shut-down pool, is logged and
            // null is returned, so callers must check for null.
            future = executor.submit(callable);
        } catch (Exception e) {
            LogHelper.e(TAG, "Async task throws exception " + e);
            LogHelper.exception(TAG, e);
            return null;
        }

        // 因为execute接口不会有返回值，无法cancel running task，所以一般都需采用submit的方式
        // 在超时时间的90%时cancel掉长时间未完成的任务
        mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!future.isDone() && !future.isCancelled()) {
                    // Passing true interrupts a running worker; the callable stops only if it
                    // reacts to interruption.
                    future.cancel(true);
                    LogHelper.w(TAG, "Async task is taking too long, cancel it!");
                    if (timeoutCallback != null) {
                        // Runs on the main thread, and only when this timer did the cancelling.
                        timeoutCallback.run();
                    }
                }
            }
        }, timeoutMs);

        return future;
    }
}
