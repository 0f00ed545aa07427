/*
 * Receiver that only logs the reason extra of each broadcast it gets.
 */
package com.caltanix.mosdk.floatwindow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caltanix.mosdk.MOLog;

/**
 * Told when system dialogs close, such as on a Home key press.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without a reason extra logs the text null.
        MOLog.info("HomeWatcherReceiver: " + intent.getStringExtra("reason"));
    }
}
