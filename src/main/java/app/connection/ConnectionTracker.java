/*
 * Binds to and unbinds from services, ignoring the errors that unbinding can throw. Binding first
 * refuses a target package flagged as stopped. It then uses the flag-based bindService call on
 * older platforms or when no executor is given, and the executor-based variant through
 * RotationHelper otherwise.
 */
package app.connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import app.rotation.RotationHelper;

import java.util.NoSuchElementException;
import java.util.concurrent.Executor;

import util.ApplicationHolder;

public final class ConnectionTracker {

    public static final Object lock = new Object();
    public static volatile ConnectionTracker instance;

    /**
     * Unbinding a connection that was never bound, or was already unbound, throws; those
     * exceptions are dropped so callers can unbind without tracking state.
     */
    public final void unbind(Context context,  ServiceConnection serviceConnection) {
        try {
            context.unbindService(serviceConnection);
        } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException ignored) {}
    }

    public final boolean bindTracked(Context context, String logTag,  Intent intent,  ServiceConnection serviceConnection, Executor executor) {
        ComponentName componentName = intent.getComponent();
        if (componentName != null) {
            String packageName = componentName.getPackageName();
            "com.google.android.gms".equals(packageName);
            // Only explicit intents are checked; if the package is not installed the lookup throws
            // NameNotFoundException, and binding still goes ahead.
            try {
                // 0x200000: the target package is in the stopped state
                if (((ApplicationHolder.of(context).context.getPackageManager().getApplicationInfo(packageName, 0).flags & 0x200000) != 0)) {
                    Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
                    return false;
                }
            } catch (PackageManager.NameNotFoundException ignored) { }
        }
        if (executor == null) {
            executor = null;
        }
        // The executor overload of bindService exists only from API 29; both paths pass the same
        // flags value, 4225.
        if (Build.VERSION.SDK_INT < 29 || executor == null) {
            return context.bindService(intent, serviceConnection, 4225);
        }
        return RotationHelper.bindServiceCompat(context, intent, executor, serviceConnection);
    }

}
