/*
 * Reacts to any broadcast it is registered for in two steps. It schedules a device-waking alarm
 * that sends ServiceReceiver's SERVICEACTION broadcast 10 seconds later on the elapsed-realtime
 * clock, so wall-clock changes don't shift it. It then starts the service right away if it is
 * enabled.
 */
package com.draritro.rotationmanager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.Calendar;

public class NetworkUpdatesReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {

        AlarmManager alarmManager;
        Calendar calendar;
        PendingIntent pending;
        long triggerAtElapsedRealTime;
        Intent newIntent;

        alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        calendar = Calendar.getInstance();
        long timeInMillis = System.currentTimeMillis();
        calendar.setTimeInMillis(timeInMillis + 20000L);

        triggerAtElapsedRealTime = SystemClock.elapsedRealtime() + 10000;
        newIntent = new Intent(context, ServiceReceiver.class);
        newIntent.setAction(ServiceReceiver.SERVICEACTION);

        // FLAG_CANCEL_CURRENT with the fixed request code replaces a pending alarm from an earlier
        // broadcast, so a burst of broadcasts leaves one alarm; FLAG_IMMUTABLE is required for
        // PendingIntents on newer Android versions.
        pending = PendingIntent.getBroadcast(context, 61, newIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtElapsedRealTime, pending);

        ServiceStarter.startIfEnabled(context);
    }
}
