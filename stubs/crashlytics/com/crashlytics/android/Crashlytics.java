// Stand-in for the crash reporter, which no registry serves: it writes what it is given to the
// Android log and sends nothing anywhere.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";
    private static final Crashlytics instance = new Crashlytics();

    public final Core core = new Core();

    public static Crashlytics getInstance() {
        return instance;
    }

    public static void logException(Throwable e) {
        instance.core.logException(e);
    }

    public static class Core {

        public void setString(String key, String value) {
            // Only logged here; the real reporter attaches the key to later crash reports.
            Log.i(TAG, key + " = " + value);
        }

        public void log(String message) {
            Log.i(TAG, message);
        }

        public void logException(Throwable e) {
            Log.w(TAG, "non-fatal: " + e, e);
        }
    }
}
