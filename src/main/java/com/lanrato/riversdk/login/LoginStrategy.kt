package com.lanrato.riversdk.login

import android.content.Context
import com.lanrato.riversdk.core.login.model.UserType

/**
 * Where the login cache of one mode lives: load, save and clear the cached answer of a login
 * type, and list the types cached for a user.
 */
interface LoginStrategy {
    fun loadLoginCache(context: Context, loginType: UserType, uniqueId: String): LoginCache?

    fun saveLoginCache(context: Context, loginType: UserType, currLoginCache: LoginCache)

    fun clearLoginCache(context: Context, loginType: UserType)

    fun getLoginTypes(context: Context, userId: String): List<UserType>?

    fun hasLoginCache(context: Context, loginType: UserType): Boolean
}
