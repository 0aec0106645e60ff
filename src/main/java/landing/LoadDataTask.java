/*
 * Fetches the advertising id into the activity's trackingData on a background thread, then runs
 * loadData on the main thread once the fetch finishes.
 */
package landing;

import android.os.AsyncTask;

import com.valnevio.util.AppLogger;

class LoadDataTask extends AsyncTask<String, Void, Void> {

    final LandingActivity activity;

    LoadDataTask(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(String... params) {
        activity.trackingData = AppLogger.fetchAdvertisingId();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        activity.loadData();
    }
}
