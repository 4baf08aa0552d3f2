/*
 * Holds one process-wide, mutable video compression config, initialised to medium resolution,
 * normal bit rate and 0 for the third setting.
 */
package com.lanrato.riversdk.stats

import com.lanrato.riversdk.videoconfig.VideoCompressConfig
import com.lanrato.riversdk.video.model.BitRateCompressType
import com.lanrato.riversdk.video.model.ResolutionCompressType

object VideoConfigManager {
    var videoConfig =
        VideoCompressConfig(
            ResolutionCompressType.MEDIUM.type,
            BitRateCompressType.NORMAL.type,
            0
        )
}
