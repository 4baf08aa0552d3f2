package com.lanrato.riversdk.hashing

import java.security.MessageDigest

/**
 * Hashes signal text into a lower-case hex SHA-256 digest; a non-empty [salt] is put before the
 * text.
 */
class Hasher(private val salt: String = "") {
    fun hash(value: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest((salt + value).toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }
}
