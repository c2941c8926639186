/*
 * One-shot layout callback that starts ConfigureBrightnessActivity's reveal animation once the
 * observed view has been laid out.
 */
package app.layout;

import android.view.View;

import com.draritro.rotationmanager.activities.ConfigureBrightnessActivity;

public final class ConfigureBrightnessLayoutListener implements View.OnLayoutChangeListener {
   public final int kind;
   public final Object target;

	 public ConfigureBrightnessLayoutListener(Object target, int kind){
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom){
      switch (this.kind) {
         case 0:
            throw null;
         default:
            // Unregisters itself first so later layout passes do not restart the animation.
            view.removeOnLayoutChangeListener(this);
            ((ConfigureBrightnessActivity)this.target).animateReveal(true);
      }
   }
}
