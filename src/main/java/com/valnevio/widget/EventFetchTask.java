package com.valnevio.widget;

import android.os.AsyncTask;

import com.valnevio.util.AppLogger;

/**
 * Background task that fetches the advertising ID, then hands the stored
 * context and intent back to the {@link StackWidgetEventReceiver}.
 */
class EventFetchTask extends AsyncTask<String, Void, Void> {
    final StackWidgetEventReceiver receiver;

    EventFetchTask(StackWidgetEventReceiver owner) {
        super();
        receiver = owner;
    }

    @Override protected Void doInBackground(String... params) {
        receiver.aaid = AppLogger.fetchAdvertisingId();
        return null;
    }

    @Override protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Runs on the main thread after aaid is set. It reads the receiver's context and intent
        // fields at this point, so they must be set before execute().
        receiver.openUrl(receiver.context, receiver.intent);
    }
}
