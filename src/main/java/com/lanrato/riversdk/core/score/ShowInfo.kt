package com.lanrato.riversdk.core.score

import com.lanrato.riversdk.core.base.BaseEntityInterface

/**
 * When a score popup item is shown, as the server sends it with the item (AppScoreBeanItem.showInfo).
 * This build reads none of its fields.
 */
class ShowInfo : BaseEntityInterface
