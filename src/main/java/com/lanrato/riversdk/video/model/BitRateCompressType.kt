package com.lanrato.riversdk.video.model

/** Bit-rate levels of video compression, by the level pages send (bitRateLevel). */
enum class BitRateCompressType(val type: Int) {
    VERY_LOW(1),
    LOW(2),
    NORMAL(3),
    HIGH(4)
}
