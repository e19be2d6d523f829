/*
 * Schedules one wake-up broadcast with action "ALARM_RECEIVER" a day after the call, and does
 * nothing if no AlarmManager is available.
 */
package com.syvivel.updater.appmonitor.App_Mo_util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class AlarmUtil {

    public static void setAlarm(Context ctx) {

        AlarmManager manager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

        if (manager != null) {
            int flag;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flag = PendingIntent.FLAG_IMMUTABLE;
            } else {
                flag = PendingIntent.FLAG_UPDATE_CURRENT;
            }
            // Request code 0 and the same action give an equal PendingIntent on each call, so set
            // replaces any pending alarm instead of adding another.
            PendingIntent pIntent = PendingIntent.getBroadcast(ctx, 0, new Intent("ALARM_RECEIVER"), flag);
            long triggerAt = System.currentTimeMillis() + AlarmManager.INTERVAL_DAY;
            manager.set(AlarmManager.RTC_WAKEUP, triggerAt, pIntent);
        }

    }

}
