/*
 * Shows an untitled popup advertising one app drawn at random from four parallel arrays. onCreate
 * fixes adIndex and fills the title, subtitle and icon from it. onClick reuses that index to open
 * the same app's store page, or finishes the activity when the close text is tapped.
 */
package com.draritro.rotationmanager.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritro.rotationmanager.R;

import java.util.Random;

public class BubbleAdActivity extends Activity implements View.OnClickListener {

  public ImageView adIconView;
  public int adIndex=0;

  /**
   * Entry i of each of these four arrays describes the same app, so they must keep the same length
   * and order.
   */
  public final String[] packageNames = {"com.example.brightnessscheduler", "com.example.shotonlogofree", "com.light.paidappssales", "com.example.knobbyfree"};

  public final String[] adTitles = {"Brightness Manager", "ShotOn Watermark on Photos", "Paid Apps Free", "Knobby Free"};
  public final String[] adSubTitles = {"Automate Brightness per app", "Add ShotOn watermark to camera photos.", "Get daily updates for free app sales and offers.", "Dashing unique way to control volumes"};
  public final int[] adIconResIds = {R.drawable.bubble_icon, R.drawable.logo_big, R.drawable.appsales_icon, R.drawable.knobby_icon};

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.bubblee_popup);
    // The bound comes from packageNames alone. A recreated activity draws again and may show a
    // different app.
    adIndex = new Random().nextInt(packageNames.length);
    ((TextView) findViewById(R.id.txtAdTitle)).setText(adTitles[adIndex]);
    ((TextView) findViewById(R.id.txtAdSubTitle)).setText(adSubTitles[adIndex]);
    adIconView = findViewById(R.id.imgAppIconAd);
    adIconView.setImageResource(adIconResIds[adIndex]);
    adIconView.setOnClickListener(this);
    ((TextView) findViewById(R.id.txtClose)).setOnClickListener(this);
    ((ImageView) findViewById(R.id.imgDownloadNowAd)).setOnClickListener(this);

  }

  @Override
  public void onClick(View view) {

    int id = view.getId();
    if (id == R.id.imgDownloadNowAd || id == R.id.imgAppIconAd) {
      // Open the advertised app's Play Store page
      String packageName = packageNames[adIndex];
      Intent intent = new Intent(Intent.ACTION_VIEW);
      // For index 0 this yields details?id=<that package>&launch=true, and the next line adds this
      // app's own package name as referrer.
      Uri.Builder uriBuilder = Uri.parse("https://play.google.com/store/apps/details").buildUpon().appendQueryParameter("id", packageName).appendQueryParameter("launch", "true");
      uriBuilder.appendQueryParameter("referrer", getPackageName());
      intent.setData(uriBuilder.build());
      // Only the Play Store app may handle this intent. If it is absent, startActivity throws
      // ActivityNotFoundException.
      intent.setPackage("com.android.vending");
      startActivity(intent);
    } else if (id == R.id.txtClose) {
      finish();
    }

  }
}
