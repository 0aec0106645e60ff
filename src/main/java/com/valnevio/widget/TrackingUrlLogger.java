package com.valnevio.widget;

import android.util.Log;

import com.a.a.u;

/**
 * Logs each string passed to a() under the --TrackingURL-- tag.
 */
final class TrackingUrlLogger implements u<String> {
    @Override public void a(String uri) { Log.d("--TrackingURL--", uri); }
}
