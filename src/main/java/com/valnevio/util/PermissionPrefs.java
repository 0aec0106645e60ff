/*
 * Holds persistent flags and the saved search set, each read or written through a fresh lookup of
 * one private preferences file named permission_prefs. Flags default to false until their mark
 * method runs, and nothing here clears them; BaseActivity.launchIntent is what marks setup done.
 * ValnevioApplication must have started, since the lookup uses its static context.
 */
package com.valnevio.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.valnevio.ValnevioApplication;

import java.util.Set;

/**
 * The app's stored flags and search history, in its private shared preferences.
 */
public class PermissionPrefs {

    private static SharedPreferences prefs() {
        return ValnevioApplication.getContext().getSharedPreferences("permission_prefs", Context.MODE_PRIVATE);
    }

    public static boolean isSetupDone() {
        return prefs().getBoolean("setupDone", false);
    }

    public static void markSetupDone() {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // read right after this sees true.
        prefs().edit().putBoolean("setupDone", true).apply();
    }

    public static boolean isTermsAccepted() {
        return prefs().getBoolean("termsAccepted", false);
    }

    public static void markAccepted() {
        prefs().edit().putBoolean("termsAccepted", true).apply();
    }

    public static boolean isUpdateScheduled() {
        return prefs().getBoolean("updateScheduled", false);
    }

    public static void markUpdateScheduled() {
        prefs().edit().putBoolean("updateScheduled", true).apply();
    }

    /**
     * Null until a search has been saved.
     */
    public static Set<String> getLastSearches() {
        return prefs().getStringSet("lastSearches", null);
    }

    public static void setLastSearches(Set<String> searches) {
        // putStringSet replaces the whole stored set with the given one.
        prefs().edit().putStringSet("lastSearches", searches).apply();
    }
}
