/*
 * A timer task that finds the foreground package from the last hour of usage statistics and, when
 * that package changes, applies the rotation rule stored for it. The detected package and the last
 * handled package live in static fields of RotationMgrService. The chosen rotation index lives on
 * the service instance and in preferences, along with a flag saying whether the default rule is
 * active. The rotation change itself is posted to the main thread through RotationRunnable. When
 * the user has enabled it, the task also posts a notification naming the app.
 */
package app.rotation;

import com.draritro.rotationmanager.BrightyApp;
import com.draritro.rotationmanager.R;
import com.draritro.rotationmanager.RotationMgrService;
import com.draritro.rotationmanager.activities.MainActivity;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import util.AppInfoUtil;

import rules.RotationRules;

import notification.NotificationHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.TreeMap;

// Looks up the app in the foreground and applies the rotation rule saved for it,
// falling back once to the "default" rule when the app has none.
public final class ForegroundAppTask extends TimerTask {
    /**
     * The service whose state each run reads and updates; RotationRunnable reaches the service
     * through this field.
     */
    public final RotationMgrService service;

    public ForegroundAppTask(final RotationMgrService rotationMgrService) {
        this.service = rotationMgrService;
    }

    @Override
    public final void run() {
        final RotationMgrService rotationMgrService = this.service;
        final Context applicationContext = rotationMgrService.getApplicationContext();
        final ActivityManager activityManager = (ActivityManager) rotationMgrService.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getRunningTasks(5);
        // This first guess, the process name of the first running app process, is kept only when
        // the usage stats query returns null.
        String packageName = activityManager.getRunningAppProcesses().get(0).processName;
        final UsageStatsManager usageStatsManager = (UsageStatsManager) applicationContext.getSystemService("usagestats");
        final long currentTimeMillis = System.currentTimeMillis();
        // Queries daily-interval stats (interval 0) over the last 3600000 ms, one hour; this needs
        // usage access and can return null or an empty list.
        final List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(0, currentTimeMillis - 3600000L, currentTimeMillis);
        if (queryUsageStats != null) {
            // Sorted by last use, so the last key is the most recently used app
            final TreeMap<Long, Object> treeMap = new TreeMap<Long, Object>();
            for (final UsageStats usageStats : queryUsageStats) {
                // Entries with the same last-used time overwrite each other, so only one survives
                // per timestamp.
                treeMap.put(usageStats.getLastTimeUsed(), usageStats);
            }
            if (!treeMap.isEmpty()) {
                final UsageStats usageStats2 = (UsageStats) treeMap.get(treeMap.lastKey());
                // A most recent entry with no foreground time is not trusted, so the package found
                // on an earlier run is kept.
                if (usageStats2.getTotalTimeInForeground() <= 0L) {
                    packageName = RotationMgrService.currentPackage;
                } else {
                    packageName = usageStats2.getPackageName();
                    RotationMgrService.currentPackage = packageName;
                }
            } else {
                // With no entries the package becomes empty, which matches no rule and can lead to
                // the default rule being applied.
                packageName = "";
                RotationMgrService.currentPackage = packageName;
            }
        } else {
            RotationMgrService.currentPackage = packageName;
        }
        RotationMgrService.currentPackage = packageName;
        // Work happens only when the package differs, ignoring case, from the last one handled and
        // is not "android". lastPackage is updated first, so the same app is not handled again on
        // the next tick.
        if (!packageName.equalsIgnoreCase(RotationMgrService.lastPackage) && !RotationMgrService.currentPackage.equalsIgnoreCase("android")) {
            RotationMgrService.lastPackage = RotationMgrService.currentPackage;
            final ArrayList<RotationRules> rules = RotationRules.findForPackage(applicationContext, RotationMgrService.currentPackage);
            // Only the first matching rule is used.
            if (rules.size() > 0) {
                // Clearing the flag lets the default rule apply again after the user leaves an app
                // that has its own rule.
                rotationMgrService.defaultApplied = false;
                final RotationRules rulesResponse = rules.get(0);
                rotationMgrService.rotationIndex = rulesResponse.rotationIndex;
                BrightyApp.preferences.edit().putInt("rotationIndex", rotationMgrService.rotationIndex).commit();
                // Worked example of the check below: display rotation 0 with index 2 counts as a
                // match, and everything is skipped, including the notification. Rotation 1 with
                // index 2 is a mismatch, so the change is posted. Index 0 never matches any
                // rotation, and rotations outside 0 to 3 never match.
                final int rotation = rotationMgrService.windowManager.getDefaultDisplay().getRotation();
                // Only act when the current display rotation does not already match the rule
                if ((rotation == 0) ? (rotationMgrService.rotationIndex != 2) : ((rotation == 2) ? (rotationMgrService.rotationIndex != 4) : ((rotation == 1) ? (rotationMgrService.rotationIndex != 1) : (rotation != 3 || rotationMgrService.rotationIndex != 5)))) {
                    // The rotation change runs later on the main thread instead of this timer
                    // thread; mode 0 marks the per-app path.
                    new Handler(Looper.getMainLooper()).post(new RotationRunnable(this, 0));
                    final int rotationIndex = rulesResponse.rotationIndex;
                    String s = "";
                    // Indexes outside 0 to 2 leave the notification title empty.
                    switch (rotationIndex) {
                        case 0: {
                            s = "Rotation Mode: AUTO";
                            break;
                        }
                        case 1: {
                            s = "Rotation Mode: Landscape";
                            break;
                        }
                        case 2: {
                            s = "Rotation Mode: Portrait";
                            break;
                        }
                    }
                    // The notification is opt-in through the prefIsShowNotification preference,
                    // which defaults to off.
                    if (BrightyApp.preferences.getBoolean("prefIsShowNotification", false)) {
                        final String s2 = "Rotation changes done for " + AppInfoUtil.getAppName(applicationContext, RotationMgrService.currentPackage);
                        final String foregroundPackage = RotationMgrService.currentPackage;
                        final Intent intent = new Intent(applicationContext, MainActivity.class);
                        intent.setFlags(268435456);
                        final PendingIntent activity = PendingIntent.getActivity(applicationContext, 1212, intent, 201326592);
                        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(applicationContext, "com.draritro.rotationmanager.channelidtwo");
                        notificationBuilder.setSmallIcon(R.drawable.ic_stat_rotation);
                        notificationBuilder.setContentTitle(s);
                        notificationBuilder.setContentIntent(activity);
                        notificationBuilder.setContentText(s2);
                        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(s2));
                        notificationBuilder.setAutoCancel(true);
                        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                        final Drawable appIcon = AppInfoUtil.getAppIcon(applicationContext, foregroundPackage);
                        Bitmap bitmap;
                        // A bitmap-backed icon is used directly. Any other drawable is drawn onto
                        // a new ARGB bitmap at its intrinsic size, or onto a 1x1 bitmap when it
                        // reports no positive size.
                        if (appIcon instanceof BitmapDrawable && ((BitmapDrawable) appIcon).getBitmap() != null) {
                            bitmap = ((BitmapDrawable) appIcon).getBitmap();
                        } else {
                            if (appIcon.getIntrinsicWidth() <= 0 || appIcon.getIntrinsicHeight() <= 0) {
                                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                            }
                            else {
                                bitmap = Bitmap.createBitmap(appIcon.getIntrinsicWidth(), appIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                            }
                            final Canvas canvas = new Canvas(bitmap);
                            appIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                            appIcon.draw(canvas);
                        }
                        Bitmap largeIcon;
                        if (bitmap == null) {
                            largeIcon = null;
                        } else {
                            // Older versions do not scale large icons down themselves
                            if (Build.VERSION.SDK_INT < 27) {
                                final Resources resources = applicationContext.getResources();
                                final int dimensionPixelSize = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width);
                                final int dimensionPixelSize2 = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height);
                                if (bitmap.getWidth() > dimensionPixelSize || bitmap.getHeight() > dimensionPixelSize2) {
                                    // The smaller ratio keeps the aspect ratio while both sides
                                    // fit; for example, a 200x100 icon with a 50x50 limit gives
                                    // min(0.25, 0.5) = 0.25 and becomes 50x25. Math.max(1, ...)
                                    // avoids division by zero.
                                    final double min = Math.min(dimensionPixelSize / (double) Math.max(1, bitmap.getWidth()),
                                            dimensionPixelSize2 / (double) Math.max(1, bitmap.getHeight()));
                                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) Math.ceil(bitmap.getWidth() * min), (int) Math.ceil(bitmap.getHeight() * min), true);
                                }
                            }
                            largeIcon = bitmap;
                        }
                        notificationBuilder.setLargeIcon(largeIcon);
                        notificationBuilder.setOngoing(false);
                        final Notification notification = notificationBuilder.build();
                        // The notification manager is looked up once and cached in a static field
                        // for later runs.
                        if (NotificationHolder.notificationManager == null) {
                            NotificationHolder.notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
                        }
                        // A fixed id means each new rule-change notification replaces the previous
                        // one.
                        NotificationHolder.notificationManager.notify(95565, notification);
                        return;
                    }
                }
            }
            else if (!rotationMgrService.defaultApplied) {
                // The flag is set before the lookup, so a missing default rule is not searched for
                // again until some app with its own rule clears it.
                rotationMgrService.defaultApplied = true;
                final ArrayList<RotationRules> defaultRules = RotationRules.findForPackage(applicationContext, "default");
                if (defaultRules.size() > 0) {
                    rotationMgrService.rotationIndex = defaultRules.get(0).rotationIndex;
                    BrightyApp.preferences.edit().putInt("rotationIndex", rotationMgrService.rotationIndex).commit();
                    final int rotation2 = rotationMgrService.windowManager.getDefaultDisplay().getRotation();
                    if ((rotation2 == 0) ? (rotationMgrService.rotationIndex != 2) : ((rotation2 == 2) ? (rotationMgrService.rotationIndex != 4) : ((rotation2 == 1) ? (rotationMgrService.rotationIndex != 1) : (rotation2 != 3 || rotationMgrService.rotationIndex != 5)))) {
                        // Mode 1 marks the default-rule path, which never shows a notification.
                        new Handler(Looper.getMainLooper()).post(new RotationRunnable(this, 1));
                    }
                }
            }
        }
    }
}
