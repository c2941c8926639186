/*
 * Adds every non-zero vertical scroll delta to MainActivity.scrollOffset. The first such scroll
 * also shows the side bar and clears isFirstScroll, so the bar is shown only once.
 */
package handlers;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.draritro.rotationmanager.activities.MainActivity;

/** Scroll listener of the all-apps list: the letter side bar shows once the list is scrolled. */
public final class AllAppsScrollListener extends RecyclerView.OnScrollListener {
    public final MainActivity activity;

    public AllAppsScrollListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // A layout pass also reports a scroll of 0, 0; only a real scroll counts.
        if (dy == 0) {
            return;
        }
        // Deltas are positive downward and negative upward, so scrollOffset holds the net
        // distance: 40 then -15 adds 25.
        activity.scrollOffset += dy;
        if (activity.isFirstScroll) {
            activity.isFirstScroll = false;
            activity.sideBarView.setVisibility(View.VISIBLE);
        }
    }
}
