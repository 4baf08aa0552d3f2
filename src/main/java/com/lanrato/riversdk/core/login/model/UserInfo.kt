package com.lanrato.riversdk.core.login.model

/**
 * A saved account of the account-and-password login: its name and its password.
 */
data class UserInfo(val username: String, val pwd: String)
