package com.lanrato.riversdk.core.floatview.model

/**
 * One function of the float menu, as in the server's JSON: its type (user_center, support, custom...),
 * how it opens ("browser" or "webview"), its name, the link it opens, whether it shows a red point
 * ("1") and its configuration id.
 */
class MenuFunctionInfo {
    var FUNCTION_TYPE: String? = null
    var FUNCTION_OPEN: String? = null
    var FUNCTION_NAME: String = ""
    var FORWARD_LINK: String? = null
    var HAS_RED_POINT: String? = null
    var FUNCTION_CONFIG_ID: String? = null
}
