/*
 * Animation listener that acts only when the animation ends, setting the landing activity's
 * topPicksBar visible.
 */
package landing;

import android.view.View;
import android.view.animation.Animation;

/**
 * Keeps the top-picks bar visible once its slow appear animation ends.
 */
class SlowAppearListener implements Animation.AnimationListener {

    final LandingActivity activity;

    SlowAppearListener(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A view animation only changes how the view is drawn, so without this the bar would
        // return to its old visibility when the animation ends.
        activity.topPicksBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
