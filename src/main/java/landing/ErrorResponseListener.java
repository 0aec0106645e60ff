/*
 * Volley error callback for the tracking requests sent by LandingActivity. It only writes the
 * error's text to the debug log.
 */
package landing;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ErrorResponseListener implements Response.ErrorListener {

    final LandingActivity activity;

    ErrorResponseListener(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d("--onErrorResponse--", error.toString());
    }
}
