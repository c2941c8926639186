/*
 * Permission popup: it offers the three grants MainActivity requires (usage access, modify system
 * settings and draw over other apps), and opens the matching system settings screen when a row or
 * its switch is tapped. Rows already granted are hidden at creation. On each resume the switches
 * of missing grants are unchecked, and the activity finishes itself once all three are held, so
 * MainActivity's onResume runs its checks again.
 */
package com.draritro.rotationmanager.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import com.draritro.rotationmanager.BrightyApp;
import com.draritro.rotationmanager.R;

import permissions.PermissionUtils;

public class PermissionActivity extends Activity implements View.OnClickListener {

    public SwitchCompat modifySettingSwitch;
    public SwitchCompat overlaySwitch;
    public SwitchCompat usageSwitch;
    public RelativeLayout usageRow;
    public RelativeLayout modifySettingRow;
    public RelativeLayout overlayRow;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.viewModifySettingPermission || id == R.id.chkModifySettingPermission) {
            // The package URI opens the write-settings page for this app directly.
            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } else if (id == R.id.viewOverlayPermission || id == R.id.chkOverlayPermission) {
            // The grant is read again in onResume when the settings screen returns, not from the
            // request result.
            startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + getPackageName())), 8444);
        } else if (id == R.id.viewSave) {
            // Closing with grants still missing returns to MainActivity, whose onResume opens this
            // popup again.
            finish();
        } else if (id == R.id.chkUsagePermission || id == R.id.viewUsagePermission) {
            // This screen is not scoped to a package, so the user must pick the app from the
            // system list.
            startActivity(new Intent("android.settings.USAGE_ACCESS_SETTINGS"));
        }
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        if (BrightyApp.preferences.getBoolean("key_dark_theme", false)) {
            setTheme(R.style.popupThemeDark);
        }
        super.onCreate(bundle);
        // 1 is Window.FEATURE_NO_TITLE, which must be requested before setContentView.
        requestWindowFeature(1);
        setContentView(R.layout.permission_popup);

        this.overlayRow = (RelativeLayout) findViewById(R.id.viewOverlayPermission);
        this.overlayRow.setOnClickListener(this);
        this.overlaySwitch = (SwitchCompat) findViewById(R.id.chkOverlayPermission);
        this.overlaySwitch.setOnClickListener(this);

        this.usageRow = (RelativeLayout) findViewById(R.id.viewUsagePermission);
        this.usageRow.setOnClickListener(this);
        this.usageSwitch = (SwitchCompat) findViewById(R.id.chkUsagePermission);
        this.usageSwitch.setOnClickListener(this);

        this.modifySettingRow = (RelativeLayout) findViewById(R.id.viewModifySettingPermission);
        this.modifySettingRow.setOnClickListener(this);
        this.modifySettingSwitch = (SwitchCompat) findViewById(R.id.chkModifySettingPermission);
        this.modifySettingSwitch.setOnClickListener(this);
        ((CardView) findViewById(R.id.viewSave)).setOnClickListener(this);

        // 8 is View.GONE; only rows for grants still missing stay visible.
        if (PermissionUtils.hasUsageAccess(this)) usageRow.setVisibility(8);
        if (Settings.System.canWrite(this)) modifySettingRow.setVisibility(8);
        if (Settings.canDrawOverlays(this)) overlayRow.setVisibility(8);
    }

    @Override // android.app.Activity
    public final void onResume() {
        super.onResume();
        // Tapping a switch toggles it even though nothing was granted, so switches for missing
        // grants are reset on return.
        if (!PermissionUtils.hasUsageAccess(this)) this.usageSwitch.setChecked(false);
        if (!Settings.System.canWrite(this)) this.modifySettingSwitch.setChecked(false);
        if (!Settings.canDrawOverlays(this)) {
            this.overlaySwitch.setChecked(false);
        }
        // With all three grants held, the popup closes itself.
        if (PermissionUtils.hasUsageAccess(this) && Settings.System.canWrite(this)
                && Settings.canDrawOverlays(this)) {
            finish();
        }
    }

}
