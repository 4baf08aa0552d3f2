package com.lanrato.riversdk.global.gamebtn.model

/**
 * The buttons the game shows, in the order the server gives them.
 */
class GameButtonList {
    var list: List<GameButton>? = null

    /**
     * One button. The whole object goes to the game as JSON, with the url it opens (the SDK appends
     * its report marker to it).
     */
    class GameButton {
        var id: String? = null
        var name: String? = null
        var icon: String? = null
        var url: String? = null

        /** A button needs an id and a link to be reported and opened. */
        val isValid: Boolean
            get() = !id.isNullOrEmpty() && !url.isNullOrEmpty()
    }
}
