package com.google.android.gms.internal.play_billing;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.draritro.rotationmanager.BrightyApp;
import com.draritro.rotationmanager.RotationMgrService;

/** Starts RotationMgrService from the background paths (daily job, network changes, alarm). */
public final class a2_2 {

    /** Starts the service unless the user switched the app off (enabled by default). */
    public static void a(Context context) {
        if (BrightyApp.preferences.getBoolean("prefIsAppEnabled", true)) {
            ContextCompat.startForegroundService(context, new Intent(context, RotationMgrService.class));
        }
    }
}
