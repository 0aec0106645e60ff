/*
 * Tests ImageLoadTask with real bitmap decoding. A thumbnail is downloaded once and kept under its
 * cache name, and later loads read it from that file. The launcher icon is shown when neither
 * source works.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.valnevio.TestSupport;

import offersserver.OffersServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoadTaskTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private int loadedWidth(String url, String cacheName) {
        ImageView view = new ImageView(app);
        // The task runs in the background; until keeps idling the main looper until the view has a
        // drawable.
        new ImageLoadTask(url, cacheName, app, view).execute();
        TestSupport.until(() -> view.getDrawable() != null);
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void downloadsOnceThenLoadsFromTheCacheAndFallsBackToTheLauncherIcon() throws Exception {
        OffersServer server = new OffersServer("key");
        try {
            // The served thumbnail is 64 wide and is saved in the app's files as the cache name
            // plus .png.
            assertEquals(64, loadedWidth(server.url("/thumbs/app.png"), "com.example.app"));
            assertTrue(app.getFileStreamPath("com.example.app.png").isFile());
            // With the same cache name the saved file is used, so the missing URL does not matter.
            assertEquals(64, loadedWidth(server.url("/thumbs/missing.png"), "com.example.app"));
            // A new cache name with a missing URL falls back to the 48-wide launcher icon.
            assertEquals(48, loadedWidth(server.url("/thumbs/missing.png"), "com.example.other"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aThumbnailThatFailedWithTheServerStoppedLoadsOnceItIsBack() throws Exception {
        OffersServer server = new OffersServer("key");
        server.stop();
        // The failed attempt leaves nothing usable in the cache, so the next load with the server
        // back downloads the real image.
        assertEquals(48, loadedWidth(server.url("/thumbs/app.png"), "com.example.app"));
        server = new OffersServer("key");
        try {
            assertEquals(64, loadedWidth(server.url("/thumbs/app.png"), "com.example.app"));
        } finally {
            server.stop();
        }
    }
}
