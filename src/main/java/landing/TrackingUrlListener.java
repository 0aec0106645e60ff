/*
 * Volley success callback for trackListAppImpressions that logs the response body at debug level
 * and does nothing else.
 */
package landing;

import android.util.Log;

import com.android.volley.Response;

class TrackingUrlListener implements Response.Listener<String> {

    final LandingActivity activity;

    TrackingUrlListener(LandingActivity landingActivity) {
        this.activity = landingActivity;
    }

    @Override
    public void onResponse(String response) {
        Log.d("--TrackingURL--", response);
    }
}
