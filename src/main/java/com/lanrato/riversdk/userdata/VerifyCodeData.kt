package com.lanrato.riversdk.userdata

/**
 * 表示向服务端请求验证的邮箱，国家编号，验证码（验证码可以为空）
 */
data class VerifyCodeData(
    val account: String,
    val areaCode: String,
    val verifyCode: String?,
    val isSubEmail: Boolean
)
