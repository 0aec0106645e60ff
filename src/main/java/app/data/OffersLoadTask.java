/*
 * Fetches and stores offers in the background, then tells the callback on the main thread whether
 * any exist.
 */
package app.data;

import android.os.AsyncTask;

class OffersLoadTask extends AsyncTask<String, Void, Void> {
    private final OffersCallback listener;

    @Override
    protected Void doInBackground(String... params) {
        return fetchOffers(params);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        notifyResult(aVoid);
    }

    protected Void fetchOffers(String... params) {
        String offersResponse = AppOffersApi.requestOffers();
        AppOffersApi.parseAndStoreOffers(offersResponse);
        // Offers are read back from the database, so a failed request still reports rows saved by
        // an earlier run.
        AppOffersApi.offers = AppStore.loadAllApps();
        return null;
    }

    OffersLoadTask(OffersCallback listener) {
        this.listener = listener;
    }

    protected void notifyResult(Void aVoid) {
        super.onPostExecute(aVoid);
        // A null or an empty list counts as no offers.
        if (AppOffersApi.offers == null || AppOffersApi.offers.size() == 0) {
            listener.onOffersUnavailable(AppOffersApi.hasError);
        } else {
            listener.onOffersAvailable();
        }
    }
}
