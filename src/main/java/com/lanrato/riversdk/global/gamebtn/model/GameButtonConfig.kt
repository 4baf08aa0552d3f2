package com.lanrato.riversdk.global.gamebtn.model

/**
 * The server's answer to the game-button list request: {"result":1,"msg":"...","data":{"list":[...]}}.
 */
class GameButtonConfig {
    var result: Int = 0
    var msg: String? = null
    var data: GameButtonList? = null

    /** The data holds at least one button, so its list can be walked and joined. */
    val isDataValid: Boolean
        get() = !data?.list.isNullOrEmpty()

    /** A successful answer that carries buttons. */
    val isValid: Boolean
        get() = result == 1 && isDataValid
}
