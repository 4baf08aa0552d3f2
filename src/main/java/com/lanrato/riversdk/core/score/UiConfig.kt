package com.lanrato.riversdk.core.score

import com.lanrato.riversdk.core.base.BaseEntityInterface

/**
 * The look of a score popup item, as the server sends it with the item (AppScoreBeanItem.uiConfig).
 * This build reads none of its fields.
 */
class UiConfig : BaseEntityInterface
