/*
 * Phone-state listener that stores the latest GSM signal strength in the static CurSiganlStr,
 * where other code can poll it.
 */
package com.jalderio.mus.util;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

public class GsmSignalStrListener extends PhoneStateListener {

    //3G/4G 信号
    public static int CurSiganlStr = 0;
    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        // Overwritten on each callback. Until the first callback the value stays 0.
        CurSiganlStr =signalStrength.getGsmSignalStrength();//获取gsm信号强度
    }
}
