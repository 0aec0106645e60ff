/*
 * Tests the stack widget end to end through LauncherHost. Offers stored locally, or fetched from
 * the local server, become cards; a card tap starts RedirectionHandler; the retry button fetches
 * after an offline start; refresh and update-all broadcasts reload the placed widgets. FetchState
 * and StackWidgetProvider.loading are static, so they are reset before each test, together with a
 * new server.
 */
package com.valnevio.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.StackView;
import android.widget.TextView;

import app.data.AppStore;

import com.squareup.picasso.Picasso;
import com.valnevio.TestSupport;
import com.valnevio.lifegamesandapps.R;
import com.valnevio.search.RedirectionHandler;

import landing.LandingActivity;
import offersserver.OffersServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = LauncherHost.class)
public class StackWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started fresh for each test and stopped after it.
     */
    private OffersServer server;
    private LauncherHost host;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Clears the shared fetch status, so a status left by an earlier test cannot affect a
        // refresh here.
        FetchState.resetStatus();
        StackWidgetProvider.loading = false;
        // Picasso keeps the context of the test that first used it.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        host = LauncherHost.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private void broadcast(String action, int widgetId) {
        // Only the refresh action goes to StackWidgetEventReceiver; every other action goes to the
        // provider, each as an explicit intent carrying the widget id.
        Class<?> receiver = WidgetActions.REFRESH_ACTION.equals(action) ? StackWidgetEventReceiver.class : StackWidgetProvider.class;
        app.sendBroadcast(new Intent(app, receiver).setAction(action).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        // Settles so the receiver and any service it starts have run before the caller checks
        // state.
        host.settle();
    }

    @Test
    public void showsTheStoredOffersAsCardsThatOpenTheOfferAndOpenAppOpensLanding() throws Exception {
        // Fills the store first, so the factory has rows without any fetch.
        TestSupport.loadOffers();
        int id = host.place(StackWidgetProvider.class, R.layout.widget_layout, 300);
        StackView stack = host.feedStack(id);
        // Five stored offers give five cards.
        assertEquals(5, stack.getAdapter().getCount());
        View card = stack.getAdapter().getView(0, null, stack);
        assertEquals("Quick Notes", text(card, R.id.tv_title));
        assertEquals("4.4", text(card, R.id.tv_rating));
        assertEquals("Write down ideas, lists and reminders in a tap.", text(card, R.id.tv_description));
        // The icon is expected as a bitmap 64 pixels wide once loaded.
        assertEquals(64, ((BitmapDrawable) ((ImageView) card.findViewById(R.id.iv_icon)).getDrawable()).getBitmap().getWidth());
        assertEquals(View.VISIBLE, stack.getVisibility());

        // Goes through the stack's own item click, which applies the card's fill-in intent because
        // feedStack marked each card as a collection item.
        stack.performItemClick(card, 0, 0);
        TestSupport.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent offer = shadowOf(app).getNextStartedActivity();
        assertEquals(RedirectionHandler.class.getName(), offer.getComponent().getClassName());
        assertEquals("Quick Notes", offer.getStringExtra("title"));
        assertEquals(server.url("/click?appid=com.example.quicknotes"), offer.getStringExtra("url"));

        // The open-app link belongs to the widget itself, not to a card.
        host.getViewFor(id).findViewById(R.id.textViewOpenApp).performClick();
        assertEquals(LandingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyStoreShowsRetryWhichFetchesTheOffersThenRefreshesTheWidgetTapped() throws Exception {
        int id = host.place(StackWidgetProvider.class, R.layout.widget_layout, 300);
        // Two widgets are placed, so the test can check that a retry tapped on one reloads that
        // one.
        int second = host.place(StackWidgetProvider.class, R.layout.widget_layout, 300);
        // Offline with an empty store, both stacks load no cards and the retry layout shows with
        // the loader hidden.
        TestSupport.setOnline(false);
        assertEquals(0, host.feedStack(id).getAdapter().getCount());
        assertEquals(0, host.feedStack(second).getAdapter().getCount());
        View widget = host.getViewFor(id);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.layoutBtnRefresh).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.progressRecommLoader).getVisibility());

        TestSupport.setOnline(true);
        // The tap shows the loader while the fetch runs; loading turns false when the fetch ends.
        widget.findViewById(R.id.layoutBtnRefresh).performClick();
        host.settle();
        assertEquals(View.VISIBLE, host.getViewFor(id).findViewById(R.id.progressRecommLoader).getVisibility());
        TestSupport.until(() -> !StackWidgetProvider.loading);
        // Feeding again picks up the fetch's data change, now with five cards.
        assertEquals(5, host.feedStack(id).getAdapter().getCount());
    }

    @Test
    public void theRefreshBroadcastWaitsForTheFetchThenReloadsAndUpdateAllReachesEveryWidget() throws Exception {
        TestSupport.loadOffers();
        int[] ids = {host.place(StackWidgetProvider.class, R.layout.widget_layout, 300),
                host.place(StackWidgetProvider.class, R.layout.widget_layout, 300)};
        host.feedStack(ids[0]);
        host.feedStack(ids[1]);

        broadcast(WidgetActions.REFRESH_ACTION, ids[0]);
        // Right after the refresh broadcast the status is FETCHING_WAIT; the next feed's settle
        // lets the fetch finish, and the status returns to NORMAL.
        assertEquals(FetchStatus.FETCHING_WAIT, FetchState.status);
        assertEquals(5, host.feedStack(ids[0]).getAdapter().getCount());
        assertEquals(FetchStatus.NORMAL, FetchState.status);

        AppStore.deleteAllApps();
        // Sent with id 0 after emptying the store, yet both stacks drop to zero cards, so
        // update-all reaches every placed widget rather than one id.
        broadcast(WidgetActions.ACTION_UPDATE_ALL, 0);
        assertEquals(0, host.feedStack(ids[0]).getAdapter().getCount());
        assertEquals(0, host.feedStack(ids[1]).getAdapter().getCount());
    }
}
