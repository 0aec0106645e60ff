/*
 * Drives the splash screens. showProgress shows and animates the pin, then after SPLASH_TIME it
 * calls launchNextScreen(false, true); each splash subclass overrides that method to pick the next
 * screen. launchIntent is the first-run step: it sends the launcher's shortcut broadcast when the
 * affiliate config asks for one, then stores the setup flag in PermissionPrefs.
 */
package com.valnevio;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.valnevio.lifegamesandapps.R;
import com.valnevio.util.PermissionPrefs;

import app.data.AffiliateConfig;

/**
 * Splash behaviour shared by the start screens: the progress pin, the next screen once the splash
 * time is up, and the one-time setup with the home-screen shortcut.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Milliseconds between showProgress and its timed launchNextScreen call.
     */
    private static final long SPLASH_TIME = 2000;

    public void showProgress(ImageView pin) {
        pin.setVisibility(View.VISIBLE);
        pin.startAnimation(AnimationUtils.loadAnimation(this, R.anim.progress));
        // The Handler binds to the calling thread's looper, so showProgress must run on a looper
        // thread such as the main one; the task fires once, 2000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                launchNextScreen(false, true);
            }
        }, SPLASH_TIME);
    }

    /**
     * Opens the screen that follows the splash; the screens that show it say which.
     */
    public void launchNextScreen(boolean newIntent, boolean timeout) {
    }

    /**
     * Installs a home-screen shortcut for the intent when the affiliate config asks for one, then
     * records setup as done.
     */
    public void launchIntent(Intent intent) {
        // Comparing from the literal side makes a null setting count as no, like any value other
        // than exactly "true".
        if ("true".equals(AffiliateConfig.getInstance().getCreateHomescreenIcon())) {
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher));
            sendBroadcast(shortcut);
        }
        // Runs whether or not a shortcut was sent, so setup counts as done even when the config
        // leaves the shortcut off.
        PermissionPrefs.markSetupDone();
    }
}
