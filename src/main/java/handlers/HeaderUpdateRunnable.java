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
        MainActivity main = this.activity;
        TextView shown = main.headerText;
        TextView next = main.headerText2;
        String label = shown.getText().toString();
        next.setText(main.hintText);
        main.hintText = label;
        next.setX(main.cardWidth);
        next.setAlpha(0f);
        next.animate().x(main.leftOffset).alpha(1f).setDuration(main.animationDuration);
        shown.animate().alpha(0f).setDuration(main.animationDuration);
        main.headerText = next;
        main.headerText2 = shown;
        main.restartDelayedUpdate();
    }
}
