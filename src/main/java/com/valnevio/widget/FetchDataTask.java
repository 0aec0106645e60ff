package com.valnevio.widget;

import android.os.AsyncTask;

import com.valnevio.util.AppLogger;

/**
 * Background task that fetches the advertising ID, then opens the current URL.
 */
class FetchDataTask extends AsyncTask<String, Void, Void> {
    final ServiceDynamicWidget widget;

    FetchDataTask(ServiceDynamicWidget owner) {
        super();
        widget = owner;
    }

    @Override protected Void doInBackground(String... params) {
        widget.aaid = AppLogger.fetchAdvertisingId();
        return null;
    }

    @Override protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // onPostExecute runs on the main thread after doInBackground, so aaid is already set when
        // openCurrentUrl runs.
        widget.openCurrentUrl();
    }
}
