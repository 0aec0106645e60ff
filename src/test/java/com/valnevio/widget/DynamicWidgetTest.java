package com.valnevio.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.valnevio.TestSupport;
import com.valnevio.lifegamesandapps.R;
import com.valnevio.search.LoadingActivity;
import com.valnevio.search.RedirectionHandler;
import com.squareup.picasso.Picasso;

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
    private OffersServer server;
    private LauncherHost host;
    private View widget;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        DynamicWidget.cursor = 0;
        DynamicWidget.dataLoaded = false;
        DynamicWidget.userNavigated = false;
        // Picasso keeps the context of the test that first used it.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        host = LauncherHost.get();
        int id = host.place(DynamicWidget.class, R.layout.valnevio_widget_dynamic, 160);
        TestSupport.until(() -> {
            host.settle();
            return DynamicWidget.dataLoaded;
        });
        widget = host.getViewFor(id);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private int bitmapWidth(int viewId) {
        return ((BitmapDrawable) ((ImageView) widget.findViewById(viewId)).getDrawable()).getBitmap().getWidth();
    }

    private void tap(int viewId) {
        widget.findViewById(viewId).performClick();
        host.settle();
    }

    @Test
    public void placingItFetchesOffersAndShowsHeaderAndTheFirstItem() {
        assertEquals(5, DynamicWidget.limit);
        assertEquals("Quick Notes", DynamicWidget.names[0]);
        assertEquals(0, DynamicWidget.cursor);
        for (int view : new int[]{R.id.title, R.id.tv_title1, R.id.tv_description1, R.id.tv_rating1, R.id.iv_rating1}) {
            assertNotNull(((ImageView) widget.findViewById(view)).getDrawable());
        }
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.iv_left).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.iv_rigth).getVisibility());
        TestSupport.until(() -> bitmapWidth(R.id.iv_1) == 64);
        TestSupport.until(() -> server.tracked.contains("appid=com.example.quicknotes"));
    }

    @Test
    public void arrowsAndTheAlarmMoveToTheMorePanelWhichOpensTheApp() throws Exception {
        tap(R.id.iv_rigth);
        assertEquals(1, DynamicWidget.cursor);
        tap(R.id.iv_left);
        assertEquals(0, DynamicWidget.cursor);
        tap(R.id.rl_item_dynamic1);
        TestSupport.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent offer = shadowOf(app).getNextStartedActivity();
        assertEquals(RedirectionHandler.class.getName(), offer.getComponent().getClassName());
        assertEquals("Quick Notes", offer.getStringExtra("title"));
        assertEquals(server.url("/click?appid=com.example.quicknotes"), offer.getStringExtra("url"));

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm rotation = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(3500, rotation.getIntervalMs());
        rotation.operation.send();
        host.settle();
        assertEquals("a tap skips the next automatic advance", 0, DynamicWidget.cursor);
        for (int i = 1; i <= 5; i++) {
            rotation.operation.send();
            host.settle();
            assertEquals(i, DynamicWidget.cursor);
        }
        assertEquals(View.VISIBLE, widget.findViewById(R.id.rl_item_dynamic5).getVisibility());
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.rl_item_dynamic1).getVisibility());
        tap(R.id.rl_item_dynamic5);
        assertEquals(LoadingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        rotation.operation.send();
        host.settle();
        assertEquals(0, DynamicWidget.cursor);
    }
}
