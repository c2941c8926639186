/*
 * Edits one stored rotation rule in a popup. onCreate looks the rule up by the "_id" intent extra,
 * shows the app's name and icon (or a default entry), and marks the stored choice. Each tap on a
 * rotation radio or icon updates the visuals through selectRotation, then writes the choice at
 * once through RotationRules.update. The save card writes nothing and only runs the closing
 * circular animation. A rule that cannot be found finishes the activity.
 */
package com.draritro.rotationmanager.activities;

import android.animation.Animator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.draritro.rotationmanager.BrightyApp;
import com.draritro.rotationmanager.R;

import animators.CircularRevealEndListener;

import util.AppInfoUtil;

import app.layout.ConfigureBrightnessLayoutListener;

import rules.RotationRules;

public class ConfigureBrightnessActivity extends Activity implements View.OnClickListener {

  public RotationRules setting;
  public TextView appNameView;
  public ImageView appIconView;
  /**
   * Reused for every write and cleared first, so each update carries just the one level key.
   */
  public ContentValues settingValues;
  public RadioButton landscapeRadio;
  public RadioButton portraitRadio;
  public RadioButton autoRotateRadio;
  public ImageView autoRotateIcon;
  public ImageView landscapeIcon;
  public ImageView portraitIcon;
  public TextView detailView;
  public static final int DEFAULT_LEVEL = 0;



  @Override
  public final void onCreate(Bundle savedInstanceState) {
    SharedPreferences prefs = BrightyApp.preferences;
    // The theme has to be applied before super.onCreate and setContentView inflate the layout, or
    // the dark style would not take effect.
    if (prefs.getBoolean("key_dark_theme", false)) {
      setTheme(R.style.popupThemeDark);
    }
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.configure_brightness_popup);

    View rootView = findViewById(R.id.viewTop);
    ConfigureBrightnessLayoutListener layoutListener = new ConfigureBrightnessLayoutListener(this, 1);
    rootView.addOnLayoutChangeListener(layoutListener);

    detailView = findViewById(R.id.txtDetail);
    detailView.setVisibility(View.GONE);

    settingValues = new ContentValues();

    CardView saveButton = findViewById(R.id.viewSave);
    saveButton.setOnClickListener(this);

    appIconView = findViewById(R.id.imgAppIcon);
    appNameView = findViewById(R.id.txtAppName);
    landscapeRadio = findViewById(R.id.rdLandscape);
    landscapeRadio.setOnClickListener(this);
    portraitRadio = findViewById(R.id.rdPortrait);
    portraitRadio.setOnClickListener(this);
    autoRotateRadio = findViewById(R.id.rdAutoRotate);
    autoRotateRadio.setOnClickListener(this);
    autoRotateIcon = findViewById(R.id.imgAutoRotate);
    autoRotateIcon.setOnClickListener(this);
    landscapeIcon = findViewById(R.id.imgLandscape);
    landscapeIcon.setOnClickListener(this);
    portraitIcon = findViewById(R.id.imgPortrait);
    portraitIcon.setOnClickListener(this);

    // With no extras at all, setting stays null and the check further down finishes the activity.
    if (getIntent() != null && getIntent().getExtras() != null) {

      int id = getIntent().getIntExtra("_id", -1);
      setting = RotationRules.find(id, this);
      String domainName = getIntent().getStringExtra("_domainname");

    }

    if (setting != null) {
      // The package name "default", in any letter case, marks the fallback rule. It gets a fixed
      // title, the detail text and the launcher icon, and opening it records the tip as shown.
      if (setting.packageName.equalsIgnoreCase("default")) {
        appNameView.setText("Default Rotation");
        detailView.setVisibility(View.VISIBLE);
        appIconView.setImageResource(R.mipmap.ic_launcher);
        prefs.edit().putBoolean("tipShown", true).commit();
      } else {
        appNameView.setText(AppInfoUtil.getAppName(this, setting.packageName));
        Drawable icon = AppInfoUtil.getAppIcon(this, setting.packageName);
        if (icon != null)
          appIconView.setImageDrawable(icon);
      }
    }


    // A rule id that does not exist leaves nothing to edit.
    if (setting == null) {
      finish();
      // finish() does not stop this method, so the return keeps the switch below from reading
      // rotationIndex of a null rule.
      return;
    }
    // Stored level: 0 = auto-rotate, 1 = landscape, 2 = portrait
    switch (setting.rotationIndex) {
      case 0:
        selectRotation(R.id.rdAutoRotate);
        break;
      case 1:
        selectRotation(R.id.rdLandscape);
        break;
      case 2:
        selectRotation(R.id.rdPortrait);
        break;
    }

  }




  /**
   * Resets all three icons to their plain images, then checks the matching radio and swaps in its
   * selected image, so one radio stays checked. An id other than the three radio ids leaves every
   * icon plain and the radio states unchanged.
   */
  public final void selectRotation(int id) {
    portraitIcon.setImageResource(R.drawable.icn_phone_portrait);
    landscapeIcon.setImageResource(R.drawable.icn_phone_landscape);
    autoRotateIcon.setImageResource(R.drawable.icn_phone_autorotate);

    if (id == R.id.rdLandscape) {
      landscapeRadio.setChecked(true);
      portraitRadio.setChecked(false);
      autoRotateRadio.setChecked(false);
      landscapeIcon.setImageResource(R.drawable.icn_phone_landscape_selected);
    } else if (id == R.id.rdPortrait) {
      landscapeRadio.setChecked(false);
      portraitRadio.setChecked(true);
      autoRotateRadio.setChecked(false);
      portraitIcon.setImageResource(R.drawable.icn_phone_portrait_selected);
    } else if (id == R.id.rdAutoRotate) {
      landscapeRadio.setChecked(false);
      portraitRadio.setChecked(false);
      autoRotateRadio.setChecked(true);
      autoRotateIcon.setImageResource(R.drawable.icn_phone_autorotate_selected);
    }
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    // Each branch accepts either the radio or its icon and updates the visuals. It then writes the
    // level immediately, in the same 0/1/2 order as the switch in onCreate, so nothing waits for
    // the save card.
    if (id == R.id.rdAutoRotate || id == R.id.imgAutoRotate) {
      selectRotation(R.id.rdAutoRotate);
      settingValues.clear();
      settingValues.put("_brightnesslevel", 0);
      RotationRules.update(settingValues, setting.id, this);
    } else if (id == R.id.rdLandscape || id == R.id.imgLandscape) {
      selectRotation(R.id.rdLandscape);
      settingValues.clear();
      settingValues.put("_brightnesslevel", 1);
      RotationRules.update(settingValues, setting.id, this);
    } else if (id == R.id.rdPortrait || id == R.id.imgPortrait) {
      selectRotation(R.id.rdPortrait);
      settingValues.clear();
      settingValues.put("_brightnesslevel", 2);
      RotationRules.update(settingValues, setting.id, this);
    } else if (id == R.id.viewSave) {
      // Saving only plays the hide animation, because the choice was already written by the tap.
      animateReveal(false);
    }
  }

  // Circular reveal (or hide) of the top view, centred horizontally on its top edge
  public final void animateReveal(boolean reveal) {
    View targetView = findViewById(R.id.viewTop);
    // The diagonal reaches past every corner from the top-edge centre. For a 300 by 400 view the
    // radius is 500, while the farthest corner is about 427 away.
    final int radius = (int) Math.hypot(targetView.getWidth(), targetView.getHeight());
    // The centre is in the view's own coordinates, wherever the window sits on screen: the middle
    // of its top edge. For example, a view 300 wide gives cx=150, y=0.
    int y = 0;
    int cx = targetView.getWidth() / 2;
    if (reveal) {
      Animator animator = ViewAnimationUtils.createCircularReveal(targetView, cx, y, 0, radius);
      targetView.setVisibility(View.VISIBLE);
      animator.setDuration(400);
      animator.start();
    } else {
      Animator animator = ViewAnimationUtils.createCircularReveal(targetView, cx, y, radius, 0);
      // Only the hide path attaches CircularRevealEndListener, so whatever follows the animation
      // is left to it.
      animator.addListener(new CircularRevealEndListener(this, targetView, 1));
      animator.setDuration(400);
      animator.start();
    }
  }


}
