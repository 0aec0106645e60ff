/*
 * Robolectric tests of PopupPage: its Yes accepts at once, and its No opens a warning fragment
 * whose Yes also accepts and whose No closes the app. Both accepting paths share
 * assertAcceptedThenLanding, which also checks that acceptance was stored in PermissionPrefs.
 */
package popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.valnevio.TestSupport;
import com.valnevio.lifegamesandapps.R;
import com.valnevio.util.PermissionPrefs;

import landing.LandingActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PopupPageTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance for every test method, so each test builds and sets up its
     * own PopupPage.
     */
    private final PopupPage page = Robolectric.buildActivity(PopupPage.class).setup().get();

    private void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WarningDialogFragment openWarning() {
        tap(page.findViewById(R.id.btn_permission_no));
        // While the warning shows, the page's own Yes is INVISIBLE: hidden but still taking its
        // space.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.btn_permission_yes).getVisibility());
        return (WarningDialogFragment) page.getSupportFragmentManager().findFragmentByTag("Warning dialog");
    }

    /** The thanks fragment shows, back is ignored, and the landing screen opens in its place 3 s later. */
    private void assertAcceptedThenLanding(long tapped) {
        assertTrue(PermissionPrefs.isTermsAccepted());
        ThanksFragment thanks = (ThanksFragment) page.getSupportFragmentManager().findFragmentById(R.id.tuto_container);
        assertEquals(app.getString(R.string.thanks_message),
                ((TextView) ((ViewGroup) thanks.getView()).getChildAt(0)).getText().toString());
        page.onBackPressed();
        assertFalse(page.isFinishing());
        // The landing intent arrives only after the delay that is checked on the wall clock below,
        // so the test polls; peekNextStartedActivity leaves the intent in place for
        // getNextStartedActivity to take.
        TestSupport.until(() -> page.isFinishing() && shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
        // Measured from the tap the caller timed, so at least 3000 ms of real time must pass
        // before the landing screen opens.
        assertTrue(System.currentTimeMillis() - tapped >= 3000);
    }

    @Test
    public void showsWelcomeAndPermissionsAndYesLeadsThroughThanksToLanding() {
        assertEquals("Welcome to " + app.getString(R.string.app_name) + "!",
                ((TextView) page.findViewById(R.id.popup_subtitle)).getText().toString());
        assertEquals("file:///android_asset/permission_popup/permissions.htm",
                shadowOf((WebView) page.findViewById(R.id.permission_details)).getLastLoadedUrl());
        long tapped = System.currentTimeMillis();
        tap(page.findViewById(R.id.btn_permission_yes));
        assertAcceptedThenLanding(tapped);
    }

    @Test
    public void theWarningsYesAccepts() {
        WarningDialogFragment warning = openWarning();
        long tapped = System.currentTimeMillis();
        tap(warning.getView().findViewById(R.id.btn_permission_yes));
        // The warning's Yes records itself in the static yesPressed flag before the same
        // acceptance flow runs.
        assertTrue(WarningDialogFragment.yesPressed);
        assertAcceptedThenLanding(tapped);
    }

    @Test
    public void theWarningsNoClosesTheAppUnaccepted() {
        WarningDialogFragment warning = openWarning();
        tap(warning.getView().findViewById(R.id.btn_permission_no));
        assertTrue(page.isFinishing());
        assertFalse(PermissionPrefs.isTermsAccepted());
    }
}
