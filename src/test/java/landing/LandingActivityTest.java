/*
 * Runs LandingActivity against the local offers server in a 360 by 2400 dp configuration. It
 * checks loading, tab filtering, list and card modes, offline handling, offer and footer links,
 * impressions, and the scheduled update alarm. listMode and currentTab are static and are reset
 * before each test. The row helpers read only attached RecyclerView children held by
 * ListViewHolder or CardViewHolder, so the header, tab bar and footer are never counted as app
 * rows.
 */
package landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.data.AppStore;

import com.valnevio.TestSupport;
import com.valnevio.lifegamesandapps.R;
import com.valnevio.search.RedirectionHandler;
import com.valnevio.util.PermissionPrefs;
import com.valnevio.widget.StackWidgetProvider;
import com.valnevio.widget.WidgetActions;

import java.util.ArrayList;
import java.util.List;

import localsearch.LocalSearchActivity;
import offersserver.OffersServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h2400dp")
public class LandingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started fresh for each test and stopped after it; one test stops it early to show that no
     * request is made.
     */
    private OffersServer server;
    private LandingActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // List mode 0 and the Top Picks tab are the starting state; both are static, so a test
        // that switched them would leak into the next.
        LandingActivity.listMode = 0;
        // Set by reflection, so this depends on the field keeping the name currentTab.
        ReflectionHelpers.setStaticField(LandingActivity.class, "currentTab", "Top Picks");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void launch() {
        activity = Robolectric.buildActivity(LandingActivity.class).setup().get();
        // Returns once either an app row or the network error view shows, which covers both online
        // and offline launches.
        TestSupport.until(() -> rows().size() > 0 || activity.findViewById(R.id.network_error).isShown());
    }

    private void tap(View view) {
        view.performClick();
        // Idles the main looper so work posted by the click runs before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app rows on screen, in order. */
    private List<View> rows() {
        List<View> rows = new ArrayList<>();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // Idles first so pending adapter updates are laid out; only attached children are seen, so
        // rows scrolled off screen are not counted.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View child = recycler.getChildAt(i);
            // Header, tab bar and footer use other holders, so they are skipped.
            if (recycler.getChildViewHolder(child) instanceof ListViewHolder
                    || recycler.getChildViewHolder(child) instanceof CardViewHolder) {
                rows.add(child);
            }
        }
        return rows;
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (View row : rows()) {
            titles.add(((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    private View row(String title) {
        for (View row : rows()) {
            if (((TextView) row.findViewById(R.id.tv_title)).getText().toString().equals(title)) {
                return row;
            }
        }
        // A missing title fails the test and names the title that was missing.
        throw new AssertionError("no row " + title);
    }

    private Intent nextStarted() {
        // Each call consumes one started intent, so consecutive calls see successive activities,
        // or null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void loadsOffersFromTheServerIntoHeaderTopPicksBarRowsAndFooter() {
        launch();
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter();
        // Nine items: header type 0 at position 0, bar type 5 at position 1, six app rows of type
        // 1 from position 2, and footer type 2 at position 8, that is 1 + 1 + 6 + 1 = 9.
        assertEquals(9, adapter.getItemCount());
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(5, adapter.getItemViewType(1));
        assertEquals(1, adapter.getItemViewType(2));
        assertEquals(2, adapter.getItemViewType(8));
        assertEquals(6, titles().size());
        // The fetched offers are also written to the store, six rows.
        assertEquals(6, AppStore.loadAllApps().size());
        assertEquals("Top Picks", ((TextView) activity.findViewById(R.id.short_by_tv)).getText().toString());
    }

    @Test
    public void offersInTheStoreAreListedWithoutARequest() {
        TestSupport.loadOffers();
        // Stopping the server before launch shows the rows come from the store alone.
        server.stop();
        launch();
        assertEquals(6, titles().size());
    }

    @Test
    public void tabsShowTheGamesOrAppsByCategoryTag() {
        launch();
        tap(activity.findViewById(R.id.games_short_bt));
        assertEquals("Games", ((TextView) activity.findViewById(R.id.short_by_tv)).getText().toString());
        // Each tab shows three of the six offers, chosen by category tag.
        assertEquals("[Block Puzzle, Word Hunt, Street Racer]", titles().toString());
        tap(activity.findViewById(R.id.apps_short_bt));
        assertEquals("[Quick Notes, Weather Now, Photo Frame]", titles().toString());
    }

    @Test
    public void cardModeOffersReadMoreOnlyForLongDescriptions() {
        launch();
        tap(activity.findViewById(R.id.short_style_view_iv));
        // The style button switches to card mode 4, and pressing it again gives list mode 3; mode
        // 0 from setUp does not come back.
        assertEquals(4, LandingActivity.listMode);
        View weather = row("Weather Now");
        TextView readMore = weather.findViewById(R.id.tv_read_more);
        assertEquals(View.VISIBLE, readMore.getVisibility());
        // Quick Notes' description is short enough that no Read More link shows.
        assertEquals(View.GONE, row("Quick Notes").findViewById(R.id.tv_read_more).getVisibility());
        // The link text toggles between Read Less and Read More on each tap.
        tap(readMore);
        assertEquals("Read Less", readMore.getText().toString());
        tap(readMore);
        assertEquals("Read More", readMore.getText().toString());

        tap(activity.findViewById(R.id.short_style_view_iv));
        assertEquals(3, LandingActivity.listMode);
        // Back in list mode, the row shows a rating image.
        assertNotNull(row("Weather Now").findViewById(R.id.rating_iv));
    }

    @Test
    public void offlineShowsTheErrorAndRefreshToastsUntilOnlineThenTheErrorViewRetries() {
        // Offline at launch nothing gets stored, so the no-data error text shows.
        TestSupport.setOnline(false);
        launch();
        assertEquals(app.getString(R.string.no_data_received),
                ((TextView) activity.findViewById(R.id.tv_net_error)).getText().toString());
        SwipeRefreshLayout refresh = activity.findViewById(R.id.serp_rl);
        pull(refresh);
        // A pull while offline toasts and ends the refreshing state at once.
        assertEquals(app.getString(R.string.no_network_connected), ShadowToast.getTextOfLatestToast());
        assertFalse(refresh.isRefreshing());

        TestSupport.setOnline(true);
        // Once back online, tapping the error view retries the load; the wait ends when all six
        // rows show.
        tap(activity.findViewById(R.id.network_error));
        TestSupport.until(() -> rows().size() == 6);
        assertFalse(activity.findViewById(R.id.network_error).isShown());
        pull(refresh);
        TestSupport.until(() -> !refresh.isRefreshing());
        assertEquals(6, titles().size());
    }

    /** Pulls as a user's drag ends: the layout is refreshing when it calls onRefresh. */
    private void pull(SwipeRefreshLayout refresh) {
        // Set first because onRefresh is expected to clear it when done; calling onRefresh
        // directly stands in for the end of the drag.
        refresh.setRefreshing(true);
        activity.onRefresh();
    }

    @Test
    public void theFreeButtonOpensTheOfferWithTheTrackingIdAndOfflineAlerts() {
        launch();
        // Set directly on the activity; it is appended to the click URL as the aaid query value.
        activity.trackingData = "ad-id";
        tap(row("Quick Notes").findViewById(R.id.tv_link));
        Intent open = nextStarted();
        assertEquals(RedirectionHandler.class.getName(), open.getComponent().getClassName());
        assertEquals("Quick Notes", open.getStringExtra("title"));
        // For example, the Quick Notes click URL becomes
        // /click?appid=com.example.quicknotes&aaid=ad-id.
        assertEquals(server.url("/click?appid=com.example.quicknotes&aaid=ad-id"), open.getStringExtra("url"));

        TestSupport.setOnline(false);
        tap(row("Quick Notes").findViewById(R.id.tv_link));
        // Offline, the free button starts nothing and shows an alert dialog instead.
        assertEquals(null, nextStarted());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
    }

    @Test
    public void eachShownRowSendsItsImpression() {
        launch();
        // Waits for at least six tracked requests, one per row shown.
        TestSupport.until(() -> server.tracked.size() >= 6);
        assertTrue(server.tracked.contains("appid=com.example.wordhunt"));
    }

    @Test
    public void footerLinksOpenPrivacyPolicyAndTerms() {
        launch();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // Scrolls to the footer at position 8 so its links are attached and can be tapped.
        recycler.scrollToPosition(8);
        shadowOf(Looper.getMainLooper()).idle();
        tap(activity.findViewById(R.id.tv_privacy_policy));
        assertEquals(app.getString(R.string.privacy_policy_url), nextStarted().getDataString());
        tap(activity.findViewById(R.id.tv_terms_and_conditions));
        Intent terms = nextStarted();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(app.getString(R.string.terms_url), terms.getDataString());
    }

    @Test
    public void helpButtonOpensTheHelpDialog() {
        launch();
        tap(activity.findViewById(R.id.img_help));
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertEquals(app.getString(R.string.help_text),
                ((TextView) help.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void searchBarAndVoiceIconOpenTheSearchScreen() {
        launch();
        tap(activity.findViewById(R.id.privacy_seach_tv));
        Intent search = nextStarted();
        assertEquals(LocalSearchActivity.class.getName(), search.getComponent().getClassName());
        assertFalse(search.hasExtra("voiceSearch"));
        tap(activity.findViewById(R.id.search_iv));
        assertEquals("voiceSearch", nextStarted().getStringExtra("voiceSearch"));
    }

    @Test
    public void playServicesAreCheckedAndTheUpdateAlarmIsScheduledOnceAndReloads() throws Exception {
        launch();
        // The dialog showing after launch is expected to come from the Play Services check.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(PermissionPrefs.isUpdateScheduled());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // One repeating alarm with a 900000 ms interval, which is 15 minutes.
        assertEquals(900000, scheduled.get(0).getIntervalMs());

        AppStore.deleteAllApps();
        // A second launch, with the store emptied so that it loads again, still leaves only one
        // alarm, so scheduling happens once.
        launch();
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        AppStore.deleteAllApps();
        // Fires the alarm directly; the store was emptied first, so the six rows counted below
        // come from this reload.
        scheduled.get(0).operation.send();
        // Update-all follows the storing, and the store is read only then: a read on this thread
        // while the load runs would close the connection the load is using.
        TestSupport.until(this::updateAllSent);
        assertEquals(6, AppStore.loadAllApps().size());
    }

    private boolean updateAllSent() {
        // True once an update-all broadcast addressed to StackWidgetProvider has been sent.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (WidgetActions.ACTION_UPDATE_ALL.equals(sent.getAction())
                    && StackWidgetProvider.class.getName().equals(sent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }
}
