/*
 * Shared helpers for the Robolectric tests. startServer and newDatabase reset the static state
 * that AppOffersApi, AppStore and CategoryManager keep between tests. loadOffers and Offers.await
 * run an offers load and block the test until its callback arrives, using until as their waiting
 * loop. setOnline sets the connectivity state the app sees.
 */
package com.valnevio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import app.data.AppOffersApi;
import app.data.AppStore;
import app.data.OffersCallback;

import com.valnevio.lifegamesandapps.R;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import offersserver.OffersServer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helpers: the offers stand-in for the app, the main looper run while background work goes
 * on, the network state, and offer results.
 */
public class TestSupport {

    /** Starts the offers stand-in and points the app at it, with no country settled and nothing stored. */
    public static OffersServer startServer() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Static fields outlive a test, so they are reset before the server starts.
        AppOffersApi.appContext = app;
        AppOffersApi.countryCode = null;
        newDatabase();
        AppStore.deleteAllApps();
        // Started with the app's own apikey string, so the app's requests are accepted.
        return OffersServer.startForApp(app.getString(R.string.apikey));
    }

    /**
     * The store's database holders are static: they keep the context of the test that first used
     * them, and a load still running when a test ends leaves them in a transaction on a closed
     * database. Each gets a new helper for this test's application.
     */
    public static void newDatabase() {
        ClassLoader loader = AppStore.class.getClassLoader();
        // Both stores keep a static database holder, and each gets the same reset.
        for (String owner : new String[] {"app.data.AppStore", "app.data.CategoryManager"}) {
            Object holder = ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(loader, owner), "database");
            // A fresh holder is built only to borrow its helper, which opens against the current
            // application.
            Object fresh = ReflectionHelpers.callConstructor(holder.getClass());
            // The existing holder object is kept and only its fields are replaced, so anything
            // already holding it sees the new helper.
            ReflectionHelpers.setField(holder, "helper", ReflectionHelpers.getField(fresh, "helper"));
            // Clears a flag left true by a load that was cut off in the middle of a transaction.
            ReflectionHelpers.setField(holder, "inTransaction", false);
        }
    }

    /** Loads the offers into the store and reports whether some are available. */
    public static boolean loadOffers() {
        Offers result = new Offers();
        AppOffersApi.loadOffers(result);
        return result.await();
    }

    public static void until(BooleanSupplier done) {
        // At most 500 rounds, each with 20 ms of real sleep, so about 10 seconds before the test
        // fails.
        for (int i = 0; i < 500; i++) {
            // The clock moves with real time, so delayed work on background loopers comes due too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The condition is checked after the looper has run, so callbacks posted to it count.
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    public static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network means online; null active network info means offline.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Records the outcome of an offers load; null until it arrives. */
    public static class Offers implements OffersCallback {
        /**
         * Boxed so that null can mean no answer yet.
         */
        public Boolean available;

        @Override
        public void onOffersAvailable() {
            available = true;
        }

        @Override
        public void onOffersUnavailable(boolean hasError) {
            available = false;
        }

        public boolean await() {
            until(() -> available != null);
            // until returns only once available is non-null and fails the test otherwise, so the
            // unboxing here has a value.
            return available;
        }
    }
}
