/*
 * Runs RotationMgrService one step at a time. service() creates and starts it with the timer
 * cancelled, use() records an app as most recently used, and tick() runs one rotation pass and
 * drains due main-looper work. The effect of each pass shows in several places: the system
 * rotation settings, the overlay views in the service's window manager, the stored rotationIndex
 * preference and the rule notification. The last tests check two things: the service stops itself
 * when disabled or unpermitted, and three triggers start it only while the app is enabled. Those
 * triggers are a network change, the alarm that change schedules and the daily job.
 */
package com.draritro.rotationmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.provider.Settings;

import com.draritro.rotationmanager.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import rules.RotationRules;

public class RotationServiceTest extends AppHost {
    /**
     * Channel for per-rule notifications; the other channel carries the foreground notification.
     */
    private static final String RULES_CHANNEL = "com.draritro.rotationmanager.channelidtwo";

    private RotationMgrService service() {
        // startCommand(0, 1) passes flags 0 and start id 1.
        RotationMgrService service = Robolectric.buildService(RotationMgrService.class).create().startCommand(0, 1).get();
        // The tests run the task themselves instead of waiting for the 2 s timer.
        service.timer.cancel();
        return service;
    }

    /** The user brings an app to the front: usage stats record it as the most recently used. */
    private void use(String packageName, long agoMillis) {
        long now = System.currentTimeMillis();
        // Each app gets its own daily entry, and the one with the smallest agoMillis counts as in
        // front. That is why later use() calls pass smaller values.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                        .setFirstTimeStamp(now - 60000).setLastTimeStamp(now).setLastTimeUsed(now - agoMillis)
                        .setTotalTimeInForeground(5000).build());
    }

    private static void tick(RotationMgrService service) {
        service.rotationTask.run();
        // idle(0) runs what the pass posted without advancing the clock.
        idle(0);
    }

    private int setting(String name) throws Settings.SettingNotFoundException {
        return Settings.System.getInt(app.getContentResolver(), name);
    }

    private static int overlays(RotationMgrService service) {
        // Counts the views added to the service's window manager, which is the rotation overlay
        // while it is shown.
        return ((ShadowWindowManagerImpl) Shadow.extract(service.windowManager)).getViews().size();
    }

    private Notification ruleNotification() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(95565);
    }

    @Test
    public void appStartCreatesBothChannels() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel(RULES_CHANNEL));
        assertNotNull(manager.getNotificationChannel("com.draritro.rotationmanager.channelid"));
        assertEquals(2, manager.getNotificationChannels().size());
    }

    @Test
    public void serviceAppliesTheRuleOfTheAppInFrontAndNotifies() throws Exception {
        grantAll();
        install("com.example.game", "Game");
        install("com.example.reader", "Reader");
        addRule("com.example.game", 1);
        addRule("com.example.reader", 0);
        setFlag("prefIsShowNotification", true);
        RotationMgrService service = service();
        assertEquals(95564, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("com.draritro.rotationmanager.channelid", shadowOf(service).getLastForegroundNotification().getChannelId());

        use("com.example.game", 1000);
        tick(service);
        // Rule index 1 turns auto-rotation off, sets user rotation 1 and adds one overlay locked
        // to landscape. The index is also saved to rotationIndex.
        assertEquals(0, setting(Settings.System.ACCELEROMETER_ROTATION));
        assertEquals(1, setting(Settings.System.USER_ROTATION));
        assertEquals(1, overlays(service));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, service.layoutParams.screenOrientation);
        assertEquals(1, BrightyApp.preferences.getInt("rotationIndex", -1));
        Notification notification = ruleNotification();
        assertEquals(RULES_CHANNEL, notification.getChannelId());
        assertEquals("Rotation Mode: Landscape", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Rotation changes done for Game", notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(), target(shadowOf(notification.contentIntent).getSavedIntent()));

        use("com.example.reader", 500);
        tick(service);
        // Rule index 0 removes the overlay and turns auto-rotation back on, and the notification
        // shows it as AUTO.
        assertEquals(0, overlays(service));
        assertEquals(1, setting(Settings.System.ACCELEROMETER_ROTATION));
        assertEquals("Rotation Mode: AUTO", ruleNotification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void appsWithoutRuleGetTheDefaultRuleOnceUntilARuleAppliesAgain() {
        grantAll();
        // The default rule is switched to landscape (1), so the overlay it adds can be seen.
        ContentValues landscape = new ContentValues();
        landscape.put("_brightnesslevel", 1);
        RotationRules.update(landscape, RotationRules.findForPackage(app, "default").get(0).id, app);
        addRule("com.example.game", 2);
        RotationMgrService service = service();

        use("com.example.notes", 4000);
        tick(service);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, service.layoutParams.screenOrientation);
        assertEquals(1, overlays(service));
        // Applying the default rule posts no rule notification.
        assertNull(ruleNotification());

        // The overlay is removed by hand. A second app without a rule does not apply the default
        // again, so no overlay returns.
        service.removeOverlay();
        use("com.example.mail", 3000);
        tick(service);
        assertEquals(0, overlays(service));

        // Once the game's own rule has applied, the next app without a rule gets the default
        // again.
        use("com.example.game", 2000);
        tick(service);
        service.removeOverlay();
        use("com.example.mail", 1000);
        tick(service);
        assertEquals(1, overlays(service));
    }

    @Test
    public void nothingIsAppliedAgainForTheSameAppOrForTheAndroidPackage() {
        grantAll();
        addRule("com.example.game", 1);
        RotationMgrService service = service();
        use("com.example.game", 2000);
        tick(service);
        // Another pass with the same app in front applies nothing, so the removed overlay stays
        // gone.
        service.removeOverlay();
        tick(service);
        assertEquals(0, overlays(service));
        // The android package is skipped: nothing applies and lastPackage keeps the game.
        use("android", 1000);
        tick(service);
        assertEquals(0, overlays(service));
        assertEquals("com.example.game", RotationMgrService.lastPackage);
    }

    @Test
    public void aDisplayAlreadyInTheRotationGetsNothingAndASizelessIconOnePixel() {
        grantAll();
        install("com.example.game", "Game");
        install("com.example.reader", "Reader");
        // A ColorDrawable has no intrinsic size, and the check at the end shows its large icon
        // comes out 1 px wide.
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.reader", new ColorDrawable(Color.RED));
        addRule("com.example.game", 1);
        addRule("com.example.reader", 2);
        setFlag("prefIsShowNotification", true);
        // The display is already at rotation 1. The landscape rule therefore adds no overlay and
        // posts no notification, yet rotationIndex is still saved.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(1);
        RotationMgrService service = service();
        use("com.example.game", 2000);
        tick(service);
        assertEquals(0, overlays(service));
        assertNull(ruleNotification());
        assertEquals(1, BrightyApp.preferences.getInt("rotationIndex", -1));

        use("com.example.reader", 1000);
        tick(service);
        assertEquals(1, ruleNotification().getLargeIcon().loadDrawable(app).getIntrinsicWidth());
    }

    @Test
    public void serviceStopsItselfWhenSwitchedOffOrAPermissionIsMissing() {
        // Without permissions the service stops itself at once, and it does the same when the
        // switch is off.
        assertTrue(shadowOf(service()).isStoppedBySelf());
        grantAll();
        setFlag("prefIsAppEnabled", false);
        assertTrue(shadowOf(service()).isStoppedBySelf());
    }

    private void assertServiceStarted() {
        assertEquals(RotationMgrService.class.getName(), target(shadowOf(app).getNextStartedService()));
    }

    @Test
    public void networkChangeAlarmAndDailyJobStartTheService() {
        // A connectivity broadcast starts the service and schedules a wake-up alarm about 10 s
        // ahead, checked with 1 s of slack. The alarm's intent targets ServiceReceiver.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
        assertServiceStarted();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(SystemClock.elapsedRealtime() + 10000, alarm.getTriggerAtMs(), 1000);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ServiceReceiver.class.getName(), target(fired));

        // Firing the alarm's intent and running the daily job each start the service too.
        app.sendBroadcast(fired);
        idle(0);
        assertServiceStarted();
        Robolectric.buildService(SchedulingService.class).create().get().onStartJob(null);
        assertServiceStarted();

        // With the app disabled, none of the three triggers starts the service.
        setFlag("prefIsAppEnabled", false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.sendBroadcast(fired);
        idle(0);
        Robolectric.buildService(SchedulingService.class).create().get().onStartJob(null);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
