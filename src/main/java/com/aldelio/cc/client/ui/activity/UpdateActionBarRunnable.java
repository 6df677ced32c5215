/*
 * Restyles the top tab action bar to show connection state. It uses an unconnected background when
 * disconnected and the transparent dark background when connected.
 */
package com.aldelio.cc.client.ui.activity;

import android.annotation.SuppressLint;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.util.DisplayUtils;

class UpdateActionBarRunnable implements Runnable {
    private final boolean connected;
    final TopTabActivity activity;

    UpdateActionBarRunnable(TopTabActivity activity, boolean connected) {
        this.activity = activity;
        this.connected = connected;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    public void run()
    {
        if (!connected)
            this.activity.getSupportActionBar().setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.ab_transparent_unconnected));
        else
            this.activity.getSupportActionBar().setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.abc_ab_transparent_dark_holo));
        // On large screens the options menu is invalidated, so the menu callbacks run again with
        // the new state.
        if (DisplayUtils.isLargeScreen())
            this.activity.invalidateOptionsMenu();
    }
}
