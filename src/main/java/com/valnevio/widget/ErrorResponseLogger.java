package com.valnevio.widget;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Logs the toString() of each error passed to onErrorResponse() and does nothing else.
 */
final class ErrorResponseLogger implements Response.ErrorListener {
    @Override public void onErrorResponse(VolleyError error) { Log.d("--onErrorResponse--", error.toString()); }
}
