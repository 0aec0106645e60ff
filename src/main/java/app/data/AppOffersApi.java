/*
 * Requests the offers list over HTTP and stores the parsed offers in the local database.
 * loadOffers starts CountryCodeTask, which resolves countryCode and then runs OffersLoadTask. That
 * task calls requestOffers, passes the body to parseAndStoreOffers and reloads offers from
 * AppStore. The static fields are the state these steps share. appContext must be set before
 * loadOffers, because both the request and the country fallback read resources through it.
 */
package app.data;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.valnevio.util.AppLogger;
import com.valnevio.lifegamesandapps.R;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import app.data.model.App;
import app.data.model.AppResponse;

public class AppOffersApi {
    /**
     * Null until CountryCodeTask sets it; while it is null, the request carries no country
     * parameter.
     */
    public static String countryCode;
    public static List<App> offers;
    public static Context appContext;
    static boolean hasError;

    /**
     * Returns at once; the callback is invoked later, after both background tasks finish.
     */
    public static void loadOffers(OffersCallback callback) {
        CountryCodeTask task = new CountryCodeTask(callback);
        task.execute();
    }

    /**
     * Runs on OffersLoadTask's background thread. Returns the response body, or null for a non-200
     * status, a missing entity or any exception.
     */
    static String requestOffers() {
        String apiCallResult = null;
        AffiliateConfig afConfig = AffiliateConfig.getInstance();
        try {
            HttpClient httpClient = new DefaultHttpClient();
            // The endpoint is a setting, read at each request, so runs can point it at another host.
            Uri.Builder uriBuilder = Uri.parse(System.getProperty("appoffers.api.url", "https://api.appoffers.example/appOffers/v1/")).buildUpon();
            uriBuilder.appendQueryParameter("os", "android");
            // The fallback is set before getApiKey, so the resource value is used only when the
            // properties file has no key.
            afConfig.setFallbackApiKey(appContext.getResources().getString(R.string.apikey));
            uriBuilder.appendQueryParameter("apiKey", afConfig.getApiKey());
            afConfig.setFallbackAffiliateId(appContext.getResources().getString(R.string.affiliateId));
            if (!TextUtils.isEmpty(afConfig.getAffiliateId().trim())) {
                uriBuilder.appendQueryParameter("affiliateId", afConfig.getAffiliateId());
            }
            String urlString = uriBuilder.build().toString();
            // The os parameter is always present, so the query already exists and "&" joins
            // correctly, e.g. ?os=android&apiKey=K&country=us. The code is appended as it stands,
            // without the builder's encoding.
            if (countryCode != null) {
                urlString = urlString + "&country=" + countryCode;
            }
            URI requestUri = URI.create(urlString);
            // Only the scheme, host and path are logged, which keeps the API key in the query out
            // of the log.
            Log.d(" getAppOffers()", " uri -->" + requestUri.getScheme() + "://" + requestUri.getHost() + requestUri.getPath());
            HttpGet request = new HttpGet(requestUri);
            request.setHeader("Accept-Encoding", "gzip, deflate");
            HttpResponse httpResponse = httpClient.execute(request);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = httpResponse.getEntity();
                if (entity != null) {
                    InputStream instream = entity.getContent();
                    Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
                    // The stream is unwrapped only when the server reports gzip; any other body is
                    // read as it arrives.
                    if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                        instream = new GZIPInputStream(instream);
                    }
                    apiCallResult = readStream(instream);
                    instream.close();
                }
            } else {
                StatusLine status = httpResponse.getStatusLine();
                AppLogger.log("HttpGet ERROR appOffers", status.getStatusCode() + "--" + status.getReasonPhrase());
            }
            // Releases the connection, whether or not the body was read.
            httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
            AppLogger.log("ERROR:appOffers", "Error in api calling " + e.getMessage());
            AppLogger.logException(e);
        }
        return apiCallResult;
    }

    /**
     * Appends "\n" after each line, decodes with the platform default charset and closes the
     * stream. On a read error it returns whatever was read so far.
     */
    private static String readStream(InputStream in) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder sb = new StringBuilder();
        try {
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e2) {
                Crashlytics.logException(e2);
                e2.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * A null response makes Gson return null, so the first getter call throws. The exception is
     * caught before the table is cleared, which leaves the previous rows in place.
     */
    static void parseAndStoreOffers(String response) {
        hasError = false;
        try {
            CategoryManager.populateCategories();
            AppResponse adList = new Gson().fromJson(response, AppResponse.class);
            Log.i("statusCode", adList.getStatusCode());
            Log.i("statusDescription", adList.getStatusDescription());
            offers = adList.getApps();
            // Every row is cleared first, so saveApps only inserts. This delete is not part of
            // saveApps' transaction.
            AppStore.deleteAllApps();
            AppStore.saveApps(offers);
        } catch (Exception e) {
            Log.d("--ApiAppsandGames--", e.toString());
            Crashlytics.logException(e);
        }
    }
}
