package com.lanrato.riversdk.core.log.beans

/**
 * A log upload asked for by a support work order: the work order it belongs to, the upload's id
 * and the token that lets the server accept it. [isValid] is false when a field is missing.
 */
data class InitRequestResult(
    val uploadRelateId: String,
    val uploadId: String,
    val token: String
) {
    val isValid: Boolean
        get() = uploadRelateId.isNotEmpty() && uploadId.isNotEmpty() && token.isNotEmpty()
}
