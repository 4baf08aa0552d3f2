package com.lanrato.riversdk.presenter

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.core.floatview.model.FunctionInfo
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo

/**
 * What the float menu (game helper) asks of its presenter.
 */
interface FloatViewPresenter {

    /** True when the menu may show over the game (the overlay permission is granted). */
    fun checkApplyPermission(activity: Activity, functionInfo: FunctionInfo?): Boolean

    fun requestFunctionInfo(context: Context?, callback: ResultCallback2<FunctionInfo?>)

    /** True when any function of the menu shows a red point. */
    fun hasRedPoint(functionInfo: FunctionInfo?): Boolean

    /** Opens a function of the menu; true when handled. */
    fun openMenuItem(activity: Activity, functionInfo: FunctionInfo, menuFunctionInfo: MenuFunctionInfo): Boolean

    fun reportFunctionClick(activity: Activity?, ext: String, functionName: String, functionType: String?)
}
