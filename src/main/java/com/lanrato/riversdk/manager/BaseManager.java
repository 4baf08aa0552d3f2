/*
 * Abstract base for the SDK's managers. It holds the current role data and requires subclasses to
 * handle context and activity attach, activity detach, and release.
 */
package com.lanrato.riversdk.manager;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.data.RoleData;

/**
 * BaseManager 类，所有管理类的基类
 */
public abstract class BaseManager {
    public final static String MANAGER_NAME = "IManager";
    /**
     * This field is null until setRoleData is called, and getRoleData returns whatever was last
     * set, including null.
     */
    protected RoleData roleData;

    public BaseManager() {
    }

    /**
     * 设置角色数据
     */
    public void setRoleData(RoleData roleData) {
        this.roleData = roleData;
    }

    /**
     * 获取角色数据
     */
    public RoleData getRoleData() {
        return roleData;
    }

    /**
     * 关联 Context
     */
    public abstract void attachContext(Context context);

    /**
     * 关联 Activity
     */
    public abstract void attachActivity(Activity activity);

    /**
     * 解除 Activity 关联
     */
    public abstract void detachActivity(Activity activity);

    /**
     * 释放资源
     */
    public abstract void release();
}
