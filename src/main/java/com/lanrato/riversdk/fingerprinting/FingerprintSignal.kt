package com.lanrato.riversdk.fingerprinting

import com.lanrato.peninksdk.signal_providers.StabilityLevel

/**
 * One named device value. [stability] tells from which level it is used; [group] is the legacy
 * group the older signal versions hash it in.
 */
class FingerprintSignal<T>(
    private val name: String,
    private val value: T,
    val stability: StabilityLevel = StabilityLevel.STABLE,
    val group: Group = Group.DEVICE,
) {
    enum class Group { DEVICE, SCREEN, SYSTEM, HARDWARE }

    fun name(): String = name

    fun value(): T = value

    /** The text hashed into a fingerprint. */
    fun text(): String = "$name=$value;"

    override fun toString(): String = text()
}
