/*
 * Dialog shown after the first No, offering Yes and No again. Either button dismisses it first,
 * and onDismiss makes PopupPage's buttons visible again. Yes sets the static yesPressed flag and
 * forwards the click to the listener given through setYesListener. No logs the choice and finishes
 * the hosting PopupPage. The page reference is set in onAttach only when the host is a PopupPage,
 * so calls on it are skipped under any other host.
 */
package popup;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnevio.util.AppLogger;
import com.valnevio.lifegamesandapps.R;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

/**
 * Warning that we give when user clicks 'No'
 */
public class WarningDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Static so it outlives this dialog and can be read by PopupPage when it logs the Yes;
     * PopupPage resets it in its onCreate.
     */
    static boolean yesPressed = false;
    private View.OnClickListener yesListener;
    private PopupPage page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tuto_popup_modal, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog's title bar, and warningDialogTheme supplies the rest
        // of its look.
        setStyle(STYLE_NO_TITLE, R.style.warningDialogTheme);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_permission_no).setOnClickListener(this);
        view.findViewById(R.id.btn_permission_yes).setOnClickListener(this);
    }

    public void setYesListener(View.OnClickListener listener) {
        yesListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first makes onDismiss restore PopupPage's buttons before the chosen action
        // runs.
        dismiss();
        switch (v.getId()) {
            case R.id.btn_permission_yes:
                yesPressed = true;
                if (yesListener != null)
                    yesListener.onClick(v);
                break;
            case R.id.btn_permission_no:
                onNoClicked();
                break;
            default:
                break;
        }
    }

    private void onNoClicked() {
        AppLogger.log("Warning Dialog", "No Button Click");
        Answers.getInstance().logCustom(new CustomEvent("Clicking NO on Second page"));
        if (page != null)
            page.finish();

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof PopupPage)
            page = (PopupPage) activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (page != null)
            page.setButtonsVisible(true);
    }
}
