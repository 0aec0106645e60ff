/*
 * Drives the app from its first screen in a loop. waitForNextActivity idles the looper until an
 * activity is started, and show records the current screen and any dialog it owns. The loop then
 * opens the started activity, taps the next given id, or stops. One ActivityController holds the
 * current screen, and screens numbers the pictures from show and showWidget in the order they are
 * taken.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.valnevio.lifegamesandapps.R;
import com.valnevio.search.LoadingActivity;
import com.valnevio.widget.DynamicWidget;
import com.valnevio.widget.LauncherHost;
import com.valnevio.widget.StackWidgetProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import offersserver.OffersServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start, with Robolectric as its host: boots the launcher activity, runs the main looper
 * as a device would, starts each activity the app asks to open, and for each screen reached writes
 * a picture (target/start/NN-Screen.png) and prints the texts it shows. It ends when the app waits
 * for the user, unless the user's taps are given: -Dtaps=id,id,... taps the view with each id in
 * turn whenever the app waits. Then it places both home-screen widgets as a launcher does
 * (src/test's LauncherHost plays the launcher) and shows each. The offers come from the stand-in
 * server in stubs/server. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = LauncherHost.class)
public class AppStart {

    /**
     * Each wait polls QUIET_SECONDS * 10 times, advancing the looper 100 ms and sleeping 100 ms
     * per poll: with 8, a screen that starts no activity for 80 polls, about 8 s of looper time,
     * counts as waiting for the user.
     */
    private static final int QUIET_SECONDS = 8;
    private final File out = new File("target/start");
    /**
     * Without -Dtaps, splitting the empty string leaves one empty entry, which tap treats as the
     * end of taps; with -Dtaps=a,,b tapping also stops at the empty middle entry and b is never
     * used.
     */
    private final Deque<String> taps = new ArrayDeque<>(Arrays.asList(System.getProperty("taps", "").split(",")));
    private int screens = 0;

    @Test
    public void start() throws Exception {
        out.mkdirs();
        // The key comes from the app's own resources so that offers requests pass the server's key
        // check, and the server's URL properties are set before the first activity is built.
        OffersServer.startForApp(RuntimeEnvironment.getApplication().getString(R.string.apikey));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(LoadingActivity.class).setup();
        Activity screen = controller.get();
        while (true) {
            Intent next = waitForNextActivity();
            show(screen);
            // No activity was started: if an id is left, tap it and loop again, so the same screen
            // is shown once more after the tap; otherwise stop.
            if (next == null) {
                if (tap(screen)) {
                    continue;
                }
                break;
            }
            // Intents with no component, or aimed at another package, are printed and not opened;
            // the loop then shows the current screen again.
            if (!RuntimeEnvironment.getApplication().getPackageName().equals(next.getComponent() == null
                    ? null : next.getComponent().getPackageName())) {
                System.out.println("The app asks the system to open: " + next);
                continue;
            }
            // The screen left behind goes to the background, and away when it finished itself.
            controller.pause().stop();
            // Only a screen that finished itself is destroyed; others stay stopped behind the new
            // one, as on a device.
            if (screen.isFinishing()) {
                controller.destroy();
            }
            try {
                controller = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            screen = controller.get();
        }
        System.out.println("The app waits for the user on " + screen.getClass().getSimpleName() + ".");
        placeWidgets();
    }

    /** Places both widgets on a launcher's workspace and shows each once it has settled. */
    private void placeWidgets() throws Exception {
        LauncherHost host = LauncherHost.get();
        int carousel = host.place(DynamicWidget.class, R.layout.valnevio_widget_dynamic, 160);
        // Waits at most 40 polls of 100 ms looper time plus 100 ms sleep, about 4 s, for the
        // carousel's data, and goes on to the stack even if the data never loads.
        for (int i = 0; i < 40 && !DynamicWidget.dataLoaded; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            host.settle();
            sleep(100);
        }
        int stack = host.place(StackWidgetProvider.class, R.layout.widget_layout, 300);
        host.feedStack(stack);
        // Two seconds of looper time let the stack's posted work run before both widgets are
        // pictured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        host.settle();
        showWidget(host.getViewFor(carousel), "widget-carousel");
        showWidget(host.getViewFor(stack), "widget-stack");
    }

    private void showWidget(View widget, String name) throws IOException {
        name = String.format("%02d-%s", ++screens, name);
        System.out.println("== Home screen " + name);
        printTexts(widget);
        write(widget, name);
    }

    /** Taps the view with the next id the user gave, on the latest dialog or else the screen. */
    private boolean tap(Activity screen) {
        String id = taps.poll();
        if (id == null || id.isEmpty()) {
            return false;
        }
        // The id must name a view on the showing dialog or on the screen; the dialog is searched
        // first, and the screen only when the dialog lacks the view.
        int viewId = screen.getResources().getIdentifier(id, "id", screen.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(viewId) : null;
        view = view != null ? view : screen.findViewById(viewId);
        System.out.println("The user taps " + id);
        view.performClick();
        return true;
    }

    /** Runs the main looper until an activity is started, or for a while when none is. */
    private Intent waitForNextActivity() {
        for (int i = 0; i < QUIET_SECONDS * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // idleFor only moves the looper's clock; the real sleep gives other threads, such as
            // the offers server's, real time to answer.
            sleep(100);
        }
        return null;
    }

    private void show(Activity activity) throws IOException {
        String name = String.format("%02d-%s", ++screens, activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        System.out.println("== Screen " + name);
        printTexts(root);
        write(root, name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dialog opened on an earlier screen, so it is shown only
        // when its context unwraps to this activity.
        if (dialog != null && dialog.isShowing() && ownerOf(dialog) == activity) {
            System.out.println("== Dialog on " + name);
            printTexts(dialog.getWindow().getDecorView());
            write(dialog.getWindow().getDecorView(), name + "-dialog");
        }
    }

    private static Context ownerOf(Dialog dialog) {
        Context context = dialog.getContext();
        // Dialogs usually wrap their activity in a themed context, so the chain is unwrapped; a
        // chain that ends without an Activity returns its last context.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    private void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            // A WebView's page is not made of views, so only its last loaded URL is printed.
            System.out.println("  [web page " + shadowOf((WebView) view).getLastLoadedUrl() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void write(View view, String name) throws IOException {
        // A view not yet laid out gets no picture, since createBitmap rejects a zero width or
        // height.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(out, name + ".png");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("  picture: " + file);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
