/*
 * Distinct integer action codes from 101 to 111; 101 and 103 equal SQHWFunctionType's web-link and
 * user-center codes.
 */
package com.quanoria.sdk.basics.common;

public interface IActionType {
    int TYPE_OPEN_URL = 101;
    int TYPE_OPEN_BBS = 102;
    int TYPE_OPEN_USER_CENTER = 103;
    int TYPE_OPEN_CUSTOMER_SERVICE = 104;
    int TYPE_OPEN_VPLAYER = 105;
    int TYPE_OPEN_USER_AGREEMENT = 106;
    int TYPE_OPEN_PHONE_BIND = 107;
    int TYPE_GET_AGE_APPROPRIATE_ICON = 108;
    int TYPE_OPEN_AGE_APPROPRIATE_TIPS = 109;
    int TYPE_SHOW_SQ_PERSONAL_AUTH_DIALOG = 110;

    int TYPE_PERFORM_FEATURE = 111;

}
