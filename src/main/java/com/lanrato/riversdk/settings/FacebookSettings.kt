/*
 * Holds Facebook login settings; getFacebookSettings fills only loginMode and leaves both strings
 * empty.
 */
package com.lanrato.riversdk.settings

data class FacebookSettings(
    var fbAppId: String?,
    var clientToken: String?,
    var loginMode: Int
) {

    override fun toString(): String {
        return "FacebookSettings(fbAppId=" + fbAppId + ", clientToken=" + clientToken +
                ", loginMode=" + loginMode + ")"
    }
}
