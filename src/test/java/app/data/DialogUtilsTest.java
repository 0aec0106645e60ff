/*
 * Tests DialogUtils.showDialog: each button reaches its DialogCallback method with the showing
 * activity and closes the dialog, and an empty label hides its button. The callback records each
 * call as text, so the order of calls and the identity of the activity are checked together.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    /**
     * A fully set-up activity, since showing a dialog needs a live window.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();
    private final DialogCallback callback = new DialogCallback() {
        @Override
        public void onPositive(Activity a) {
            calls.add("positive " + (a == activity));
        }

        @Override
        public void onNegative(Activity a) {
            calls.add("negative " + (a == activity));
        }
    };

    private AlertDialog clickAfterShowing(String yes, String no, DialogCallback callback, int button) {
        DialogUtils.showDialog(activity, "Title", "Message", yes, no, callback);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Idles the main looper so that work posted by the click, such as the dismissal, has run
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        return dialog;
    }

    @Test
    public void eachButtonCallsItsCallbackWithTheActivityAndDismisses() {
        clickAfterShowing("Yes", "No", callback, DialogInterface.BUTTON_POSITIVE);
        clickAfterShowing("Yes", "No", callback, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[positive true, negative true]", calls.toString());
    }

    @Test
    public void anEmptyLabelLeavesItsButtonOutAndNoCallbackIsNeeded() {
        AlertDialog dialog = clickAfterShowing("OK", "", null, DialogInterface.BUTTON_POSITIVE);
        // The negative button still exists but is GONE, and clicking positive with a null callback
        // must not throw.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }
}
