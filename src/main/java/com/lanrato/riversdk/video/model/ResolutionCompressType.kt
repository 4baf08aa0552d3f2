package com.lanrato.riversdk.video.model

/** Resolution presets of video compression, by the level pages send (presetLevel). */
enum class ResolutionCompressType(val type: Int) {
    LOW(0),
    MEDIUM(1),
    HIGH(2)
}
