package com.lanrato.riversdk.update;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Purchase result messages carry their codes in front: "[errCode][otherCode]text". This reads
 * them back, and holds whether purchase error dialogs are shown.
 */
public final class MsgParser {

    private static final Pattern LEADING_CODE = Pattern.compile("^\\[(-?\\w+)\\]");

    private static volatile boolean billingErrorDialogDisabled;

    private MsgParser() {
    }

    /**
     * The first code and the text after it: "[3]Billing unavailable" gives ("3", "Billing
     * unavailable"); null when the message does not start with a code.
     */
    public static Pair<String, String> getCodePair(String msg) {
        if (msg == null) {
            return null;
        }
        Matcher m = LEADING_CODE.matcher(msg);
        if (!m.find()) {
            return null;
        }
        return new Pair<>(m.group(1), msg.substring(m.end()));
    }

    public static Pair<String, String> parse(String msg) {
        return getCodePair(msg);
    }

    /**
     * All leading codes, in order: "[20000][3]text" gives ["20000", "3"]; null when there are
     * fewer than two.
     */
    public static List<String> getCodeList(String msg) {
        List<String> codes = new ArrayList<>();
        String rest = msg;
        Pair<String, String> pair;
        while ((pair = getCodePair(rest)) != null) {
            codes.add(pair.first);
            rest = pair.second;
        }
        return codes.size() < 2 ? null : codes;
    }

    public static void setBillingErrorDialogDisabled(boolean disabled) {
        billingErrorDialogDisabled = disabled;
    }

    public static boolean isBillingErrorDialogDisabled() {
        return billingErrorDialogDisabled;
    }
}
