package com.aldelio.cc.client.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tracks the battery level and the wifi signal level for the viewer from system broadcasts.
 */
class BatteryWifiReceiver extends BroadcastReceiver {
    final ViewerActivity activity;

    BatteryWifiReceiver(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("android.intent.action.BATTERY_CHANGED")) {
            // Status 2 stores the value 200 and status 5 stores 100, so level readers must accept
            // values above 100.
            int status = intent.getIntExtra("status", 0);
            if (status == 2)
                this.activity.batteryLevel = 200;
            else if (status == 5)
                this.activity.batteryLevel = 100;
            else {
                // Defaults of 99 and 100 give 99 when the extras are missing. Level 37 with scale
                // 50 gives 74.
                int levelInt = intent.getIntExtra("level", 99);
                int scaleInt = intent.getIntExtra("scale", 100);
                double level = levelInt;
                double scale = scaleInt;
                this.activity.batteryLevel = ((int)(level / scale * 100.0D));
            }
        } else if (action.equals("android.net.wifi.RSSI_CHANGED")) {
            // The wifi level is ignored while wifi is off, so the cellular listener keeps
            // ownership of signalLevel.
            if (this.activity.getWifiManager().isWifiEnabled())
                this.activity.signalLevel = this.activity.calculateWifiLevel();
        }
    }
}
