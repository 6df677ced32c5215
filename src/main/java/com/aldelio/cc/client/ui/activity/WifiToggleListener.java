/*
 * Switches Wi-Fi on or off to match the new preference value. It then schedules message 0 on the
 * activity's wifiStatusHandler three seconds later.
 */
package com.aldelio.cc.client.ui.activity;

import android.net.wifi.WifiManager;
import android.preference.Preference;

class WifiToggleListener implements Preference.OnPreferenceChangeListener {
    final AppPreferenceActivity activity;
    private final WifiManager wifiManager;

    WifiToggleListener(AppPreferenceActivity activity, WifiManager wifiManager) {
        this.activity = activity;
        this.wifiManager = wifiManager;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        this.wifiManager.setWifiEnabled(((Boolean)newValue).booleanValue());
        // The 3000 ms delay lets the toggle take effect before message 0 is handled.
        this.activity.wifiStatusHandler.sendEmptyMessageDelayed(0, 3000L);
        // Returning true lets the preference store the new value.
        return true;
    }
}
