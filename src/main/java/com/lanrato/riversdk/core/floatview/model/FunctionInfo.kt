package com.lanrato.riversdk.core.floatview.model

/**
 * The float menu the server gives: the helper page's address and the menu's functions, as in the
 * answer's JSON (field names kept).
 */
class FunctionInfo {
    var sdk_url: String? = null
    var function_lists: List<MenuFunctionInfo>? = null
}
