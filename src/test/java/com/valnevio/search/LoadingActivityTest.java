package com.valnevio.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.valnevio.util.PermissionPrefs;

import java.time.Duration;

import landing.LandingActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import popup.PopupPage;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    private Intent splashResult() {
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunOpensTermsPopupAndMarksSetupDone() {
        Intent next = splashResult();
        assertEquals(PopupPage.class.getName(), next.getComponent().getClassName());
        assertTrue(PermissionPrefs.isSetupDone());
    }

    @Test
    public void acceptedTermsOpenLanding() {
        PermissionPrefs.markAccepted();
        Intent next = splashResult();
        assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
    }
}
