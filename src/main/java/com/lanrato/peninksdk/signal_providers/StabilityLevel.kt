package com.lanrato.peninksdk.signal_providers

/**
 * Which signals go into a fingerprint or report: STABLE keeps those that do not change while the
 * device keeps its identity, UNIQUE adds those that tell apart devices of the same model.
 */
enum class StabilityLevel {
    STABLE,
    UNIQUE
}
