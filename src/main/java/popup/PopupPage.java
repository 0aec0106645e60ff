/*
 * Onboarding screen that shows permission details from a bundled HTML asset, with Yes and No
 * buttons. Yes records acceptance through PermissionPrefs, blocks Back, clears the container and
 * adds a ThanksFragment that carries the fromWidget flag from the launching intent. No opens a
 * WarningDialogFragment and hides both buttons until that dialog is dismissed. The dialog's Yes is
 * routed back to this activity's onClick, and the static WarningDialogFragment.yesPressed flag
 * tells analytics which page the Yes came from.
 */
package popup;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnevio.util.AppLogger;
import com.valnevio.util.PermissionPrefs;
import com.valnevio.lifegamesandapps.R;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

/**
 * Onboard page that explains permissions
 */
public class PopupPage extends AppCompatActivity implements View.OnClickListener {

    /**
     * fromWidget is read from the intent in onCreate and passed on to ThanksFragment; backAllowed
     * becomes false once Yes is chosen.
     */
    private boolean fromWidget = false, backAllowed = true;

    private Button yesButton, noButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tuto_popup_activity);

        // The flag is static and outlives earlier instances of this page, so it is reset here;
        // otherwise a Yes from an earlier visit would be logged as coming from the second page.
        WarningDialogFragment.yesPressed = false;

        fromWidget = getIntent().getBooleanExtra("fromWidget", false);
        loadPermissionHtml();

        bindButtons();
        showWelcomeText();
    }

    private void showWelcomeText() {
        TextView tv = (TextView) findViewById(R.id.popup_subtitle);
        tv.setText(String.format(getString(R.string.welcomeMSG), getString(R.string.app_name)));

    }

    private void loadPermissionHtml() {
        WebView permission = (WebView) findViewById(R.id.permission_details);
        permission.loadUrl("file:///android_asset/permission_popup/permissions.htm");
    }

    private void bindButtons() {
        noButton = (Button) findViewById(R.id.btn_permission_no);
        yesButton = (Button) findViewById(R.id.btn_permission_yes);

        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_permission_yes:
                onYesClicked();
                break;
            case R.id.btn_permission_no:
                onNoClicked();
                break;
            default:
                break;
        }
    }

    private void onYesClicked() {
        AppLogger.log("Permission Page", "Yes Button Click!");
        // The event says "second" when the Yes came through the warning dialog, which sets
        // yesPressed before it calls back here.
        Answers.getInstance().logCustom(new CustomEvent("Clicking YES on " + (WarningDialogFragment.yesPressed ? "second" : "first") + " page"));
        PermissionPrefs.markAccepted();
        backAllowed = false;
        // The container's existing views are removed before the fragment is added, so only the
        // thanks message remains visible.
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        ((LinearLayout) findViewById(R.id.tuto_container)).removeAllViews();
        transaction.setCustomAnimations(R.anim.slow_appear, R.anim.slow_desappear);
        ThanksFragment frag = new ThanksFragment();
        Bundle b = new Bundle();
        b.putBoolean("fromWidget", fromWidget);
        frag.setArguments(b);
        transaction.add(R.id.tuto_container, frag);
        // Committing can throw, for example after the activity state has been saved; the exception
        // is logged and not rethrown, so the page then stays without the thanks fragment.
        try {
            transaction.commit();
        } catch (Exception e) {
            AppLogger.log("Exception in commiting transaction", e.getMessage());
            AppLogger.logException(e);
        }
    }

    private void onNoClicked() {
        AppLogger.log("Permission Page", "No Button Click!");
        Answers.getInstance().logCustom(new CustomEvent("Clicking NO on first page"));
        WarningDialogFragment dialog = new WarningDialogFragment();
        dialog.show(getSupportFragmentManager(), "Warning dialog");
        dialog.setYesListener(this);
        // The buttons are hidden while the dialog is open; WarningDialogFragment.onDismiss shows
        // them again after either of its buttons.
        setButtonsVisible(false);
    }

    public void setButtonsVisible(boolean show) {
        // INVISIBLE keeps the buttons' layout space, so the page does not shift while they are
        // hidden.
        noButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        yesButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        if (backAllowed)
            super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppLogger.log("PopupPage", "Permission Page start");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLogger.log("PopupPage", "Permission Page pause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.log("PopupPage", "Permission Page resume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLogger.log("PopupPage", "Permission Page stop");
    }
}
