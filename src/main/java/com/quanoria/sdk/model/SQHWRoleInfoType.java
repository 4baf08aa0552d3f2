/*
 * Role event codes 1000 to 1003, the same values as RoleInfoReportType's first four.
 */
package com.quanoria.sdk.model;

public class SQHWRoleInfoType {
    public static final int TYPE_ROLE_INFO_CREATE_ROLE = 1000;
    public static final int TYPE_ROLE_INFO_SELECT_SERVICE = 1001;
    public static final int TYPE_ROLE_INFO_ENTER_GAME = 1002;
    public static final int TYPE_ROLE_INFO_ROLE_UPGRADE = 1003;
}
