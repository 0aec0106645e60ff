/*
 * Tests the splash screen's routing. On first run with the shortcut configured, it sends the
 * shortcut broadcast, marks setup done and opens the terms popup. After setup, with the terms
 * accepted, it goes straight to the landing screen without broadcasting.
 */
package com.valnevio.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.valnevio.util.PermissionPrefs;

import app.data.AffiliateConfig;

import java.time.Duration;
import java.util.List;

import landing.LandingActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import popup.PopupPage;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    private Intent splashResult() {
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Three seconds of looper time passes the 2000 ms splash delay, so the timed
        // launchNextScreen call has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        // The splash finishes itself, and the intent it started shows where it went.
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunInstallsTheAskedForShortcutAndOpensTermsPopup() {
        // Sets the private field directly so getCreateHomescreenIcon reports true without a
        // properties file.
        ReflectionHelpers.setField(AffiliateConfig.getInstance(), "createHomescreenIcon", "true");
        try {
            Intent next = splashResult();
            assertEquals(PopupPage.class.getName(), next.getComponent().getClassName());
        } finally {
            // Reset in finally so that the shared singleton does not carry the setting into other
            // tests.
            ReflectionHelpers.setField(AffiliateConfig.getInstance(), "createHomescreenIcon", null);
        }
        assertTrue(PermissionPrefs.isSetupDone());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The shortcut broadcast is the first one the application sent.
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.get(0).getAction());
        Intent shortcut = sent.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The shortcut reopens the splash screen itself.
        assertEquals(LoadingActivity.class.getName(), shortcut.getComponent().getClassName());
    }

    @Test
    public void afterSetupNoShortcutAndAcceptedTermsOpenLanding() {
        PermissionPrefs.markSetupDone();
        PermissionPrefs.markAccepted();
        Intent next = splashResult();
        assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
        // With setup already done and no shortcut configured, nothing is broadcast.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }
}
