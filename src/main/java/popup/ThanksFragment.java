/*
 * Thanks screen shown after the user accepts; it fills its container and redirects to the landing
 * page after a delay using RedirectTask on a java.util.Timer. onAttach schedules a 3000 ms
 * redirect. onPause cancels the timer and drops it, and onResume schedules a new 1000 ms redirect
 * only when no timer exists. fromWidget comes from the fragment arguments and is read by
 * RedirectTask.
 */
package popup;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valnevio.util.AppLogger;
import com.valnevio.lifegamesandapps.R;

import java.util.Timer;

/**
 * Thanks message that is shown when user clicks 'Yes'
 */
public class ThanksFragment extends Fragment {

    private Timer timer;
    /**
     * Stays false when there are no arguments or they lack the key.
     */
    boolean fromWidget = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.log("PopupYesFrag", "Thanks Page Visible");

        if (getArguments() != null && getArguments().containsKey("fromWidget"))
            fromWidget = getArguments().getBoolean("fromWidget");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.tuto_popup_frag, container, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ll.setLayoutParams(params);

        return ll;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        scheduleRedirect(activity, 3000);
    }

    /**
     * A cancelled Timer accepts no new tasks, so onPause nulls the field and this method builds a
     * fresh Timer the next time it runs.
     */
    private void scheduleRedirect(Activity activity, long delay) {

        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new RedirectTask(this, activity), delay);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling drops any pending redirect, so a paused page is never redirected from the
        // background.
        timer.cancel();
        timer = null;
        AppLogger.log("PopupYesFrag", "Thanks Page Pause");

    }

    @Override
    public void onResume() {
        super.onResume();
        // After a pause cancelled the redirect, this reschedules it with a shorter delay of
        // 1000 ms; on first display the 3000 ms redirect from onAttach is still pending and kept.
        if (timer == null)
            scheduleRedirect(getActivity(), 1000);
        AppLogger.log("PopupYesFrag", "Thanks Page Resume");
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLogger.log("PopupYesFrag", "Thanks Page Start");
    }


    @Override
    public void onStop() {
        super.onStop();
        AppLogger.log("PopupYesFrag", "Thanks Page Stop");
    }
}
