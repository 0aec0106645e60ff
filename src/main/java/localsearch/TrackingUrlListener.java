/*
 * Success callback for impression tracking requests; the response body is only written to the
 * debug log.
 */
package localsearch;

import android.util.Log;

import com.android.volley.Response;

class TrackingUrlListener implements Response.Listener<String> {

    final LocalSearchActivity activity;

    TrackingUrlListener(LocalSearchActivity searchActivity) {
        activity = searchActivity;
    }

    @Override
    public void onResponse(String response) {
        Log.d("--TrackingURL--", response);
    }
}
