package com.lanrato.riversdk

import com.lanrato.peninksdk.Fingerprinter
import com.lanrato.peninksdk.envrisk.SignalPriority

/**
 * One environment-risk check: its key (the signal versions it belongs to), its name, its
 * priority and its result. The checks were written against four forms of this API (key() /
 * checkKey() / defaultKey() / the key property, and likewise for name and result); each member
 * falls back on the next, so a check overrides the one form it uses.
 */
abstract class SecurityCheck<T> {

    /**
     * The versions a check is reported for: from [since] up to [until] (open when null).
     */
    class CheckKey(val since: Fingerprinter.Version, val until: Fingerprinter.Version? = null) {
        fun supports(version: Fingerprinter.Version): Boolean =
            version >= since && (until == null || version <= until)
    }

    open val key: CheckKey
        get() = key()

    open fun key(): CheckKey = checkKey()

    open fun checkKey(): CheckKey = defaultKey()

    open fun defaultKey(): CheckKey = key

    open val name: String
        get() = name()

    open fun name(): String = checkName()

    open fun checkName(): String = name

    open val priority: SignalPriority
        get() = priority()

    open fun priority(): SignalPriority = priority

    open fun value(): T = result()

    open fun result(): T = value()
}
