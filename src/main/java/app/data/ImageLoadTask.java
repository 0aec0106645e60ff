package app.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.valnevio.util.AppLogger;
import com.valnevio.lifegamesandapps.R;
import com.crashlytics.android.Crashlytics;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image into a view and caches it in app-private storage as cacheName + ".png".
 */
public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
    final String cacheName;
    final Context context;
    final String imageUrl;
    final ImageView imageView;

    public ImageLoadTask(String url, String cacheName, Context context, ImageView imageView) {
        this.imageUrl = url;
        this.cacheName = cacheName;
        this.context = context;
        this.imageView = imageView;
    }

    // Reads the cached file first and downloads the image when it is missing.
    protected Bitmap doInBackground(String... params) {
        Bitmap image = null;
        try (InputStream cached = new FileInputStream(this.context.getFileStreamPath(this.cacheName + ".png"))) {
            image = BitmapFactory.decodeStream(cached);
            // decodeStream returns null for undecodable data without throwing, so a cache file
            // that holds no image counts as missing.
            if (image == null) throw new IOException("no image in " + this.cacheName + ".png");
        } catch (Exception e) {
            Crashlytics.logException(e);
            // Reached on any cache read failure, including a missing file.
            try (InputStream downloaded = new URL(this.imageUrl).openConnection().getInputStream()) {
                image = BitmapFactory.decodeStream(downloaded);
            } catch (Exception e2) {
                AppLogger.log("--doInBackground--", e2.toString());
            }
        }
        return image;
    }

    /**
     * Every image is written back to the cache, even one just read from it. Any failure while
     * saving, including a null result, shows the launcher icon instead.
     */
    protected void onPostExecute(Bitmap result) {
        // MODE_PRIVATE: the file is overwritten and readable only by this app.
        try (FileOutputStream out = this.context.openFileOutput(this.cacheName + ".png", Context.MODE_PRIVATE)) {
            result.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            result = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_launcher);
            AppLogger.log("--onPostExecute--", this.imageUrl + " " + e.toString());
        }
        this.imageView.setImageBitmap(result);
    }
}
