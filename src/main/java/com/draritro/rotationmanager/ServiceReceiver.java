/*
 * Restarts the rotation service through ServiceStarter when a broadcast carrying SERVICEACTION
 * arrives.
 */
package com.draritro.rotationmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives NetworkUpdatesReceiver's alarm and starts the rotation service again. */
public class ServiceReceiver extends BroadcastReceiver {

    public static final String SERVICEACTION = "com.draritro.rotationmanager.ServiceReceiver.SERVICEACTION";

    @Override
    public final void onReceive(Context context, Intent intent) {
        // With the constant on the left, a null action compares false; broadcasts with any other
        // action are ignored.
        if (SERVICEACTION.equals(intent.getAction())) {
            ServiceStarter.startIfEnabled(context);
        }
    }
}
