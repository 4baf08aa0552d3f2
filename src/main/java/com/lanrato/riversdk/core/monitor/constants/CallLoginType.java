package com.lanrato.riversdk.core.monitor.constants;

import com.lanrato.riversdk.core.login.model.UserType;

import java.util.Locale;

/**
 * The login type as the login and bind events report it: the user type's name without "_TYPE",
 * in lower case ("google", "facebook", "anynomous", "migrate_code"), "none" for no type.
 */
public final class CallLoginType {

    private CallLoginType() {
    }

    public static String get(UserType userType) {
        if (userType == null || userType == UserType.NULL_TYPE) {
            return "none";
        }
        String name = userType.name();
        if (name.endsWith("_TYPE")) {
            name = name.substring(0, name.length() - "_TYPE".length());
        }
        return name.toLowerCase(Locale.ROOT);
    }
}
