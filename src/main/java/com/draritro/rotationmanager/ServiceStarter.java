/*
 * Starts RotationMgrService in the foreground only while a stored on/off preference allows it.
 */
package com.draritro.rotationmanager;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

/** Starts RotationMgrService from the background paths (daily job, network changes, alarm). */
public final class ServiceStarter {

    /** Starts the service unless the user switched the app off (enabled by default). */
    public static void startIfEnabled(Context context) {
        if (BrightyApp.preferences.getBoolean("prefIsAppEnabled", true)) {
            // On Android 8 and later this is a foreground start, so the service must call
            // startForeground soon after it begins.
            ContextCompat.startForegroundService(context, new Intent(context, RotationMgrService.class));
        }
    }
}
