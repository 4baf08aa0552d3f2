package com.lanrato.riversdk.firebase

/**
 * Answer of a Firebase or Play lookup: the value, or a code and the reason it failed.
 */
interface FirebaseIdListener<T> {
    fun onFailed(code: Int, msg: String)

    fun onSuccess(id: T)
}
