/*
 * Any kind other than 0 takes the rule-card path. The rate path saves the flag with commit, which
 * finishes the disk write before the store page starts. The store intent is limited to the Play
 * Store app package.
 */
package handlers;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.draritro.rotationmanager.BrightyApp;
import com.draritro.rotationmanager.activities.ConfigureBrightnessActivity;
import com.draritro.rotationmanager.activities.MainActivity;

/**
 * Click handler of the main screen. Kind 0 is the snackbar's Rate action: it remembers the user
 * rated and opens this app's store page. Kind 1 is a rule card: it opens the editor on the rule
 * whose _id is the card's tag.
 */
public final class MainScreenClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public MainScreenClickListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            BrightyApp.preferences.edit().putBoolean("rated", true).commit();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The store details Uri carries this app's package as both id and referrer, plus
            // launch=true.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details").buildUpon()
                    .appendQueryParameter("id", activity.getPackageName())
                    .appendQueryParameter("launch", "true")
                    .appendQueryParameter("referrer", activity.getPackageName()).build());
            intent.setPackage("com.android.vending");
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, ConfigureBrightnessActivity.class);
            // The tag must be an Integer. EnabledAppsAdapter stores the rule's int _id there,
            // boxing it, and this cast unboxes it.
            intent.putExtra("_id", (int) view.getTag());
            activity.startActivity(intent);
        }
    }
}
