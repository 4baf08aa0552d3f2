package com.lanrato.riversdk

/**
 * Answer of an asynchronous PenInk call.
 */
interface NetCallback<in T> {
    fun onSuccess(data: T)

    fun onFailure(msg: String)
}
