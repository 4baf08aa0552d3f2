/*
 * Contract for anything that reports a single name string.
 */
package com.lanrato.riversdk

interface NameProvider {
    fun name(): String
}
