package com.lanrato.riversdk

import com.lanrato.riversdk.common.log.LogHelper
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

/**
 * Runs device checks so that a failure (or, for the timed forms, a check that takes too long)
 * becomes a failed [Result] instead of an exception.
 */
object SafeRunner {

    private const val TAG = "SafeRunner"

    /** How long the timeout forms wait for a check. */
    const val DEFAULT_TIMEOUT_MS = 3000L

    fun <T> runSafely(block: () -> T): Result<T> = try {
        Result.success(block())
    } catch (e: Throwable) {
        LogHelper.w(TAG, "check failed: $e")
        Result.failure(e)
    }

    fun <T> safely(block: () -> T): Result<T> = runSafely(block)

    /** Like [runSafely], and logs how long the block took. */
    fun <T> runSafelyTimed(block: () -> T): Result<T> {
        val start = System.nanoTime()
        val result = runSafely(block)
        LogHelper.d(TAG, "check took ${(System.nanoTime() - start) / 1_000_000} ms")
        return result
    }

    /** Runs the block on a worker and gives up after [timeoutMs]. */
    fun <T> runWithTimeout(timeoutMs: Long = DEFAULT_TIMEOUT_MS, block: () -> T): Result<T> {
        val future = TaskExecutor.getInstance().threadPool.submit(Callable { block() })
        return try {
            Result.success(future.get(timeoutMs, TimeUnit.MILLISECONDS))
        } catch (e: ExecutionException) {
            Result.failure(e.cause ?: e)
        } catch (e: Exception) {
            future.cancel(true)
            LogHelper.w(TAG, "check failed or timed out: $e")
            Result.failure(e)
        }
    }

    fun <T> safelyWithTimeout(block: () -> T): Result<T> = runWithTimeout(DEFAULT_TIMEOUT_MS, block)
}
