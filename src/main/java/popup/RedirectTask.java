/*
 * Timer task that opens LandingActivity with the fragment's fromWidget flag, clearing activities
 * above it in a new task, then finishes the given activity using the slow_appear and
 * slow_desappear animations.
 */
package popup;

import android.app.Activity;
import android.content.Intent;

import com.valnevio.lifegamesandapps.R;

import java.util.TimerTask;

import landing.LandingActivity;

/**
 * TimerTask that closes the popup and opens the landing page
 */
class RedirectTask extends TimerTask {

    final ThanksFragment fragment;
    final Activity activity;

    RedirectTask(ThanksFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    /**
     * This runs on the Timer's own background thread, not the UI thread.
     */
    @Override
    public void run() {
        Intent i = new Intent(activity, LandingActivity.class);
        i.setAction(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("fromWidget", fragment.fromWidget);
        fragment.startActivity(i);

        activity.finish();
        activity.overridePendingTransition(R.anim.slow_appear, R.anim.slow_desappear);

    }

}
