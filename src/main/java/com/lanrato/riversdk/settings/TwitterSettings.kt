/*
 * Holds Twitter consumer credentials and login mode, built by getTwitterSettings from stored cloud
 * settings; loginMode defaults to 1.
 */
package com.lanrato.riversdk.settings

data class TwitterSettings(
    var consumerKey: String?,
    var consumerSecret: String?,
    var loginMode: Int
) {

    override fun toString(): String {
        return "TwitterSettings(consumerKey=" + consumerKey + ", consumerSecret=" + consumerSecret +
                ", loginMode=" + loginMode + ")"
    }
}
