package com.lanrato.riversdk.model

/**
 * The Google account that Credential Manager signed in: its display name, picture, account id and
 * the ID token the server checks.
 */
class GoogleUser(
    val displayName: String?,
    val photoUrl: String,
    val id: String,
    val idToken: String
) {
    /** A user the server can sign in: it has an account id and an ID token. */
    fun isValid(): Boolean = id.isNotEmpty() && idToken.isNotEmpty()

    override fun toString(): String = "GoogleUser(displayName=$displayName, id=$id)"
}
