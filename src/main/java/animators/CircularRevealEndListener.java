/*
 * Hides the view and finishes the given activity once the animator it listens to ends.
 */
package animators;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.View;

/** At the end of the hide animation the view goes invisible and the popup finishes. */
public final class CircularRevealEndListener extends AnimatorListenerAdapter {
    /**
     * The activity finishes when the animation ends, so this listener belongs on the hide
     * animation, not the reveal.
     */
    public final Activity activity;
    public final View view;
    public final int kind;

    public CircularRevealEndListener(Activity activity, View view, int kind) {
        this.activity = activity;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setVisibility(View.INVISIBLE);
        activity.finish();
    }
}
