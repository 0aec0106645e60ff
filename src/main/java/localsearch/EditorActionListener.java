/*
 * Reacts to the keyboard's search action: a non-empty term in the search field hides the keyboard,
 * runs the search and saves the term to the search history.
 */
package localsearch;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {

    final LocalSearchActivity activity;

    EditorActionListener(LocalSearchActivity searchActivity) {
        activity = searchActivity;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String searchTerm = activity.searchEditText.getText().toString();
            if (!TextUtils.isEmpty(searchTerm)) {
                // Only non-empty terms reach the search and the history, so saveSearchHistory
                // never stores an empty string from here.
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                activity.performSearch(searchTerm);

                activity.saveSearchHistory(searchTerm);
            }
            // False is returned in every case, so the event is never reported as consumed.
            return false;
        }
        return false;
    }
}
