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

    /**
     * A new Timer is built after each cancel, because a cancelled java.util.Timer rejects further
     * tasks.
     */
    private Timer timer;
    boolean fromWidget = false;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        AppLogger.log("PopupYesFrag", "Thanks Page Visible");

        // Missing arguments or a missing key leave fromWidget false.
        if (h() != null && h().containsKey("fromWidget"))
            fromWidget = h().getBoolean("fromWidget");
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.tuto_popup_frag, container, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ll.setLayoutParams(params);

        return ll;
    }

    @Override
    public void a(Activity activity) {
        super.a(activity);

        // The first redirect is due 3000 ms later.
        scheduleRedirect(activity, 3000);
    }

    private void scheduleRedirect(Activity activity, long delay) {

        // An existing timer is reused, so a call made before cancelling queues another task rather
        // than replacing the earlier one.
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new RedirectTask(this, activity), delay);
    }

    @Override
    public void r() {
        super.r();
        // Cancelling discards every pending RedirectTask. Nulling the field lets scheduleRedirect
        // create a fresh Timer.
        timer.cancel();
        timer = null;
        AppLogger.log("PopupYesFrag", "Thanks Page Pause");

    }

    @Override
    public void q() {
        super.q();
        // This reschedules with a shorter delay of 1000 ms.
        scheduleRedirect(i(), 1000);
        AppLogger.log("PopupYesFrag", "Thanks Page Resume");
    }

    @Override
    public void d() {
        super.d();
        AppLogger.log("PopupYesFrag", "Thanks Page Start");
    }


    @Override
    public void e() {
        super.e();
        AppLogger.log("PopupYesFrag", "Thanks Page Stop");
    }
}
