package com.lanrato.riversdk.userdata

/**
 * How the captcha page ended (SUCCESS, FAIL, CANCEL as code) and what it sent back: the ticket
 * and random string to resend the request with, or the captcha app id and the error.
 * Two results are equal when their codes are.
 */
class CaptchaResult(val code: Int) {
    var ticket: String = ""
    var randStr: String = ""
    var appId: String = ""
    var errorCode: String? = null
    var errorMessage: String? = null

    override fun equals(other: Any?): Boolean = other is CaptchaResult && other.code == code

    override fun hashCode(): Int = code

    companion object {
        @JvmField
        val SUCCESS = CaptchaResult(1)

        @JvmField
        val FAIL = CaptchaResult(0)

        @JvmField
        val CANCEL = CaptchaResult(-1)
    }
}
