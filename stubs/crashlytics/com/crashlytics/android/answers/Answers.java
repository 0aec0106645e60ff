// Stand-in for the crash reporter's event log, which no registry serves: it writes each event to
// the Android log and sends nothing anywhere.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        // Logs the name only; the real Answers uploads the event.
        Log.i("Answers", event.name);
    }
}
