/*
 * Sleeps 300 ms on its own thread, then posts finish to the activity's main thread. An interrupt
 * only cuts the wait short.
 */
package handlers;

import android.app.Activity;

/** Waits a short moment, then finishes the refresh screen on the UI thread. */
public final class RefreshThread extends Thread {
    public final Activity activity;

    public RefreshThread(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException ignored) {
        }
        activity.runOnUiThread(activity::finish);
    }
}
