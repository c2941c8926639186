/*
 * Full-screen activity without a title: it copies the system brightness setting onto its own
 * window, then starts a RefreshThread with itself.
 */
package com.draritro.rotationmanager.activities;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

import com.draritro.rotationmanager.R;

import handlers.RefreshThread;

public class RefreshScreenActivity extends Activity {
    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(1);
        // 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN.
        getWindow().setFlags(1024, 1024);
        setContentView(R.layout.refresh_activity);
        float screenBrightness = 0;
        try {
            // The 0–255 system value is scaled to the window's 0–1 range, so 128 gives about
            // 0.502; if the setting is missing, 0 is used.
            screenBrightness = Settings.System.getInt(getContentResolver(), "screen_brightness") / 255.0f;
        } catch (Settings.SettingNotFoundException ignored) {
        }
        float f2 = screenBrightness;
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // A negative value becomes -1, which makes the window follow the system brightness instead
        // of overriding it.
        if (f2 < 0.0f) {
            attrs.screenBrightness = -1.0f;
        } else {
            attrs.screenBrightness = f2;
        }
        getWindow().setAttributes(attrs);
        new RefreshThread(this).start();
    }
}
