/*
 * Holds one parsed latency sample together with its session and device metadata. time is kept
 * outside the constructor, so callers can set it after the result is built.
 */
package com.lanrato.riversdk.ping

data class PingResult(
    val plat: String,
    val sid: String,
    val traceid: String,
    val account: String,
    val equip: String,
    val netOperator: String,
    val netType: String,
    val netDns: String,
    val ip: String,
    val pingInfo: PingInfo
) {
    /**
     * Because it is declared in the body, it is left out of equals, hashCode, copy and the
     * component functions; the toString below adds it back.
     */
    var time: String = ""

    override fun toString(): String {
        return "PingResult(plat='$plat'" +
            ", sid='$sid'" +
            ", traceid='$traceid'" +
            ", account='$account'" +
            ", equip='$equip'" +
            ", netOperator='$netOperator'" +
            ", netType='$netType'" +
            ", netDns='$netDns'" +
            ", ip='$ip'" +
            ", time='$time'" +
            ", pingInfo=$pingInfo" +
            ')'
    }
}
