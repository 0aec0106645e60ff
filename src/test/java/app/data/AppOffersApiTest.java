/*
 * Tests AppOffersApi.loadOffers and CountryCodeTask against an OffersServer started per test,
 * reading the results back from AppStore. setUp resets the static context, the country and the
 * stored apps. Every test must assign server, because tearDown stops it. Loads are awaited through
 * TestSupport, which idles the main looper until the callback arrives.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import app.data.model.App;

import com.valnevio.TestSupport;

import java.util.ArrayList;
import java.util.List;

import offersserver.OffersServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppOffersApiTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private OffersServer server;

    @Before
    public void setUp() throws Exception {
        AppOffersApi.appContext = app;
        AppOffersApi.countryCode = null;
        AppStore.deleteAllApps();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<String> ids(List<App> apps) {
        List<String> ids = new ArrayList<>();
        for (App app : apps) {
            // One string per stored app, made of id, category tag and genre, so assertions can
            // look for whole rows.
            ids.add(app.getAppId() + " " + app.getCategoryTag() + " " + app.getRolePlaying());
        }
        return ids;
    }

    @Test
    public void loadOffersStoresTheCountrysOffersFromTheServer() throws Exception {
        server = TestSupport.startServer();
        assertTrue(TestSupport.loadOffers());
        // Here the country comes from the geo lookup, in upper case.
        assertEquals("US", AppOffersApi.countryCode);
        List<String> stored = ids(AppStore.loadAllApps());
        assertEquals(6, stored.size());
        assertTrue(stored.contains("com.example.quicknotes Apps productivity"));
        assertTrue(stored.contains("com.example.blockpuzzle Games puzzle"));
        // Only the offers for the settled country end up stored.
        assertFalse(stored.toString().contains("stadtplan"));
        assertEquals(6, AppOffersApi.offers.size());
    }

    @Test
    public void aWrongKeyOrABodyThatIsNotJsonLeavesTheStoredOffers() throws Exception {
        server = OffersServer.startForApp("another-key");
        // The server expects another key and rejects the app's key; with nothing stored, the load
        // reports no offers.
        assertFalse(TestSupport.loadOffers());

        OffersServer right = TestSupport.startServer();
        assertTrue(TestSupport.loadOffers());
        right.stop();
        server = OffersServer.startForApp("another-key");
        // Once offers are stored, a rejected request still reports them available and leaves the
        // six rows in place.
        assertTrue(TestSupport.loadOffers());
        assertEquals(6, AppStore.loadAllApps().size());

        // The API URL property redirects the offers request to the /track path, whose reply is not
        // offer JSON.
        System.setProperty("appoffers.api.url", server.url("/track"));
        assertTrue(TestSupport.loadOffers());
        assertEquals(6, AppStore.loadAllApps().size());
        AppStore.deleteAllApps();
        // With the store emptied, the same bad reply now reports no offers.
        assertFalse(TestSupport.loadOffers());
    }

    @Test
    public void countryFallsBackFromGeoToSimToNetworkToLocaleToUs() throws Exception {
        server = TestSupport.startServer();
        // The geo lookup gets nothing from /none, so the country has to come from the phone.
        System.setProperty("appoffers.geo.url", server.url("/none"));
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimCountryIso("GB");
        shadowOf(phone).setNetworkCountryIso("fr");
        // The SIM country wins over the network country and is lowercased: GB gives gb.
        assertEquals("gb", settleCountry());

        shadowOf(phone).setSimCountryIso("");
        // An empty SIM country falls through to the network country.
        assertEquals("fr", settleCountry());

        // On a CDMA phone the network country is skipped, so the locale's country CA is used as it
        // is.
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        app.getResources().getConfiguration().locale = java.util.Locale.CANADA;
        assertEquals("CA", settleCountry());

        app.getResources().getConfiguration().locale = java.util.Locale.FRENCH;
        // French has no country, which leaves the last fallback, us; the loads started along the
        // way still store the six offers.
        assertEquals("us", settleCountry());
        assertEquals(6, AppStore.loadAllApps().size());
    }

    private String settleCountry() {
        AppOffersApi.countryCode = null;
        TestSupport.Offers result = new TestSupport.Offers();
        CountryCodeTask task = new CountryCodeTask(result);
        // Runs the lookup and its result step on the test thread instead of executing the task,
        // then waits for the offers load that applying the country starts.
        task.applyCountryCode(task.fetchCountryCode());
        result.await();
        return AppOffersApi.countryCode;
    }
}
