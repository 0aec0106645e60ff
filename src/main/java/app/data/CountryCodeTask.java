/*
 * Resolves the country code for the offers request and then starts loading offers. In the
 * background, it asks a geo service for the code and writes the code straight into
 * AppOffersApi.countryCode. On the main thread, it fills in fallbacks and then always launches
 * OffersLoadTask, so the callback is reached even when every lookup fails. A failed lookup leaves
 * any code from an earlier run in place.
 */
package app.data;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.valnevio.util.AppLogger;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

class CountryCodeTask extends AsyncTask<String, Void, String> {
    /**
     * Passed unchanged to the OffersLoadTask that starts once the code is resolved.
     */
    private final OffersCallback listener;

    CountryCodeTask(OffersCallback listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        return fetchCountryCode(params);
    }

    protected String fetchCountryCode(String... params) {
        HttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(System.getProperty("appoffers.geo.url", "https://geo.appoffers.example/ipgeocoder"));
        try {
            HttpResponse response = client.execute(request);
            // When the body lacks "country_short", getString throws a JSONException that is caught
            // below, and countryCode keeps its previous value.
            AppOffersApi.countryCode = new JSONObject(EntityUtils.toString(response.getEntity())).getString("country_short");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e2) {
            AppLogger.log("NullPointerException in getting country code", e2.getMessage());
            AppLogger.logException(e2);
        } catch (JSONException e3) {
            AppLogger.log("JSONException", e3.getMessage());
            AppLogger.logException(e3);
        } catch (Exception e4) {
            AppLogger.log("Exception in getting country code", e4.getMessage());
            AppLogger.logException(e4);
        }
        // Every exception is caught above, so the connection is always shut down here.
        client.getConnectionManager().shutdown();
        return AppOffersApi.countryCode;
    }

    @Override
    protected void onPostExecute(String s) {
        applyCountryCode(s);
    }

    // Falls back from the geo lookup to the SIM/network, then the locale, then "us".
    protected void applyCountryCode(String s) {
        super.onPostExecute(s);
        try {
            // Reads the static field rather than s, since both hold the same value. Example: a geo
            // reply of "" is not null, so the SIM and locale steps are skipped and the empty check
            // below sets "us".
            if (AppOffersApi.countryCode == null) {
                AppOffersApi.countryCode = detectSimCountry();
            }
            if (AppOffersApi.countryCode == null) {
                // getCountry() returns "" rather than null when the locale has no country, so the
                // "us" default below checks for an empty code too.
                AppOffersApi.countryCode = AppOffersApi.appContext.getResources().getConfiguration().locale.getCountry();
            }
            if (TextUtils.isEmpty(AppOffersApi.countryCode)) {
                AppOffersApi.countryCode = "us";
            }
            Log.d("Country Code", AppOffersApi.countryCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sits outside the try, so offers still load even if a fallback step throws.
        new OffersLoadTask(listener).execute();
    }

    /**
     * Returns the SIM's ISO code when it has two letters, otherwise the network's code on non-CDMA
     * phones. Either is lower-cased with Locale.US, e.g. "DE" becomes "de". Any other case, or an
     * exception, gives null.
     */
    private String detectSimCountry() {
        try {
            TelephonyManager tm = (TelephonyManager) AppOffersApi.appContext.getSystemService(Context.TELEPHONY_SERVICE);
            String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) {
                return simCountry.toLowerCase(Locale.US);
            }
            // The network country is not used on CDMA phones
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                return null;
            }
            String networkCountry = tm.getNetworkCountryIso();
            if (networkCountry == null || networkCountry.length() != 2) {
                return null;
            }
            return networkCountry.toLowerCase(Locale.US);
        } catch (Exception e) {
            AppLogger.log("Exception in getting country code", e.getMessage());
            AppLogger.logException(e);
            return null;
        }
    }
}
