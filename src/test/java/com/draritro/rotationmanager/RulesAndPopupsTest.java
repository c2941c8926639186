/*
 * Robolectric tests that drive the rule editor, the permission popup, the promotion popup and the
 * brightness refresh screen through their views. Each test builds its activity with Robolectric
 * and clicks views with performClick. It then reads back either the RotationRules stored for the
 * app or the next intent the activity started, taken from its shadow. The app instance and the
 * helpers for installing packages, adding rules, granting permissions and waiting come from
 * AppHost, so each test starts from the state a first app start leaves.
 */
package com.draritro.rotationmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.draritro.rotationmanager.activities.BubbleAdActivity;
import com.draritro.rotationmanager.activities.ConfigureBrightnessActivity;
import com.draritro.rotationmanager.activities.PermissionActivity;
import com.draritro.rotationmanager.activities.RefreshScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import rules.RotationRules;

public class RulesAndPopupsTest extends AppHost {

    /**
     * Builds the editor for the rule whose id goes in the _id extra; setup carries it through
     * create, start, resume and visible, so its views are laid out and clickable before the test
     * touches them.
     */
    private ConfigureBrightnessActivity editor(int id) {
        return Robolectric.buildActivity(ConfigureBrightnessActivity.class, new Intent().putExtra("_id", id)).setup().get();
    }

    /**
     * Reads which drawable resource the ImageView shows, through Robolectric's shadow of its
     * drawable, so the selected and unselected icons can be told apart by resource id.
     */
    private static int iconOf(Activity activity, int viewId) {
        return shadowOf(((ImageView) activity.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstStartStoresOneDefaultRule() {
        ArrayList<RotationRules> rules = RotationRules.getAllRules(app);
        assertEquals(1, rules.size());
        assertEquals("default", rules.get(0).packageName);
        // The default rule starts at index 2, which the editor shows as portrait (see the next
        // test); there 1 is landscape and 0 is auto-rotate.
        assertEquals(2, rules.get(0).rotationIndex);
        assertTrue(flag("isInitialSetupDone"));
        // Running onCreate a second time simulates another start; the count must stay at 1, so a
        // later start must add no second default rule.
        app.onCreate();
        assertEquals(1, RotationRules.getAllRules(app).size());
    }

    @Test
    public void editorShowsTheDefaultRuleAndWritesEachTapAtOnce() {
        // findForPackage returns a list, and on first start the default rule is the only one
        // stored, so element 0 is it.
        int id = RotationRules.findForPackage(app, "default").get(0).id;
        ConfigureBrightnessActivity activity = editor(id);
        assertEquals("Default Rotation", ((TextView) activity.findViewById(R.id.txtAppName)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtDetail).getVisibility());
        // Opening the default rule shows the detail text and sets tipShown, while an app rule
        // leaves both off, as the next test checks.
        assertTrue(flag("tipShown"));
        assertTrue(((RadioButton) activity.findViewById(R.id.rdPortrait)).isChecked());
        assertEquals(R.drawable.icn_phone_portrait_selected, iconOf(activity, R.id.imgPortrait));

        // Every tap on an icon or a radio writes the new index to the store at once, before any
        // save, which is why the rule is read back from the store after each click.
        activity.findViewById(R.id.imgLandscape).performClick();
        assertEquals(1, RotationRules.find(id, app).rotationIndex);
        assertTrue(((RadioButton) activity.findViewById(R.id.rdLandscape)).isChecked());
        assertEquals(R.drawable.icn_phone_landscape_selected, iconOf(activity, R.id.imgLandscape));
        assertEquals(R.drawable.icn_phone_portrait, iconOf(activity, R.id.imgPortrait));
        activity.findViewById(R.id.rdAutoRotate).performClick();
        assertEquals(0, RotationRules.find(id, app).rotationIndex);
        activity.findViewById(R.id.imgPortrait).performClick();
        assertEquals(2, RotationRules.find(id, app).rotationIndex);

        // Save does not close the editor at once: it stays open until idle(500) has passed, and
        // only then is the top view hidden and the activity finishing.
        activity.findViewById(R.id.viewSave).performClick();
        assertFalse(activity.isFinishing());
        idle(500);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.viewTop).getVisibility());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editorOfAnAppRuleShowsTheAppAndNoModeOutsideTheThree() {
        install("com.example.reader", "Reader");
        // Index 5 lies outside 0, 1 and 2, so the editor must leave all three radios unchecked
        // rather than fall back to one of them.
        ConfigureBrightnessActivity activity = editor(addRule("com.example.reader", 5));
        assertEquals("Reader", ((TextView) activity.findViewById(R.id.txtAppName)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.txtDetail).getVisibility());
        assertFalse(flag("tipShown"));
        for (int radio : new int[]{R.id.rdAutoRotate, R.id.rdLandscape, R.id.rdPortrait}) {
            assertFalse(((RadioButton) activity.findViewById(radio)).isChecked());
        }
    }

    @Test
    public void editorOfAMissingRuleCloses() {
        // A fresh store has no rule with id 999, so the editor must finish already during setup.
        assertTrue(editor(999).isFinishing());
    }

    @Test
    public void permissionPopupOpensEachSystemScreenAndClosesOnceAllAreGranted() {
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class).setup();
        PermissionActivity activity = controller.get();
        // Each row pairs the clickable row view with its switch, and both must start the same
        // settings screen; rows and actions are matched by index.
        int[][] rows = {{R.id.viewModifySettingPermission, R.id.chkModifySettingPermission},
                {R.id.viewOverlayPermission, R.id.chkOverlayPermission}, {R.id.viewUsagePermission, R.id.chkUsagePermission}};
        String[] actions = {Settings.ACTION_MANAGE_WRITE_SETTINGS, Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Settings.ACTION_USAGE_ACCESS_SETTINGS};
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, activity.findViewById(rows[i][0]).getVisibility());
            for (int view : rows[i]) {
                activity.findViewById(view).performClick();
                // getNextStartedActivity takes the intent off the shadow's queue, so each click is
                // checked against its own intent and not an earlier one.
                assertEquals(actions[i], shadowOf(activity).getNextStartedActivity().getAction());
            }
        }
        // A pause and resume makes the popup look at the permissions again; none is granted yet,
        // so the switch stays off and the popup stays open.
        controller.pause().resume();
        assertFalse(((SwitchCompat) activity.findViewById(R.id.chkUsagePermission)).isChecked());
        assertFalse(activity.isFinishing());

        // Once everything is granted, the next resume alone must finish the popup, with no click
        // needed.
        grantAll();
        controller.pause().resume();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionPopupHidesGrantedRowsAndSaveCloses() {
        grantAll();
        // Only create runs here, yet every row must already be hidden when all permissions are
        // granted.
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).create().get();
        for (int row : new int[]{R.id.viewUsagePermission, R.id.viewModifySettingPermission, R.id.viewOverlayPermission}) {
            assertEquals(View.GONE, activity.findViewById(row).getVisibility());
        }
        activity.findViewById(R.id.viewSave).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void promotionPopupOpensTheStorePageOfTheAppItShows() {
        BubbleAdActivity activity = Robolectric.buildActivity(BubbleAdActivity.class).setup().get();
        // The test finds which entry the popup chose by looking up the shown title in adTitles,
        // then uses that index for the subtitle, icon and package; a title not in the array gives
        // -1 and the lookups below throw.
        int shown = Arrays.asList(activity.adTitles).indexOf(((TextView) activity.findViewById(R.id.txtAdTitle)).getText().toString());
        assertEquals(activity.adSubTitles[shown], ((TextView) activity.findViewById(R.id.txtAdSubTitle)).getText().toString());
        assertEquals(activity.adIconResIds[shown], iconOf(activity, R.id.imgAppIconAd));
        for (int view : new int[]{R.id.imgAppIconAd, R.id.imgDownloadNowAd}) {
            activity.findViewById(view).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            Uri uri = intent.getData();
            // Both the icon and the download button must open the store link for the same package,
            // with launch=true, this app as referrer, and the Play Store package as target.
            assertEquals(activity.packageNames[shown], uri.getQueryParameter("id"));
            assertEquals("true", uri.getQueryParameter("launch"));
            assertEquals(app.getPackageName(), uri.getQueryParameter("referrer"));
            assertEquals("com.android.vending", intent.getPackage());
        }
        activity.findViewById(R.id.txtClose).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refreshScreenTakesTheSystemBrightnessThenFinishes() throws InterruptedException {
        // The system brightness scale runs 0 to 255, so 51 gives 51 / 255 = 0.2, which the
        // activity must copy into its window's screenBrightness.
        Settings.System.putInt(app.getContentResolver(), "screen_brightness", 51);
        RefreshScreenActivity activity = Robolectric.buildActivity(RefreshScreenActivity.class).setup().get();
        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        // The activity stays open until settle lets its pending work run, and only then finishes.
        assertFalse(activity.isFinishing());
        settle();
        assertTrue(activity.isFinishing());
    }
}
