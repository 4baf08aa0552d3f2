package com.lanrato.riversdk.age

/** The outcome of the age questions: the player may play, or may not. */
interface AgeVerificationCallback {
    fun onAgeAccepted()

    fun onAgeRejected()
}
