package com.telbenix.sosapp.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the local notification background service through an alarm manager!
 */
public final class NotificationServiceStarterReceiver extends BroadcastReceiver {

    /**
     * Does nothing except re-arm the alarm through NotificationEventReceiver, whatever intent
     * arrives.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        /* Setting the alarm here */
        NotificationEventReceiver.setupAlarm(context);
    }
}
