/*
 * Places the carousel widget next to a stack widget on LauncherHost's workspace, with the local
 * offers server answering. It checks what DynamicWidget shows, how the arrows and its repeating
 * alarm move the cursor, and what taps start. DynamicWidget keeps its state in static fields
 * (cursor, dataLoaded, userNavigated, limit, names), so each test resets them before placing and
 * reads them back as the widget's current state. The stack widget is placed first so both widgets
 * live on one workspace.
 */
package com.valnevio.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.valnevio.TestSupport;
import com.valnevio.lifegamesandapps.R;
import com.valnevio.search.LoadingActivity;
import com.valnevio.search.RedirectionHandler;
import com.squareup.picasso.Picasso;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import offersserver.OffersServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = LauncherHost.class)
public class DynamicWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started fresh for each test and stopped after it, so each test gets its own tracked list of
     * impression requests.
     */
    private OffersServer server;
    private LauncherHost host;
    /**
     * Id of the stack widget placed before the carousel, kept to check that it still renders
     * beside the carousel.
     */
    private int stackId;
    /**
     * The carousel's host view, set by place and used by every view lookup in the tests.
     */
    private View widget;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Static fields outlive a single test in the same process, so these are reset before any
        // widget is placed.
        DynamicWidget.cursor = 0;
        DynamicWidget.dataLoaded = false;
        DynamicWidget.userNavigated = false;
        // Picasso keeps the context of the test that first used it.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        host = LauncherHost.get();
    }

    /** Places a stack widget first, then the carousel, and waits for the carousel's items. */
    private void place() {
        // The stack widget goes into a 300-high cell, then the carousel into a 160-high cell below
        // it.
        stackId = host.place(StackWidgetProvider.class, R.layout.widget_layout, 300);
        int id = host.place(DynamicWidget.class, R.layout.valnevio_widget_dynamic, 160);
        // Each poll runs the looper and any started services, because the offer load only sets
        // dataLoaded through them.
        TestSupport.until(() -> {
            host.settle();
            return DynamicWidget.dataLoaded;
        });
        // Read only after items have loaded, so lookups see the applied item views.
        widget = host.getViewFor(id);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The picture's pixel at (8, 8): the stand-in's app.png and game.png differ there. */
    private int pixel(int viewId) {
        // Expects the ImageView to hold a BitmapDrawable; any other drawable fails the cast.
        return ((BitmapDrawable) ((ImageView) widget.findViewById(viewId)).getDrawable()).getBitmap().getPixel(8, 8);
    }

    private static int appPicturePixel() throws IOException {
        // The path is relative to the working directory; this is the picture iv_1 is expected to
        // show for an app offer.
        try (InputStream in = new FileInputStream("stubs/server/thumbs/app.png")) {
            return BitmapFactory.decodeStream(in).getPixel(8, 8);
        }
    }

    /** Runs the host until every thumbnail download has had time to arrive. */
    private void waitForThumbnails() {
        // A fixed 2000 ms window instead of a condition, since nothing signals the last thumbnail;
        // each poll keeps settling the host meanwhile.
        long end = SystemClock.uptimeMillis() + 2000;
        TestSupport.until(() -> {
            host.settle();
            return SystemClock.uptimeMillis() > end;
        });
    }

    private void tap(int viewId) {
        // Settles after the click so its broadcast or service runs and the widget is redrawn
        // before the next assertion.
        widget.findViewById(viewId).performClick();
        host.settle();
    }

    @Test
    public void placingItFetchesOffersAndShowsHeaderAndTheFirstItemWithItsOwnPictureInItsOwnWidget() throws Exception {
        place();
        // With the geo answer in place the carousel holds five items and starts at index 0.
        assertEquals(5, DynamicWidget.limit);
        assertEquals("Quick Notes", DynamicWidget.names[0]);
        assertEquals(0, DynamicWidget.cursor);
        for (int view : new int[]{R.id.title, R.id.tv_title1, R.id.tv_description1, R.id.tv_rating1, R.id.iv_rating1}) {
            assertNotNull(((ImageView) widget.findViewById(view)).getDrawable());
        }
        // On the first item nothing lies to the left, so only the right arrow is shown.
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.iv_left).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.iv_rigth).getVisibility());
        waitForThumbnails();
        assertEquals(appPicturePixel(), pixel(R.id.iv_1));
        assertNotNull(host.getViewFor(stackId).findViewById(R.id.stack_view));
        // Showing the first item sends its impression, which the server records by its appid
        // query.
        TestSupport.until(() -> server.tracked.contains("appid=com.example.quicknotes"));
    }

    @Test
    public void aSingleStoredOfferShowsAndTheRightArrowLeadsToTheMorePanel() throws Exception {
        // No geo answer, so the SIM's country, whose offers are one.
        System.setProperty("appoffers.geo.url", server.url("/none"));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
        // With one item, limit is 1, and the right arrow from index 0 goes straight to the more
        // panel, rl_item_dynamic5.
        place();
        assertEquals(1, DynamicWidget.limit);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.rl_item_dynamic1).getVisibility());
        for (int view : new int[]{R.id.tv_title1, R.id.tv_description1, R.id.tv_rating1, R.id.iv_rating1}) {
            assertNotNull(((ImageView) widget.findViewById(view)).getDrawable());
        }
        waitForThumbnails();
        assertEquals(appPicturePixel(), pixel(R.id.iv_1));
        tap(R.id.iv_rigth);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.rl_item_dynamic5).getVisibility());
    }

    @Test
    public void arrowsAndTheAlarmMoveToTheMorePanelWhichOpensTheApp() throws Exception {
        place();
        tap(R.id.iv_rigth);
        // Each arrow tap moves the cursor by one in its direction.
        assertEquals(1, DynamicWidget.cursor);
        tap(R.id.iv_left);
        assertEquals(0, DynamicWidget.cursor);
        // Tapping the item starts RedirectionHandler with the item's title and click URL, as the
        // stack widget does.
        tap(R.id.rl_item_dynamic1);
        TestSupport.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent offer = shadowOf(app).getNextStartedActivity();
        assertEquals(RedirectionHandler.class.getName(), offer.getComponent().getClassName());
        assertEquals("Quick Notes", offer.getStringExtra("title"));
        assertEquals(server.url("/click?appid=com.example.quicknotes"), offer.getStringExtra("url"));

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm rotation = shadowOf(alarms).peekNextScheduledAlarm();
        // The rotation alarm repeats every 3500 ms.
        assertEquals(3500, rotation.getIntervalMs());
        // Fires the alarm's PendingIntent directly instead of waiting for the interval to pass.
        rotation.operation.send();
        host.settle();
        assertEquals("a tap skips the next automatic advance", 0, DynamicWidget.cursor);
        // Five more rotations walk the cursor through 1 to 5, and 5 is the more panel; for
        // example, the third send leaves cursor at 3.
        for (int i = 1; i <= 5; i++) {
            rotation.operation.send();
            host.settle();
            assertEquals(i, DynamicWidget.cursor);
        }
        assertEquals(View.VISIBLE, widget.findViewById(R.id.rl_item_dynamic5).getVisibility());
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.rl_item_dynamic1).getVisibility());
        tap(R.id.rl_item_dynamic5);
        // The more panel starts LoadingActivity instead of an offer.
        assertEquals(LoadingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // From the last position, the next rotation wraps the cursor back to 0.
        rotation.operation.send();
        host.settle();
        assertEquals(0, DynamicWidget.cursor);

        // Removing the last carousel: the system hands the broadcast to a new provider object.
        new DynamicWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        // Null here means the repeating alarm was cancelled.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }
}
