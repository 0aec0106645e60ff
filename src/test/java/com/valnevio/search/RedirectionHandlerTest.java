/*
 * Drives RedirectionHandler under Robolectric by starting it with a title and a click URL, then
 * calling its WebView client's redirect callbacks by hand, and checks which activity it hands off
 * to when it finishes. Whether a Play Store activity is registered for the market URL decides
 * between the store app and a browser page. A bad link is checked through log lines tagged
 * "Crashlytics" that carry a "Cause=" text. When the click URL has no appid value, the handler is
 * expected to toast and close without starting anything.
 */
package com.valnevio.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.data.AppStore;
import app.data.model.App;

import com.google.gson.Gson;
import com.valnevio.TestSupport;
import com.valnevio.lifegamesandapps.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RedirectionHandlerTest {

    /**
     * Its appid value, com.example.notes, is the id that every final market link is compared
     * against.
     */
    private static final String CLICK = "https://clicks.appoffers.example/c?appid=com.example.notes";
    /**
     * The store link the handler is expected to open for CLICK's app id, whether the redirect
     * chain ends there or somewhere else.
     */
    private static final String MARKET = "market://details?id=com.example.notes";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs the activity through create, start and resume, so its WebView and client exist before
     * follow or onReceivedError reach them.
     */
    private RedirectionHandler open(String url) {
        Intent intent = new Intent(app, RedirectionHandler.class).putExtra("title", "Notes").putExtra("url", url);
        return Robolectric.buildActivity(RedirectionHandler.class, intent).setup().get();
    }

    /** Plays the WebView's part: each URL redirects to the next, the last one finishes loading. */
    private static void follow(RedirectionHandler handler, String... urls) {
        // The client is read back from the view's shadow, so these calls reach whatever client the
        // handler installed.
        WebView view = handler.findViewById(R.id.wvRedirectionHandler);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // For follow(h, A, B, C) the calls are: started A; override B, finished A, started B;
        // override C, finished B, started C; then finished C. The handler therefore sees each
        // redirect before the previous page's finish.
        client.onPageStarted(view, urls[0], null);
        for (int i = 1; i < urls.length; i++) {
            client.shouldOverrideUrlLoading(view, urls[i]);
            client.onPageFinished(view, urls[i - 1]);
            client.onPageStarted(view, urls[i], null);
        }
        // Only the last URL finishes with no redirect after it, which is where the chain ends.
        client.onPageFinished(view, urls[urls.length - 1]);
    }

    /**
     * The resolver entry matches only an ACTION_VIEW intent with exactly this data URI, so market
     * links for other ids still resolve to nothing.
     */
    private void installPlayStore(String url) {
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        store.activityInfo.applicationInfo = new ApplicationInfo();
        store.activityInfo.applicationInfo.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), store);
    }

    private Intent awaitOpened(RedirectionHandler handler) {
        // Waits for both conditions, since the hand-off can come after finishing starts; peek
        // leaves the intent in place, and the get below removes it.
        TestSupport.until(() -> handler.isFinishing() && shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private static boolean badLinkRecorded(String cause) {
        // Reads the captured log output; a match needs the exact cause text right after "Cause=".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crashlytics")) {
            if (item.msg.contains("Cause=" + cause)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aMarketUrlWithTheAppIdOpensThePlayStoreAndMarksTheAppClicked() {
        // Saves one app row first, so the click has a row in the apps table to be recorded
        // against.
        AppStore.saveApps(Collections.singletonList(new Gson().fromJson(
                "{\"appId\":\"com.example.notes\",\"title\":\"Notes\",\"categories\":\"1000\"}", App.class)));
        installPlayStore(MARKET);
        RedirectionHandler handler = open(CLICK);
        // Two hops: the click URL, an intermediate http redirect, then the market link with the
        // matching id.
        follow(handler, CLICK, "https://redirect.appoffers.example/r", MARKET);
        Intent store = awaitOpened(handler);
        assertEquals("com.android.vending", store.getComponent().getPackageName());
        assertEquals(MARKET, store.getDataString());

        // Opens the app's database file by its configured name, read-only, to read the flag the
        // handler wrote.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(app.getString(R.string.textDbName)).getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        Cursor clicked = db.rawQuery("SELECT installedButtonClicked FROM apps WHERE appId = ?", new String[]{"com.example.notes"});
        assertTrue(clicked.moveToFirst());
        assertEquals(1, clicked.getInt(0));
        db.close();
    }

    @Test
    public void withoutThePlayStoreTheBrowserOpensTheStorePage() {
        // No resolve info is registered here, so nothing answers the market intent and the handler
        // falls back to a web URL.
        RedirectionHandler handler = open(CLICK);
        follow(handler, CLICK, MARKET);
        Intent browser = awaitOpened(handler);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The market details link becomes the web store page with the same id query.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.notes", browser.getDataString());
    }

    @Test
    public void aMismatchAnotherSiteOrAWebViewErrorOpenTheClickUrlsAppAndRecordABadLink() {
        // All three cases end at the market link built from the click URL's own appid, not from
        // where the chain went.
        installPlayStore(MARKET);
        RedirectionHandler handler = open(CLICK);
        // The chain ends on a market link for a different id, so the logged cause is a mismatch.
        follow(handler, CLICK, "market://details?id=com.example.other");
        assertEquals(MARKET, awaitOpened(handler).getDataString());
        TestSupport.until(() -> badLinkRecorded("Final AppID Mismatch"));

        handler = open(CLICK);
        // The chain ends on an ordinary web page instead of a store link.
        follow(handler, CLICK, "https://www.appoffers.example/landing");
        assertEquals(MARKET, awaitOpened(handler).getDataString());
        TestSupport.until(() -> badLinkRecorded("Final Url is not Google Play Store"));

        handler = open(CLICK);
        WebView view = handler.findViewById(R.id.wvRedirectionHandler);
        // There is no follow here: the error alone, reported for the click URL, must lead to the
        // same hand-off.
        shadowOf(view).getWebViewClient().onReceivedError(view, WebViewClient.ERROR_CONNECT, "refused", CLICK);
        assertEquals(MARKET, awaitOpened(handler).getDataString());
        TestSupport.until(() -> badLinkRecorded("Failed to connect to the server"));
    }

    @Test
    public void withoutAnAppIdOrAUrlItToastsAndCloses() {
        // The URL has no appid parameter, so the handler has no id to build a store link from.
        String noAppId = "https://clicks.appoffers.example/c?offer=7";
        RedirectionHandler handler = open(noAppId);
        // Even a well-formed market link at the end is not opened, because there is no id to
        // compare it with.
        follow(handler, noAppId, MARKET);
        TestSupport.until(handler::isFinishing);
        assertEquals(app.getString(R.string.no_appId), ShadowToast.getTextOfLatestToast());
        // The cause logged here is the no_appId string itself.
        TestSupport.until(() -> badLinkRecorded(app.getString(R.string.no_appId)));

        // Another site at the end of the chain, or a WebView error: still no store page for "null".
        handler = open(noAppId);
        follow(handler, noAppId, "https://www.appoffers.example/landing");
        TestSupport.until(handler::isFinishing);
        handler = open(noAppId);
        WebView view = handler.findViewById(R.id.wvRedirectionHandler);
        shadowOf(view).getWebViewClient().onReceivedError(view, WebViewClient.ERROR_CONNECT, "refused", noAppId);
        // Checked without waiting, so the error path is expected to have finished the handler
        // within the callback.
        assertTrue(handler.isFinishing());
        // One toast from each of the three no-appId runs.
        assertEquals(3, ShadowToast.shownToastCount());
        // None of the three no-appId runs started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        // With an empty url extra, the handler finishes during setup with the emptyAppOffer toast,
        // before any WebView callback.
        handler = open("");
        assertTrue(handler.isFinishing());
        assertEquals(app.getString(R.string.emptyAppOffer), ShadowToast.getTextOfLatestToast());
    }
}
