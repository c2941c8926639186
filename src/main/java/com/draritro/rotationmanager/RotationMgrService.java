/*
 * Long-running foreground service that forces the screen orientation. A Timer runs
 * ForegroundAppTask, built with this service, every two seconds on the timer's own thread.
 * applyRotation sets the system rotation settings and adds a zero-size overlay window whose
 * requested orientation holds the display in place. The service stops itself when writing system
 * settings, usage access or overlay drawing is not granted, or when prefIsAppEnabled is false, and
 * onDestroy cancels the timer. lastPackage and currentPackage are static, so they are shared by
 * every instance.
 */
package com.draritro.rotationmanager;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import java.util.Timer;

import notification.NotificationHolder;

import permissions.PermissionUtils;

import app.rotation.ForegroundAppTask;
import app.rotation.RotationHelper;

public class RotationMgrService extends Service {

    public Timer timer;
    /**
     * Created with the instance, so onCreate can schedule it at once; a TimerTask can be scheduled
     * only once, so each service instance needs its own.
     */
    public final ForegroundAppTask rotationTask = new ForegroundAppTask(this);
    public WindowManager windowManager;
    public View view;
    public WindowManager.LayoutParams layoutParams;
    public int rotationIndex = 3;

    public static String lastPackage = "", currentPackage = "";

    public boolean defaultApplied = false;

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        //Window manager for adding/removing overlays
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // On O and later a started service must enter the foreground soon after it starts, so this
        // happens before the permission checks; Q and later go through RotationHelper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                RotationHelper.startForegroundNotification(this, NotificationHolder.buildNotification(getApplicationContext()));
            else
                startForeground(95564, NotificationHolder.buildNotification(getApplicationContext()));
        }

        //Timer that periodically runs the rotation task
        timer = new Timer("RotationCheckService");
        // First run after two seconds, then every two seconds. The timer starts even when a check
        // below stops the service, and onDestroy cancels it.
        timer.schedule(rotationTask, 2000L, 2000L);

        // Each missing permission calls stopSelf; the checks don't return early, so the lines
        // after them still run.
        if(!Settings.System.canWrite(getApplicationContext())){
            stopSelf();
        }
        if(!PermissionUtils.hasUsageAccess(getApplicationContext())){
            stopSelf();
        }
        if(!Settings.canDrawOverlays(getApplicationContext())){
            stopSelf();
        }

        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        UsageStatsManager usage = (UsageStatsManager) getSystemService("usagestats");
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Read on every start command, so a start after the user disables the app shuts the
        // service down. START_STICKY asks the system to recreate the service after a kill, and
        // onStartCommand then checks the flag again.
        boolean isAppEnabled = BrightyApp.preferences.getBoolean("prefIsAppEnabled", true);
        if(!isAppEnabled){
            timer.cancel();
            stopSelf();
        }
        return START_STICKY;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

   //Adds the overlay and applies the rotation mode for the given index
    public static void applyRotation(RotationMgrService service, int val) {
        //Inflate Overlay
        service.view = ((LayoutInflater) service.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_overlay, null);

        //Generate Layout Params
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                1024,
                1024,
        Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY
        : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
               | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        service.layoutParams = layoutParams;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        // Zero width and height mean the overlay covers nothing on screen; only its
        // screenOrientation matters, since the system honours the orientation requested by an
        // attached window.
        layoutParams.width = 0;
        layoutParams.height = 0;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        // The view must be attached before the switch, because updateViewLayout works only on an
        // attached view.
        service.windowManager.addView(service.view, layoutParams);

        // USER_ROTATION takes the Surface rotation steps 0 to 3 for 0, 90, 180 and 270 degrees,
        // and it applies only while ACCELEROMETER_ROTATION is 0. Example: val 5 turns auto-rotate
        // off, sets step 3 and asks the overlay for reverse landscape. Values outside 0 to 5 leave
        // the new overlay attached and change no setting.
        switch (val) {
            // Locked to auto mode
            case 0:
                service.removeOverlay();
                android.provider.Settings.System.putInt(service.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 1);
                break;
            // Landscape
            case 1:
                android.provider.Settings.System.putInt(service.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);
                android.provider.Settings.System.putInt(service.getContentResolver(), android.provider.Settings.System.USER_ROTATION, 1);
                service.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                service.windowManager.updateViewLayout(service.view, service.layoutParams);
                break;
            // Portrait Mode
            case 2:
                android.provider.Settings.System.putInt(service.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);
                android.provider.Settings.System.putInt(service.getContentResolver(), android.provider.Settings.System.USER_ROTATION, 0);
                service.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                service.windowManager.updateViewLayout(service.view, service.layoutParams);
                break;
            // Rotation locked, orientation left as is
            case 3:
                android.provider.Settings.System.putInt(service.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);
                // Only this mode is saved to rotationIndex in the preferences.
                BrightyApp.preferences.edit().putInt("rotationIndex", val).commit();
                service.removeOverlay();
                break;
            // Reversed portrait
            case 4:
                android.provider.Settings.System.putInt(service.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);
                android.provider.Settings.System.putInt(service.getContentResolver(), android.provider.Settings.System.USER_ROTATION, 2);
                service.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                service.windowManager.updateViewLayout(service.view, service.layoutParams);
                break;
            //Reversed landscape
            case 5:
                android.provider.Settings.System.putInt(service.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);
                android.provider.Settings.System.putInt(service.getContentResolver(), android.provider.Settings.System.USER_ROTATION, 3);
                service.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                service.windowManager.updateViewLayout(service.view, service.layoutParams);
                break;
            default:
                break;
        }
    }

    /**
     * Removes the overlay held in view, if there is one, and clears the field so a second call
     * does nothing.
     */
    public final void removeOverlay() {
        Log.e("rotation", "removeVIew");
        if (view != null) {
            windowManager.removeView(view);
            view = null;
            Log.e("rotation", "vierlay != null");
        }
    }

}
