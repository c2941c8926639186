/*
 * Walks allApps in order, loading each label, and stops at the first label whose first character
 * matches the letter, ignoring case. That row is scrolled to the top with offset 0.
 */
package handlers;

import android.content.pm.ApplicationInfo;

import com.draritro.rotationmanager.activities.MainActivity;
import com.draritro.rotationmanager.widgets.WaveSideBarView;

/** Scrolls the all-apps list to the first app whose name starts with the touched letter. */
public final class SideBarLetterListener implements WaveSideBarView.OnTouchLetterChangeListener {
    public final MainActivity activity;

    public SideBarLetterListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLetterChange(String letter) {
        // allApps stays null until LoadAppsTask has delivered the list.
        if (activity.allApps == null) {
            return;
        }
        for (int i = 0; i < activity.allApps.size(); i++) {
            String name = ((ApplicationInfo) activity.allApps.get(i)).loadLabel(activity.getPackageManager()).toString();
            // Labels starting with a digit or symbol never match, and if nothing matches, the list
            // does not move.
            if (name.regionMatches(true, 0, letter, 0, 1)) {
                activity.allAppsLayoutManager.scrollToPositionWithOffset(i, 0);
                return;
            }
        }
    }
}
