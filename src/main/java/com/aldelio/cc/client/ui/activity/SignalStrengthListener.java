/*
 * Turns cellular signal readings into a level from 0 to 4 in ViewerActivity.signalLevel, but only
 * while Wi-Fi is off. When Wi-Fi is on, BatteryWifiReceiver sets the level from RSSI instead. GSM
 * networks use the GSM signal strength value. Other networks use the EVDO SNR, or, when that is
 * -1, the weaker of the levels derived from CDMA dBm and Ec/Io.
 */
package com.aldelio.cc.client.ui.activity;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

class SignalStrengthListener extends PhoneStateListener {
    final ViewerActivity activity;

    SignalStrengthListener(ViewerActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength)
    {
        if (!this.activity.getWifiManager().isWifiEnabled())
            if (signalStrength.isGsm()) {
                // 99 and 2 both give 0. Otherwise 13 and up gives 4, 9 to 12 gives 3, 6 to 8 gives
                // 2, 4 to 5 gives 1, and anything lower gives 0.
                if ((signalStrength.getGsmSignalStrength() != 99) && (signalStrength.getGsmSignalStrength() != 2))
                    if (signalStrength.getGsmSignalStrength() > 12)
                        this.activity.signalLevel = 4;
                    else if (signalStrength.getGsmSignalStrength() > 8)
                        this.activity.signalLevel = 3;
                    else if (signalStrength.getGsmSignalStrength() > 5)
                        this.activity.signalLevel = 2;
                    else if (signalStrength.getGsmSignalStrength() > 3)
                        this.activity.signalLevel = 1;
                    else
                        this.activity.signalLevel = 0;
                else
                    this.activity.signalLevel = 0;
            } else {
                // An EVDO SNR of -1 means the level is taken from the CDMA dBm and Ec/Io readings.
                int evdoSnr = signalStrength.getEvdoSnr();
                int cdmaDbm = signalStrength.getCdmaDbm();
                int cdmaEcio = signalStrength.getCdmaEcio();
                int levelCdmaDbm = 0;
                int levelCdmaEcio = 0;
                if (evdoSnr == -1) {
                    // At -75 dBm or stronger the level is 4. The lower bounds for 3, 2 and 1 are
                    // -85, -95 and -100, and anything weaker is 0.
                    if (cdmaDbm >= -75)
                        levelCdmaDbm = 4;
                    else if (cdmaDbm >= -85)
                        levelCdmaDbm = 3;
                    else if (cdmaDbm >= -95)
                        levelCdmaDbm = 2;
                    else if (cdmaDbm >= -100)
                        levelCdmaDbm = 1;
                    else {
                        levelCdmaDbm = 0;
                    }
                    // The Ec/Io bands start at -90 for level 4 and step down by 20 to -110, -130
                    // and -150. Anything below that is 0.
                    if (cdmaEcio >= -90)
                        levelCdmaEcio = 4;
                    else if (cdmaEcio >= -110)
                        levelCdmaEcio = 3;
                    else if (cdmaEcio >= -130)
                        levelCdmaEcio = 2;
                    else if (cdmaEcio >= -150)
                        levelCdmaEcio = 1;
                    else {
                        levelCdmaEcio = 0;
                    }
                    // The lower of the two levels wins: for example, -80 dBm gives 3 and Ec/Io
                    // -140 gives 1, so the result is 1.
                    this.activity.signalLevel = ((levelCdmaDbm < levelCdmaEcio) ? levelCdmaDbm : levelCdmaEcio);
                } else if ((evdoSnr == 7) || (evdoSnr == 8)) {
                    this.activity.signalLevel = 4;
                } else if ((evdoSnr == 5) || (evdoSnr == 6)) {
                    this.activity.signalLevel = 3;
                } else if ((evdoSnr == 3) || (evdoSnr == 4)) {
                    this.activity.signalLevel = 2;
                } else if ((evdoSnr == 1) || (evdoSnr == 2))
                    this.activity.signalLevel = 1;
                else
                    this.activity.signalLevel = 0;
            }
    }
}
