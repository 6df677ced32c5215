/*
 * Keeps the viewer's battery and signal fields current from system broadcasts. A battery change
 * sets batteryLevel from the charge status or from the level/scale ratio. An RSSI change asks the
 * activity for a new Wi-Fi signalLevel, but only while Wi-Fi is on.
 */
package com.aldelio.cc.client.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;

class BatteryWifiReceiver extends BroadcastReceiver {
    final ViewerActivity activity;

    BatteryWifiReceiver(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
            // Charging stores the value 200 and full stores 100, so level readers must accept
            // values above 100.
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            if (status == BatteryManager.BATTERY_STATUS_CHARGING)
                this.activity.batteryLevel = 200;
            else if (status == BatteryManager.BATTERY_STATUS_FULL)
                this.activity.batteryLevel = 100;
            else {
                // If the level and scale extras are missing, the defaults of 99 of 100 give a
                // level of 99.
                int levelInt = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 99);
                int scaleInt = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                double level = levelInt;
                double scale = scaleInt;
                // Dividing as doubles avoids integer division, and the cast truncates, so level 45
                // of scale 50 gives 90 and 2 of 3 gives 66.
                this.activity.batteryLevel = ((int)(level / scale * 100.0D));
            }
        } else if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
            // With Wi-Fi off the event is ignored, and signalLevel keeps the cellular value set by
            // SignalStrengthListener.
            if (this.activity.getWifiManager().isWifiEnabled())
                this.activity.signalLevel = this.activity.calculateWifiLevel();
        }
    }
}
