package com.valnevio.widget;

import android.util.Log;

import com.android.volley.Response;

/**
 * Logs each string passed to onResponse() under the --TrackingURL-- tag.
 */
final class TrackingUrlLogger implements Response.Listener<String> {
    @Override public void onResponse(String uri) { Log.d("--TrackingURL--", uri); }
}
