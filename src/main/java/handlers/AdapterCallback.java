/*
 * Gives the adapters one entry point, onRulesChanged, which forwards to
 * MainActivity.loadEnabledApps after a rule change.
 */
package handlers;

import com.draritro.rotationmanager.activities.MainActivity;

/** Reloads the main screen after an adapter changed a rule. */
public final class AdapterCallback {
    public final MainActivity activity;

    public AdapterCallback(MainActivity activity) {
        this.activity = activity;
    }

    public void onRulesChanged() {
        activity.loadEnabledApps();
    }
}
