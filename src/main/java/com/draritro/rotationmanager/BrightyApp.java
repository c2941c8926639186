/*
 * Process-wide startup that publishes the default SharedPreferences through a static field and, on
 * Android O and later, registers the app's default and service notification channels. On first
 * launch it also inserts a default app row through DBAppsContentProvider. Other components read
 * BrightyApp.preferences directly, relying on Application.onCreate running before any service or
 * receiver of the process is created.
 */
package com.draritro.rotationmanager;

import channels.NotificationChannels;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import com.draritro.rotationmanager.data.DBAppsContentProvider;

import notification.NotificationHolder;

public class BrightyApp extends Application {

    public static SharedPreferences preferences;

    @Override
    public final void onCreate() {
        super.onCreate();

        Context context = getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel;

            channel = NotificationChannels.createDefaultChannel();
            NotificationChannels.applyName(channel);
            NotificationChannels.applySettings(channel);
            // The NotificationManager is cached in a shared static holder and fetched only if no
            // other code has set it yet.
            if(NotificationHolder.notificationManager == null)
                NotificationHolder.notificationManager  = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationHolder.notificationManager.createNotificationChannel(channel);

            channel = NotificationChannels.createServiceChannel();
            NotificationChannels.applyName(channel);
            NotificationChannels.applySettings(channel);
            if(NotificationHolder.notificationManager == null)
                NotificationHolder.notificationManager  = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationHolder.notificationManager.createNotificationChannel(channel);
        }

        // initial setup
        if(!preferences.getBoolean("isInitialSetupDone", false)) {
            insertDefaultApp(context);
            // The flag is set only after the insert returns, so a failed insert is retried on the
            // next launch; commit writes synchronously.
            preferences.edit().putBoolean("isInitialSetupDone", true).commit();
        }
    }

    public static void insertDefaultApp(Context context) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_statusflag", (String)null);
        contentValues.put("_domainname", "default");
        contentValues.put("_appname", "default");
        contentValues.put("_isautobrightness", 1);
        contentValues.put("_brightnesslevel", 2);

        // Inserts a row named default with auto brightness on and level 2. parseId reads the new
        // row's id from the returned Uri, and that id is not kept.
        Uri uri = context.getContentResolver().insert(DBAppsContentProvider.contentUri, contentValues);
        ContentUris.parseId(uri);
    }
}
