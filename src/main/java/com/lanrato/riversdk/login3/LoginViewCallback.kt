/*
 * Login screen switch callbacks; each method defaults to a no-op.
 */
package com.lanrato.riversdk.login3

interface LoginViewCallback {
    fun showLoginView() {}
    fun showRegisterView() {}
    fun showPhoneLoginView() {}
    fun showEmailLoginView() {}
    fun onBackPressed() {}
}
