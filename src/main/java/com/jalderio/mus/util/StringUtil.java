/*
 * Turns "[rrggbb]text[-]" colour markup into HTML font tags, in the same way as
 * NotificationHelper.getDate.
 */
package com.jalderio.mus.util;

public class StringUtil {
    public static String getDate(String orgDate) {
        //将[颜色]标记转换为font标签
        Logger.d("notification before:" + orgDate);

        String desstr = orgDate.replace("[-]", "</font>");
        desstr = desstr.replace("[", "<font color=\"#");
        desstr = desstr.replace("]", "\">");
        Logger.d("notification after:" + desstr);
        return desstr;
    }
}
