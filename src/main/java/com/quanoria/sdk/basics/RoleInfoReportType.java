/*
 * Integer codes 1000 to 1006 for role events such as creating, selecting, upgrading and logging
 * out a role; 1000 to 1003 equal SQHWRoleInfoType's values.
 */
package com.quanoria.sdk.basics;

public class RoleInfoReportType {
    public static final int TYPE_ROLE_INFO_CREATE_ROLE = 1000;
    public static final int TYPE_ROLE_INFO_SELECT_SERVICE = 1001;
    public static final int TYPE_ROLE_INFO_ENTER_GAME = 1002;
    public static final int TYPE_ROLE_INFO_ROLE_UPGRADE = 1003;
    public static final int TYPE_ROLE_INFO_SELECT_ROLE = 1004;
    public static final int TYPE_ROLE_INFO_COMPLETE_TUTORIAL = 1005;
    public static final int TYPE_ROLE_INFO_ROLE_LOGOUT = 1006;
}
