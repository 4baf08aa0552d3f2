/*
 * Single-method callback that receives the Dialog a touch happened on.
 */
package com.lanrato.riversdk.dialog3

import android.app.Dialog

/**
*  Dialog 点击事件监听
*/
fun interface DialogTouchListener {//等价于SAM

    fun onTouch(dialog: Dialog)
}
