package com.telbenix.sosapp.BroadcastReceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telbenix.sosapp.Utils.NotificationService;

/**
 * Arms the repeating alarm that checks for new messages and notifications; each alarm starts
 * NotificationService.
 */
public class NotificationEventReceiver extends BroadcastReceiver {

    private static final long NOTIFICATIONS_INTERVAL = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

    public static void setupAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, NotificationEventReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + NOTIFICATIONS_INTERVAL,
                NOTIFICATIONS_INTERVAL, alarmIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, NotificationService.class));
    }
}
