/*
 * Carries one mutable flag that starts false and can be changed after construction.
 */
package com.lanrato.riversdk.core.score

import com.lanrato.riversdk.core.base.BaseEntityInterface

data class RateStarData(
    var isRate: Boolean = false
) : BaseEntityInterface
