/*
 * Error callback for the impression tracking requests; a failed request is only written to the
 * debug log and changes nothing on screen.
 */
package localsearch;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ErrorResponseListener implements Response.ErrorListener {

    final LocalSearchActivity activity;

    ErrorResponseListener(LocalSearchActivity searchActivity) {
        activity = searchActivity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d("--onErrorResponse--", error.toString());
    }
}
