package com.lanrato.riversdk.global.floatview

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import com.lanrato.riversdk.GsonProvider
import com.lanrato.riversdk.OverlayPermissionUtils
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.constant.GlobalURLConstant
import com.lanrato.riversdk.core.floatview.model.FunctionInfo
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils
import com.lanrato.riversdk.data.RoleData
import com.lanrato.riversdk.floatmenu.FloatMenuPresenter
import com.lanrato.riversdk.floatview.FloatViewNetRequestUtils
import com.lanrato.riversdk.style.DefaultStyles
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The game helper: the float menu's functions for the current role (user center, support,
 * custom links...), loaded from the SDK's action service and kept for the next opening. A tap
 * opens the function as the server says (browser or web view). The helper asks, once, for the
 * overlay permission it needs to show over the game; with it granted the float menu is switched on.
 */
class GameHelperActivity : Activity() {

    private val presenter = FloatMenuPresenter()
    private val scope = MainScope()
    private var functionInfo: FunctionInfo? = null
    private lateinit var listView: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ResourceUtils.getLayoutId(this, "g1_sdk_game_helper_layout"))
        findViewById<View>(ResourceUtils.getResourceId(this, "iv_game_helper_close")).setOnClickListener { finish() }
        listView = findViewById(ResourceUtils.getResourceId(this, "lv_game_helper_menu"))
        listView.emptyView = findViewById(ResourceUtils.getResourceId(this, "tv_game_helper_empty"))
        listView.setOnItemClickListener { _, _, position, _ -> openFunction(position) }
        showFunctions(presenter.getFunctionInfo(this))
        loadFunctions()
        askOverlayPermission()
    }

    override fun onResume() {
        super.onResume()
        // Back from the system's permission page: switch the float menu on once it is granted.
        if (!presenter.isFloatEnabled() && presenter.checkApplyPermission(this, functionInfo)) {
            presenter.enableFloatView()
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    /**
     * Without the permission, and unless the player chose never to be asked, the permission dialog
     * shows; a confirm opens the system page that grants it.
     */
    private fun askOverlayPermission() {
        if (presenter.checkApplyPermission(this, functionInfo) || presenter.menuHelper.isFloatViewNeverShow(this)) {
            return
        }
        scope.launch {
            val choice = presenter.requestApplyPermission(this@GameHelperActivity)
            LogHelper.d(TAG, "overlay permission choice=$choice")
            if (choice == 1) {
                try {
                    OverlayPermissionUtils.applyPermission(this@GameHelperActivity, packageName)
                } catch (e: Exception) {
                    LogHelper.e(TAG, "applyPermission error:$e")
                }
            }
        }
    }

    private fun loadFunctions() {
        val user = UserInformation.getInstance()
        val params = FloatViewNetRequestUtils.getFunctionListParams(
            RoleData(user.serverId, user.roleId, user.roleName, user.roleLevel)
        )
        params.putString("game_id", SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID"))
        params.putString("action", FloatViewNetRequestUtils.GET_SDK_PARAM_ACTION)
        scope.launch {
            try {
                val result = withContext(Dispatchers.IO) {
                    CoroutineNetRequestUtils.getRequestServer(
                        GlobalURLConstant.getFloatViewSdkExecuteUrl(), RequestEntity.obtain(params)
                    )
                }
                val data = result.optJSONObject("data")
                if (result.optInt("result") != 1 || data == null) {
                    LogHelper.w(TAG, "loadFunctions fail! msg=" + result.optString("msg"))
                    return@launch
                }
                val info = GsonProvider.getGson().fromJson(data.toString(), FunctionInfo::class.java)
                presenter.saveFunctionInfo(this@GameHelperActivity, info)
                DefaultStyles.cacheFunctionInfo(info)
                showFunctions(info)
            } catch (e: Exception) {
                LogHelper.e(TAG, "loadFunctions error:$e")
            }
        }
    }

    /** One row per function; a red point shows as a dot after the name. */
    private fun showFunctions(info: FunctionInfo?) {
        functionInfo = info
        val names = info?.function_lists?.map {
            it.FUNCTION_NAME + if ("1" == it.HAS_RED_POINT) "  \u25CF" else ""
        } ?: emptyList()
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, names)
    }

    private fun openFunction(position: Int) {
        val info = functionInfo ?: return
        val item = info.function_lists?.getOrNull(position) ?: return
        presenter.openMenuItem(this, info, item)
        showFunctions(info)
    }

    companion object {
        private const val TAG = "GameHelperActivity"
    }
}
