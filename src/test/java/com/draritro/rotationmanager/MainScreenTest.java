/*
 * Drives MainActivity through its controller. launch() creates, starts and resumes it, then lets
 * background loading settle, after which tests read its public fields and RecyclerView rows. Each
 * feature is checked through what the activity starts, stores in preferences or logs. The features
 * covered are the permission popup, the rule lists backed by the content provider, the letter side
 * bar, the rotating header hint and the drawer. Also covered are billing unlock and ads, the
 * rating prompt, the daily job and the dark theme.
 */
package com.draritro.rotationmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.draritro.rotationmanager.activities.ConfigureBrightnessActivity;
import com.draritro.rotationmanager.activities.MainActivity;
import com.draritro.rotationmanager.activities.PermissionActivity;
import com.draritro.rotationmanager.data.DBAppsContentProvider;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import rules.RotationRules;

public class MainScreenTest extends AppHost {

    /**
     * Replaced by every launch(), so pause().resume() always acts on the most recent activity.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity launch() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return controller.get();
    }

    private static String text(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.txtAppName)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        // Returns null for a row that is not laid out, so only on-screen positions may be asked
        // for; otherwise a NullPointerException fails the test.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int editedRule(MainActivity activity) {
        // Consumes the recorded intent, so two edits in a row need two calls.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfigureBrightnessActivity.class.getName(), target(intent));
        // -1 shows up when the rule id extra is missing.
        return intent.getIntExtra("_id", -1);
    }

    private static String label(MainActivity activity, int position) {
        // allApps holds ApplicationInfo entries in list order, and the label is loaded again
        // through the package manager.
        return ((ApplicationInfo) activity.allApps.get(position)).loadLabel(activity.getPackageManager()).toString();
    }

    private void removeAllRules() {
        // A null selection deletes every rule, including the default one.
        app.getContentResolver().delete(DBAppsContentProvider.contentUri, null, null);
    }

    private boolean unlockItemVisible(MainActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.navUnlock).isVisible();
    }

    /** The drawer slides as frames are drawn, and Robolectric draws none by itself. */
    private static void frames(MainActivity activity) {
        // Twenty 50 ms steps, each followed by a full off-screen draw, give the drawer one
        // simulated second of frames to finish sliding.
        for (int i = 0; i < 20; i++) {
            idle(50);
            activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
        }
    }

    private static boolean logged(String tag, String message) {
        // A prefix match, so a log message with trailing details still counts.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.startsWith(message));
    }

    @Test
    public void missingPermissionsOpenThePopupElseTheSwitchStartsOrStopsTheService() throws Exception {
        MainActivity activity = launch();
        // Without permissions the popup starts and the service does not.
        assertEquals(PermissionActivity.class.getName(), target(shadowOf(activity).getNextStartedActivity()));
        assertNull(shadowOf(app).getNextStartedService());

        grantAll();
        // Resuming checks permissions again, so granting and then resuming is what starts the
        // service.
        controller.pause().resume();
        assertEquals(RotationMgrService.class.getName(), target(shadowOf(app).getNextStartedService()));
        // The switch starts on; one click stores false and stops the service.
        activity.appEnableSwitch.performClick();
        assertFalse(BrightyApp.preferences.getBoolean("prefIsAppEnabled", true));
        assertEquals(RotationMgrService.class.getName(), target(shadowOf(app).getNextStoppedService()));
    }

    @Test
    public void listsShowInstalledAppsByNameAndTheRuleCards() throws Exception {
        install("com.example.zebra", "Zebra");
        install("com.example.alpha", "Alpha");
        MainActivity activity = launch();
        // Rows are sorted by label and include the app itself: Alpha, Rotation Manager, Zebra.
        assertEquals("Alpha", text(activity.allAppsRecycler, 0));
        assertEquals("Rotation Manager", text(activity.allAppsRecycler, 1));
        assertEquals("Zebra", text(activity.allAppsRecycler, 2));
        // A fresh database already holds the default rule, shown first as Default Rotation.
        assertEquals("Default Rotation", text(activity.enabledAppsRecycler, 0));
        assertEquals(View.GONE, activity.emptyView.getVisibility());

        removeAllRules();
        controller.pause().resume();
        // With no rule left, the empty view and the rule list swap visibility.
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
        assertEquals(View.GONE, activity.enabledAppsRecycler.getVisibility());
    }

    @Test
    public void tappingAnAppAddsItsRuleOnceATapOnItsCardOpensItAndLongPressRemovesIt() throws Exception {
        install("com.example.alpha", "Alpha");
        MainActivity activity = launch();
        // Discards the activity started by launch itself, so editedRule sees only the one the tap
        // starts.
        shadowOf(activity).getNextStartedActivity();
        row(activity.allAppsRecycler, 0).performClick();
        int id = RotationRules.findForPackage(app, "com.example.alpha").get(0).id;
        assertEquals(id, editedRule(activity));
        // A second tap on the same app opens the existing rule instead of adding another, so the
        // package keeps exactly one rule.
        row(activity.allAppsRecycler, 0).performClick();
        assertEquals(id, editedRule(activity));
        assertEquals(1, RotationRules.findForPackage(app, "com.example.alpha").size());

        // Resuming reloads the rule cards; idle(100) runs what the reload posts. The new rule sits
        // after the default at position 0.
        controller.pause().resume();
        idle(100);
        assertEquals("Alpha", text(activity.enabledAppsRecycler, 1));
        row(activity.enabledAppsRecycler, 1).performClick();
        assertEquals(id, editedRule(activity));

        // The default card does not handle a long press, so it cannot be removed this way.
        assertFalse(row(activity.enabledAppsRecycler, 0).performLongClick());
        row(activity.enabledAppsRecycler, 1).performLongClick();
        settle();
        // After the removal only the default rule remains, both in the database and in the
        // adapter.
        assertEquals(1, RotationRules.getAllRules(app).size());
        assertEquals(1, activity.enabledAppsRecycler.getAdapter().getItemCount());
    }

    @Test
    public void firstUseTipOpensTheDefaultRuleAddingItWhenMissing() throws Exception {
        grantAll();
        // With permissions granted, the first launch opens the default rule for editing.
        assertEquals(RotationRules.findForPackage(app, "default").get(0).id, editedRule(launch()));

        removeAllRules();
        // Without a default rule, launch adds it back before opening it, so one other rule plus
        // the default makes 2.
        addRule("com.example.alpha", 1);
        MainActivity activity = launch();
        assertEquals(RotationRules.findForPackage(app, "default").get(0).id, editedRule(activity));
        assertEquals(2, RotationRules.getAllRules(app).size());
    }

    @Test
    public void sideBarShowsOnceScrolledAndJumpsToTheTouchedLetter() throws Exception {
        // Labels App, Bpp … Zpp give one app per letter and enough rows to scroll; the app's own
        // label makes 27 in all.
        for (char letter = 'A'; letter <= 'Z'; letter++) {
            install("com.example." + letter, letter + "pp");
        }
        MainActivity activity = launch();
        // The side bar stays hidden until the list is scrolled, and 100 px of scrolling is enough
        // to show it.
        assertEquals(View.GONE, activity.sideBarView.getVisibility());
        activity.allAppsRecycler.scrollBy(0, 100);
        assertEquals(View.VISIBLE, activity.sideBarView.getVisibility());
        idle(100);

        // height × 12.5 / 26 lands in the middle of band index 12 of 26 equal bands, the letter M.
        float y = activity.sideBarView.getHeight() * 12.5f / 26;
        long now = SystemClock.uptimeMillis();
        activity.sideBarView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        idle(100);
        // After the jump, the first visible row is the first label starting with M.
        int first = activity.allAppsLayoutManager.findFirstVisibleItemPosition();
        assertEquals("Mpp", label(activity, first));
    }

    @Test
    public void headerSwapsWithTheHintEveryEightSecondsOnlyWhileRulesExist() throws Exception {
        MainActivity activity = launch();
        TextView header = activity.findViewById(R.id.txtContainerHeader);
        TextView header2 = activity.findViewById(R.id.txtContainerHeader2);
        // The hint has not appeared at 7 s, and by 8.5 s the first eight-second swap has shown it
        // at leftOffset, within 1 px.
        idle(7000);
        assertEquals("", header2.getText().toString());
        idle(1500);
        assertEquals("Tap on app to edit", header2.getText().toString());
        assertEquals(activity.leftOffset, header2.getX(), 1);
        // At 16.5 s the second swap has brought the normal header back and faded the hint out.
        idle(8000);
        assertEquals("Apps with rotation rules", header.getText().toString());
        assertEquals(0f, header2.getAlpha(), 0.01f);

        // With no rules the hint never shows, even after 9 s.
        removeAllRules();
        activity = launch();
        idle(9000);
        assertEquals("", ((TextView) activity.findViewById(R.id.txtContainerHeader2)).getText().toString());
    }

    @Test
    public void drawerOpensFromTheMenuImageBackClosesItAndUnlockLaunchesTheUnpaidFlow() throws Exception {
        MainActivity activity = launch();
        DrawerLayout drawer = activity.drawerLayout;
        // The tap only starts the slide; frames() drives it to the open state.
        activity.findViewById(R.id.imgLeftDrawerMenu).performClick();
        frames(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        // The unlock item closes the drawer and launches the billing flow, as the BillingClient
        // log shows. Nothing is unlocked because no purchase completes.
        navigation.getMenu().performIdentifierAction(R.id.navUnlock, 0);
        frames(activity);
        assertTrue(logged("BillingClient", "launchBillingFlow"));
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(flag("isappunlocked"));

        // openDrawer with animate false opens at once. The first back only closes the drawer; a
        // second back, with the drawer closed, finishes the activity.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        frames(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unlockWithoutProductOrOfferLaunchesNothing() throws Exception {
        MainActivity activity = launch();
        // With no loaded product, the unlock action launches nothing.
        activity.primaryProduct = null;
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.navUnlock, 0);
        assertFalse(logged("BillingClient", "launchBillingFlow"));

        ProductDetails[] subscription = new ProductDetails[1];
        // The callback runs before queryProductDetailsAsync returns, so subscription[0] is already
        // set on the next line. These subscription details lead launchPurchaseFlow to the no-offer
        // toast.
        activity.billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(
                QueryProductDetailsParams.Product.newBuilder().setProductId("sub").setProductType(BillingClient.ProductType.SUBS).build())).build(),
                (result, details) -> subscription[0] = details.get(0));
        MainActivity.launchPurchaseFlow(activity, subscription[0]);
        assertEquals("No offer available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOwnedPurchaseIsAcknowledgedAndUnlocksTheApp() throws Exception {
        // A purchased state 1 without an acknowledged field: launch acknowledges it and sets the
        // unlock flag.
        BillingClient.addOwnedPurchase(app, new Purchase("{\"purchaseToken\":\"t1\",\"purchaseState\":1}", ""));
        MainActivity activity = launch();
        assertTrue(flag("isappunlocked"));
        assertFalse(unlockItemVisible(activity));
        // Clearing the log limits the check to the second launch: an unlocked app hides the unlock
        // item and never initializes ads.
        ShadowLog.clear();
        assertFalse(unlockItemVisible(launch()));
        assertFalse(logged("UnityAds", "initialize"));
    }

    @Test
    public void pendingOrAcknowledgedPurchasesAreNotAcknowledgedAgainAndTheLockedAppShowsAds() throws Exception {
        // State 2 is pending and the second purchase is already acknowledged, so neither one
        // unlocks the app.
        BillingClient.addOwnedPurchase(app, new Purchase("{\"purchaseToken\":\"t1\",\"purchaseState\":2}", ""));
        BillingClient.addOwnedPurchase(app, new Purchase("{\"purchaseToken\":\"t2\",\"purchaseState\":1,\"acknowledged\":true}", ""));
        MainActivity activity = launch();
        assertFalse(flag("isappunlocked"));
        assertTrue(unlockItemVisible(activity));
        // A locked app initializes ads, then loads and shows the interstitial placement.
        assertTrue(logged("UnityAds", "initialize"));
        assertTrue(logged("UnityAds", "load Android_Interstitial"));
        assertTrue(logged("UnityAds", "show Android_Interstitial"));
    }

    @Test
    public void fifthLaunchAsksForARatingUntilRated() throws Exception {
        // Each of the first four launches raises openCounter by one.
        for (int i = 1; i <= 4; i++) {
            launch();
            assertEquals(i, BrightyApp.preferences.getInt("openCounter", 0));
        }
        MainActivity activity = launch();
        // The fifth launch resets the counter to 0 and shows the rating snackbar.
        assertEquals(0, BrightyApp.preferences.getInt("openCounter", -1));
        TextView message = activity.findViewById(R.id.snackbar_text);
        assertEquals("If you like the app, please review and rate app on playstore.", message.getText().toString());
        TextView rate = activity.findViewById(R.id.snackbar_action);
        assertEquals("Rate", rate.getText().toString());
        rate.performClick();
        assertTrue(flag("rated"));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link carries the app's package name as its id query parameter.
        assertEquals(app.getPackageName(), store.getData().getQueryParameter("id"));
        // Once rated, a launch no longer counts, so openCounter stays 0 and the prompt cannot come
        // back.
        launch();
        assertEquals(0, BrightyApp.preferences.getInt("openCounter", -1));
    }

    @Test
    public void onlyOneDailyJobIsScheduled() throws Exception {
        launch();
        // Two launches still leave a single job: id 1, repeating every 86,400,000 ms (24 h),
        // persisted across reboots and run by SchedulingService.
        launch();
        List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        JobInfo job = jobs.get(0);
        assertEquals(1, jobs.size());
        assertEquals(1, job.getId());
        assertEquals(86400000L, job.getIntervalMillis());
        assertTrue(job.isPersisted());
        assertEquals(SchedulingService.class.getName(), job.getService().getClassName());
    }

    @Test
    public void darkThemeAppliesToTheMainScreenAndThePopups() throws Exception {
        setFlag("key_dark_theme", true);
        // The dark-theme flag applies to the main screen and to both popups.
        assertEquals(R.style.DarkTheme, (int) shadowOf(launch()).callGetThemeResId());
        assertEquals(R.style.popupThemeDark, (int) shadowOf(Robolectric.buildActivity(PermissionActivity.class).create().get()).callGetThemeResId());
        // ConfigureBrightnessActivity is given the default rule's id as its _id extra.
        int id = RotationRules.findForPackage(app, "default").get(0).id;
        assertEquals(R.style.popupThemeDark, (int) shadowOf(Robolectric.buildActivity(ConfigureBrightnessActivity.class,
                new Intent().putExtra("_id", id)).create().get()).callGetThemeResId());
    }
}
