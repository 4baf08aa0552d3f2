/*
 * Holds a file name together with its MD5 string.
 */
package com.lanrato.riversdk

data class FileMD5Info(
    val fileName: String,
    val md5: String
)
