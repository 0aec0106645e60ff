package com.valnevio.widget;

import android.util.Log;

import com.a.a.t;
import com.a.a.z;

/**
 * Logs the toString() of each error passed to a() and does nothing else.
 */
final class ErrorResponseLogger implements t {
    @Override public void a(z error) { Log.d("--onErrorResponse--", error.toString()); }
}
