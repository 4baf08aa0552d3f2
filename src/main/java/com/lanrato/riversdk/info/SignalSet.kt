package com.lanrato.riversdk.info

import com.lanrato.riversdk.fingerprinting.FingerprintSignal

/**
 * The signals one fingerprint was computed from.
 */
class SignalSet(val signals: List<FingerprintSignal<*>>)
