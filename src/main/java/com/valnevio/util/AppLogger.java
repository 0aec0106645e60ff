/*
 * Static helpers that any screen can call without an instance. They cover debug, error and event
 * logging, with errors and events also forwarded to Crashlytics and Answers, and device lookups
 * through the application context from ValnevioApplication. They also format text and images for
 * offer rows. The only state is the shared number format and the rating image table, so the
 * helpers can be called in any order once the application has started.
 */
package com.valnevio.util;

import android.util.Log;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.valnevio.ValnevioApplication;
import com.valnevio.lifegamesandapps.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Logging, crash and event reports, and the small view and device helpers the screens share.
 */
public class AppLogger {

    private static final String TAG = "AppLogger";
    /**
     * Groups digits in threes using the default locale's grouping symbol.
     */
    private static final NumberFormat countFormat = new DecimalFormat("###,###,###");
    /**
     * Ordered by half stars, from index 0 for half a star up to index 9 for five stars;
     * setRatingImage computes the index.
     */
    private static final int[] ratingImages = {R.drawable.rating_05, R.drawable.rating_10,
            R.drawable.rating_15, R.drawable.rating_20, R.drawable.rating_25, R.drawable.rating_30,
            R.drawable.rating_35, R.drawable.rating_40, R.drawable.rating_45, R.drawable.rating_50};

    public static void log(String tag, String msg) {
        // String.valueOf turns a null message into the text null, since Android's Log rejects a
        // null message.
        Log.d(tag, String.valueOf(msg));
    }

    public static void logException(Throwable e) {
        // An exception without a message logs as null instead of failing; the throwable goes both
        // to logcat and to Crashlytics.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
        Crashlytics.logException(e);
    }

    public static void logEvent(String name, String value) {
        Log.i(TAG, name + ": " + value);
        Answers.getInstance().logCustom(new CustomEvent(name + ": " + value));
    }

    public static boolean isInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // the catch turns that into false.
            ValnevioApplication.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Blocks, so it must run off the main thread; null when the id is unavailable.
     */
    public static String fetchAdvertisingId() {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(ValnevioApplication.getContext()).getId();
        } catch (Exception e) {
            log(TAG, "No advertising id: " + e);
            return null;
        }
    }

    /**
     * Groups a numeric count, e.g. "1234567" gives "1,234,567"; other text is shown as given.
     */
    public static String formatDownloads(String downloads, boolean trim) {
        // Without trim, surrounding spaces make the parse fail and the text comes back unchanged,
        // e.g. " 12" stays " 12".
        String count = trim ? downloads.trim() : downloads;
        try {
            return countFormat.format(Long.parseLong(count));
        } catch (NumberFormatException e) {
            return count;
        }
    }

    /**
     * Half-star steps as in the widgets: 3.7 shows rating_35, below 1 or unreadable rating_05.
     */
    public static void setRatingImage(ImageView view, String rating) {
        double value;
        try {
            value = Double.parseDouble(rating);
        } catch (Exception e) {
            value = 0;
        }
        // Twice the rating, floored, minus one gives the half-star slot. For 3.7, floor(7.4) - 1 =
        // 6; a rating of 1 gives slot 1 (rating_10); 5 or more is capped at 9. Anything below 1,
        // including unreadable text parsed as 0, uses slot 0.
        int index = value < 1 ? 0 : (int) Math.min(9, Math.floor(value * 2) - 1);
        view.setImageResource(ratingImages[index]);
    }
}
