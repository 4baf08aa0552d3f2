package com.lanrato.peninksdk.envrisk

/**
 * How much weight an environment-risk signal carries. Reports at the STABLE level keep only the
 * signals of at least [MEDIAN]; UNIQUE keeps them all.
 */
enum class SignalPriority {
    MINIMUM,
    MEDIAN,
    MAXIMUM
}
