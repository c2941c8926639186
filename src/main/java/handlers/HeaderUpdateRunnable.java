/*
 * Works on two TextViews that MainActivity holds as headerText and headerText2, and swaps them on
 * every run. It also trades hintText with the shown label, so successive runs alternate between
 * two texts.
 */
package handlers;

import android.widget.TextView;

import com.draritro.rotationmanager.activities.MainActivity;

/**
 * The delayed header update: the hidden label slides in from one card width with the hint text
 * while the shown one fades out, the two labels trade places, and the next update is queued.
 */
public final class HeaderUpdateRunnable implements Runnable {
    public final MainActivity activity;

    public HeaderUpdateRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        TextView shown = activity.headerText;
        TextView next = activity.headerText2;
        String label = shown.getText().toString();
        next.setText(activity.hintText);
        // Example: with "Apps" shown and hint "Hold to remove", this run displays the hint and
        // stores "Apps", so the next run shows "Apps" again.
        activity.hintText = label;
        next.setX(activity.cardWidth);
        next.setAlpha(0f);
        next.animate().x(activity.leftOffset).alpha(1f).setDuration(activity.animationDuration);
        shown.animate().alpha(0f).setDuration(activity.animationDuration);
        activity.headerText = next;
        activity.headerText2 = shown;
        activity.restartDelayedUpdate();
    }
}
