/*
 * Builds the global login screen: it inflates a layout into this view, binds the account and
 * password fields, the login, register, forgot-password and saved-accounts controls, and adds a
 * row of third-party login buttons. Clicks reach onClick and are handed to the presenter, and the
 * login button goes through a fast-click guard first. Login results come back through
 * ViewLoginCallback, which reports errors by toast, dialog and the SDK login callback, and passes
 * success to AccountManager. Saved accounts load on a background task into mAccountList, which the
 * drop-down popup, delete and item-click handlers all read.
 */
package com.lanrato.riversdk.global.login.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import com.lanrato.riversdk.bind.AccountManager
import com.lanrato.riversdk.callback.LoginErrorCallback
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.global.login.adapter.AccountListAdapter
import com.lanrato.riversdk.global.login.adapter.AccountListAdapter.OnDeleteCallback
import com.lanrato.riversdk.core.login.model.UserInfo
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.IView
import com.lanrato.riversdk.core.view.OnAbortFastClickListener
import com.lanrato.riversdk.bind.LoginFeatureConfig
import com.lanrato.riversdk.globallogin.GlobalLoginDao
import com.lanrato.riversdk.logintype.LoginTypeChecker
import com.lanrato.riversdk.presenter.LoginPresenter
import com.lanrato.riversdk.twitter.TwitterInstallChecker
import com.lanrato.riversdk.StringUtils
import com.lanrato.riversdk.TaskExecutor
import java.util.ArrayList
import java.util.Locale

/**
 * Serves as click listener for its own buttons, item listener for the account popup and delete
 * callback for the account list adapter.
 */
class GlobalLoginView(activity: Activity?, private val presenter: LoginPresenter) : IView(activity), AdapterView.OnItemClickListener, OnDeleteCallback {

    /**
     * Created on the first showAccountList call and reused after that; it stays null until then,
     * which is why empty() checks it.
     */
    private var accountListView: PopupWindow? = null
    /**
     * Replaced as a whole by initLocalData. The popup adapter receives whichever list instance
     * exists when the popup is first built.
     */
    private var mAccountList = ArrayList<UserInfo>()

    /**
     * The activity!! here means the constructor throws if it is given a null activity.
     */
    private val loginCallback: ViewLoginCallback = ViewLoginCallback(activity!!, presenter)
    private val llAuthrizedAppList: LinearLayout
    private val etAccount: EditText
    private val etPassword: EditText
    private val btnLogin: Button
    private val btnRegister: Button
    private val ivForgetPwd: ImageView
    private val ivMoreAccount: ImageView
    /**
     * Only the login button uses this guard. A rejected click only logs, so it never reaches the
     * presenter's login.
     */
    private val abortFastClickListener: OnAbortFastClickListener = object : OnAbortFastClickListener(1000, this) {
        override fun onClickTooFast(v: View) {
            LogHelper.d(TAG, "$v click too fast!")
        }
    }

    init {
        tag = TAG
        // Inflating with this view as root attaches the layout's children directly, so the
        // findViewById calls below resolve against it.
        View.inflate(
            mActivity,
            ResourceUtils.getLayoutId(mActivity, "g1_sdk_login_view_layout"),
            this
        )
        llAuthrizedAppList =
            findViewById(ResourceUtils.getResourceId(context, "ll_authrized_app_list"))
        etAccount = findViewById(ResourceUtils.getResourceId(context, "et_account"))
        etPassword = findViewById(ResourceUtils.getResourceId(context, "et_password"))
        setEditTextPwdInputType(etPassword)
        btnLogin = findViewById(ResourceUtils.getResourceId(context, "btn_login"))
        btnRegister = findViewById(ResourceUtils.getResourceId(context, "btn_register"))
        ivForgetPwd = findViewById(ResourceUtils.getResourceId(context, "iv_forget_pwd"))
        ivMoreAccount = findViewById(ResourceUtils.getResourceId(context, "iv_more_account"))

        btnLogin.setOnClickListener(abortFastClickListener)
        btnRegister.setOnClickListener(this)
        ivForgetPwd.setOnClickListener(this)
        ivMoreAccount.setOnClickListener(this)
        // Stays hidden until updateAccountList finds more than one saved account.
        ivMoreAccount.visibility = View.GONE

        // Order matters: initView restores saved credentials and adds the buttons synchronously,
        // and the account list arrives later from the background task.
        initView()
        initLocalData()
    }


    private fun addAuthorizedLoginBtn(context: Context) {
        val loginButtonFactory = LoginTypeChecker.loginButtonFactory
        val loginTypes = loginButtonFactory.getThirdLoginTypeArray(context)
        // With no third-party types configured, the method returns early and adds no buttons at
        // all, not even the guest button.
        if (loginTypes.isNullOrEmpty()) return
        // Converting through a set drops duplicate type names before the list is edited.
        val loginTypeList: MutableList<String> = ArrayList(loginTypes.toSet())
        if (!loginTypeList.contains(UserType.ANYNOMOUS_TYPE.name)) {
            loginTypeList.add(0, UserType.ANYNOMOUS_TYPE.name)
        }
        // The package name is checked case-insensitively, so a package such as "x.HUAWEI.y" also
        // adds the Huawei type.
        if (getContext().packageName.lowercase(Locale.getDefault()).contains(".huawei")
            && !loginTypeList.contains(UserType.HUAWEI_TYPE.name)) {
            loginTypeList.add(UserType.HUAWEI_TYPE.name)
        }
        if (loginTypeList.contains(UserType.TWITTER_TYPE.name)
            && TwitterInstallChecker.isInstalled(mActivity)) {
            loginTypeList.remove(UserType.TWITTER_TYPE.name)
        }
        // The names are sorted alphabetically, then guest is moved back to index 0, so the final
        // order is guest followed by the others in name order.
        loginTypeList.sort()
        // The guest login button always comes first
        loginTypeList.remove(UserType.ANYNOMOUS_TYPE.name)
        loginTypeList.add(0, UserType.ANYNOMOUS_TYPE.name)
        // Phone login is offered only when the feature config enables it.
        if (loginTypeList.contains(UserType.PHONE_TYPE.name)
            && !LoginFeatureConfig.instance.isPhoneLoginEnabled()) {
            loginTypeList.remove(UserType.PHONE_TYPE.name)
        }
        for (l in loginTypeList) {
            LogHelper.d(TAG, "login type=$l")
            val loginType = UserType.toUserType(l)
            val factory = LoginTypeChecker.loginButtonFactory
            val loginBtn = factory.createLoginButton(loginType, activity, presenter, loginCallback)
            // The factory may return null for a type; that type simply gets no button.
            if (loginBtn == null) {
                continue
            }
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.gravity = Gravity.CENTER
            // Giving every button weight 1 spreads them evenly across the row.
            params.weight = 1f
            llAuthrizedAppList.addView(loginBtn, params)
        }
    }

    private fun initLocalData() {
        // The DAO is read off the UI thread, and updateAccountList then posts the icon change back
        // to the UI thread.
        TaskExecutor.getInstance().execute {
            mAccountList = ArrayList(
                GlobalLoginDao.getAllAccounts(
                    mActivity
                )
            )
            updateAccountList()
        }
    }

    private fun initPopWindow() {
        // The width is measured when the popup is first opened, so the popup matches the width of
        // the account field's row.
        val pwAccountList = etAccount.parent as View
        val width = pwAccountList.width
        accountListView = PopupWindow(etAccount, width, 300, true)
        // On dismissal the icon visibility is computed again, for example after entries were
        // deleted from the list.
        accountListView!!.setOnDismissListener { updateAccountList() }
        val contentView = LayoutInflater.from(mActivity).inflate(
            ResourceUtils.getLayoutId(mActivity, "g1_sdk_login_pop_account_list"),
            null
        )
        val contentLv =
            contentView.findViewById<ListView>(ResourceUtils.getResourceId(
                mActivity,
                "lvAccountList"
            ))
        contentLv.adapter = AccountListAdapter(mActivity, mAccountList, this)
        contentLv.onItemClickListener = this
        accountListView!!.contentView = contentView
        accountListView!!.isTouchable = true
        accountListView!!.setBackgroundDrawable(BitmapDrawable())
    }

    private fun initView() {
        val account = GlobalLoginDao.getUsername(activity)
        val password = GlobalLoginDao.getPassword(activity)
        // Both values must be non-empty. A saved username without a password leaves both fields
        // blank.
        if (StringUtils.isNotEmpty(account) && StringUtils.isNotEmpty(password)) {
            etAccount.setText(account)
            etPassword.setText(password)
        }
        addAuthorizedLoginBtn(context)
    }

    private fun showAccountList() {
        if (accountListView == null) {
            initPopWindow()
        }
        // The popup is anchored directly under the account field with no offset.
        accountListView!!.showAsDropDown(etAccount, 0, 0)
    }

    private fun updateAccountList() {
        TaskExecutor.getInstance().runOnUiThread {
            // With 2 saved accounts the icon is shown; with 0 or 1 it is hidden.
            ivMoreAccount.visibility =
                if (mAccountList.size > 1) View.VISIBLE else View.GONE
        }
    }

    override fun delete(userInfo: UserInfo) {
        // The account is removed from storage. If it was the account shown in the field, the
        // fields are refilled from the first entry of mAccountList.
        GlobalLoginDao.removeAccount(mActivity, userInfo.username)
        if (userInfo.username == etAccount.text.toString().trim() && mAccountList.size > 0
        ) {
            val userInfo = mAccountList[0]
            etAccount.setText(userInfo.username)
            etPassword.setText(userInfo.pwd)
        }
    }

    /**
     * Saving empty credentials means the next initView finds nothing to restore.
     */
    override fun empty() {
        etAccount.setText("")
        etPassword.setText("")
        ivMoreAccount.visibility = View.GONE
        GlobalLoginDao.saveUsername(mActivity, "")
        GlobalLoginDao.savePassword(mActivity, "")
        if (accountListView != null) accountListView!!.dismiss()
    }

    /**
     * The lifecycle hooks from here down to onDestroy have no behaviour in this view.
     */
    override fun onCreate(activity: Activity?) {

    }

    override fun onStop(activity: Activity?) {

    }

    override fun onRestart(activity: Activity?) {

    }

    override fun onStart(activity: Activity?) {

    }

    override fun onResume(activity: Activity?) {

    }

    override fun onPause(activity: Activity?) {

    }

    override fun onDestroy(activity: Activity?) {

    }

    override fun onActivityResult(
        activity: Activity?,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Results are forwarded unchanged to AccountManager.
        AccountManager.onActivityResult(activity, requestCode, resultCode, data)
    }

    override fun onClick(v: View) {
        // Every click is tracked before it is dispatched, including clicks that match none of the
        // branches below.
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        if (v == btnLogin) {
            val username = etAccount.text.toString().trim()
            val password = etPassword.text.toString().trim()
            // Both values are trimmed, so surrounding spaces never reach the presenter.
            presenter.login(activity, username, password, loginCallback)
        } else if (v == btnRegister) {
            presenter.openRegister()
        } else if (v == ivForgetPwd) {
            presenter.openForgetPassword(activity)
        } else if (v == ivMoreAccount) {
            showAccountList()
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        accountListView?.dismiss()
        // The position indexes mAccountList directly, the same list the popup adapter was built
        // with.
        val userInfo = mAccountList[position]
        etAccount.setText(userInfo.username)
        etPassword.setText(userInfo.pwd)
    }

    /**
     * When closeActivityAfterLoginSucc is false, a successful login skips presenter.onLoginSuccess
     * but still notifies AccountManager.
     */
    open class ViewLoginCallback constructor(private val activity: Activity,  private val presenter: LoginPresenter, private val closeActivityAfterLoginSucc: Boolean = true) : ResultCallback2<Map<String, String>> {
        private fun handleLoginError(statusCode: Int, errorMsg: String) {
            // An empty message produces neither a toast nor the SDK callback.
            if (StringUtils.isNotEmpty(errorMsg)) {
                ToastUtil.toastByData(activity, errorMsg)
                val callback =
                    SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)
                // Only a registered LOGIN callback that also implements LoginErrorCallback hears
                // about errors.
                if (callback is LoginErrorCallback) {
                    callback.onLoginError(activity, statusCode, errorMsg)
                }
            }
        }

        /**
         * onError reports straight away, while onFailure first goes through a dialog.
         */
        override fun onError(statusCode: Int, errorMsg: String) {
            handleLoginError(statusCode, errorMsg)
        }

        override fun onFailure(statusCode: Int, errorMsg: String) {
            // The trailing lambda passes the message it receives to handleLoginError with the
            // original status code; the other lambda does nothing.
            AccountManager.showErrorDialog(
                activity, errorMsg, { }){ it -> handleLoginError(statusCode, it) }
        }

        override fun onSuccess(statusCode: Int, params: Map<String, String>) {
            if (closeActivityAfterLoginSucc) {
                presenter.onLoginSuccess(activity)
            }
            val callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)
            AccountManager.onLoginSuccess(params, callback)
        }
    }

    companion object {
        const val TAG = "GlobalLoginView"

        /**
         * Setting the tag repeats what init already does, so both creation paths give the same
         * tag.
         */
        fun newInstance(activity: Activity?, presenter: LoginPresenter): GlobalLoginView {
            val view = GlobalLoginView(activity, presenter)
            view.tag = TAG
            return view
        }
    }
}
