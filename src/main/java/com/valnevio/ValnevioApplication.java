/*
 * Sets up process-wide state when the application starts. It stores the application context in a
 * static field for code that has no context of its own and installs the default font. The Volley
 * queue is created only on first request.
 */
package com.valnevio;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Holds the application context for the static data classes, the shared Volley queue and the
 * default font that Calligraphy applies to the activities.
 */
public class ValnevioApplication extends Application {

    /**
     * Null until onCreate runs; static so that PermissionPrefs and AppLogger can reach it without
     * a reference.
     */
    private static Context context;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/DroidSans.ttf")
                .build());
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Created on first use; every tracking request of the app goes through this one queue.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built from the application context so the queue never holds on to an activity.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }
}
