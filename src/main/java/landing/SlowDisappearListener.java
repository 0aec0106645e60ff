/*
 * Animation listener that acts only when the animation ends, setting the landing activity's
 * topPicksBar to GONE.
 */
package landing;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the top-picks bar once its slow disappear animation ends.
 */
class SlowDisappearListener implements Animation.AnimationListener {

    final LandingActivity activity;

    SlowDisappearListener(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A view animation only changes drawing; GONE is what makes the bar stay hidden and give
        // up its layout space.
        activity.topPicksBar.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
