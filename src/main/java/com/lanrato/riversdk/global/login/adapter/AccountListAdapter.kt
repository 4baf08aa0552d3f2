/*
 * Shows saved accounts in a list adapter, with each row giving a username and a delete icon.
 * Tapping delete removes that entry from the mutable list the caller passed in and refreshes the
 * rows. It then reports the removed entry through the callback, and reports emptiness once no
 * entries remain.
 */
package com.lanrato.riversdk.global.login.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.login.model.UserInfo

class AccountListAdapter(
    private val context: Context,
    private val accountList: MutableList<UserInfo>,
    private val callback: OnDeleteCallback?
): BaseAdapter() {

    override fun getCount(): Int {
        return accountList.size
    }

    override fun getItem(position: Int): UserInfo {
        return accountList[position]
    }

    override fun getItemId(position: Int): Long {
        // The id is just the position, so the ids of later rows shift down after a removal.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var view = convertView
        val holder: CellHolder
        if (view == null) {
            val layoutId = ResourceUtils.getLayoutId(context, "g1_sdk_login_item_account_list")
            view = LayoutInflater.from(context).inflate(layoutId, null)
            holder = CellHolder()
            holder.tvAccount = view.findViewById(ResourceUtils.getResourceId(context, "tvAccount"))
            holder.ivDelete = view.findViewById(ResourceUtils.getResourceId(context, "ivDelete"))
            view.tag = holder
        } else {
            // A reused row carries the holder set when it was first inflated, so its child views
            // are looked up only once.
            holder = view.tag as CellHolder
        }
        val account = accountList[position].username
        holder.tvAccount?.text = account
        // The listener is reassigned on each bind, so a recycled row deletes its current position.
        // For example, tapping row 1 of three removes the second entry.
        holder.ivDelete?.setOnClickListener {
            val userInfo = accountList.removeAt(position) // 记录即将删除的条目
            notifyDataSetChanged() // 更新列表的显示
            callback?.delete(userInfo)
            // empty() is called only after delete(), and only when the last entry was removed.
            if (accountList.isEmpty()) {
                callback?.empty()
            }
        }
        return view
    }

    private class CellHolder {
        var tvAccount: TextView? = null
        var ivDelete: ImageView? = null
    }

    interface OnDeleteCallback {
        fun delete(userInfo: UserInfo)
        fun empty()
    }
}
