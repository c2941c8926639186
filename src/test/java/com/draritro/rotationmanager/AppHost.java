/*
 * Base for the Robolectric tests. Every test starts on a device where usage access and write
 * settings are not granted, and the app's statics are reset afterwards. Helpers install fake
 * launchable apps and store rules through the app's content provider. They also read and write the
 * app's boolean preferences. The main looper can be advanced two ways: by simulated time with
 * idle, or by letting real background threads finish with settle.
 */
package com.draritro.rotationmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Process;

import com.draritro.rotationmanager.data.DBAppsContentProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import notification.NotificationHolder;

/** What the tests share: the app Robolectric created from the manifest, and the device around it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    /**
     * The Application Robolectric built for the current test; the system services, package manager
     * and content resolver below all come from it.
     */
    protected final Application app = RuntimeEnvironment.getApplication();

    /** Statics outlive a test in Robolectric's class loader; a real process starts without them. */
    @After
    public void clearStatics() {
        // Resetting these packages to empty means the next test's service does not compare the app
        // in front against a package left over from an earlier test.
        NotificationHolder.notificationManager = null;
        RotationMgrService.lastPackage = "";
        RotationMgrService.currentPackage = "";
    }

    /** A fresh device has not granted usage access or write settings (Robolectric allows every op). */
    @Before
    public void freshDevice() {
        // MODE_DEFAULT replaces Robolectric's allow-all, so without grantAll the app's permission
        // checks find neither op granted.
        setOps(AppOpsManager.MODE_DEFAULT);
    }

    /** Grants usage access, write settings and draw over apps, as the user does in system settings. */
    protected void grantAll() {
        setOps(AppOpsManager.MODE_ALLOWED);
        // Overlay permission is a Settings shadow flag rather than an app op, so it needs its own
        // call.
        ShadowSettings.setCanDrawOverlays(true);
    }

    private void setOps(int mode) {
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // Both ops are keyed by this process's uid and the app's own package, the pair that app
        // permission checks look up.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    /** Installs an app with a launcher activity. */
    protected void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // installPackage makes the package known to label and info lookups; the icon and launcher
        // entry are separate registrations below.
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName,
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        // Matching ACTION_MAIN with CATEGORY_LAUNCHER is what makes the app show up when code
        // queries launchable activities.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    /** Stores a rule the way the app does and returns its _id. */
    protected int addRule(String packageName, int rotationIndex) {
        ContentValues values = new ContentValues();
        values.put("_domainname", packageName);
        values.put("_brightnesslevel", rotationIndex);
        // The keys are the provider's column names, so the rotation index goes into
        // _brightnesslevel. parseId reads the trailing number of the returned row Uri and throws
        // if the insert returned null.
        return (int) android.content.ContentUris.parseId(app.getContentResolver().insert(DBAppsContentProvider.contentUri, values));
    }

    protected static String target(Intent intent) {
        // Throws for an implicit intent, since it has no component.
        return intent.getComponent().getClassName();
    }

    protected static boolean flag(String key) {
        return BrightyApp.preferences.getBoolean(key, false);
    }

    protected static void setFlag(String key, boolean value) {
        BrightyApp.preferences.edit().putBoolean(key, value).commit();
    }

    protected static void idle(long millis) {
        // Advances the simulated clock, running every task and delayed post due within the span;
        // idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets background work (AsyncTask, threads) post its results, then runs them. */
    protected static void settle() throws InterruptedException {
        // Five rounds of a real 100 ms sleep followed by a looper drain, so results posted late by
        // a background thread are still run. Work taking longer than about half a second is not
        // awaited.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
