/*
 * Keeps rating-popup entries as a plain list; the list counts as valid once it holds at least one
 * entry.
 */
package com.lanrato.riversdk.core.score

import com.lanrato.riversdk.core.base.BaseEntityInterface

class PopupScoreConfig: ArrayList<AppScoreBeanItem>(), BaseEntityInterface {

    fun isValid(): Boolean {
        return size > 0
    }

}
