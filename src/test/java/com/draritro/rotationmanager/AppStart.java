/*
 * Smoke-runs the launcher activity under native graphics so that real drawing happens. It dumps
 * the visible texts and a screenshot. Nothing is asserted, so the test fails only on an exception.
 * The launcher class comes from the manifest's launch intent rather than being named.
 */
package com.draritro.rotationmanager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start, Robolectric playing the device: it creates the Application from the manifest,
 * the three permissions are granted as in system settings, the launcher activity starts, its texts
 * are printed and a PNG of its screen is written to target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppHost {

    @Test
    public void start() throws Exception {
        grantAll();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The component name from the manifest becomes a class; asSubclass throws if it is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(target(launch)).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        settle();
        print(activity.getWindow().getDecorView());

        View root = activity.getWindow().getDecorView().getRootView();
        // setup() has already laid out the decor view; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must exist relative to the working directory, or FileOutputStream
        // throws.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/main-screen.png");
    }

    private static void print(View view) {
        // Depth-first walk: a TextView prints only when shown and non-empty, and for a view that
        // is not a ViewGroup the loop never runs.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
