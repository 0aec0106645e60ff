/*
 * Runnable that shows a short no-app-found toast; showNoApp posts it to the UI thread.
 */
package landing;

import android.widget.Toast;

import com.valnevio.lifegamesandapps.R;

class ShowNoAppToast implements Runnable {

    final LandingActivity activity;

    ShowNoAppToast(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(activity, R.string.no_app_found, Toast.LENGTH_SHORT)
                .show();
    }
}
