/*
 * Keeps the screen in step with the search field after each edit: text refreshes the typed-ahead
 * results list, while an empty field clears the results, hides the keyboard and shows the saved
 * searches.
 */
package localsearch;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;

class SearchTextWatcher implements TextWatcher {

    final LocalSearchActivity activity;

    SearchTextWatcher(LocalSearchActivity searchActivity) {
        activity = searchActivity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable s) {
        String title = s.toString();

        // Example: typing "ch" looks up titles through updateSearchResults and shows them;
        // deleting back to "" returns to the history.
        if (!TextUtils.isEmpty(title)) {
            activity.updateSearchResults(title);
            activity.showResultsList();
        } else if (title.length() == 0) {
            activity.resultsList.setVisibility(View.GONE);
            activity.container.removeAllViews();

            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            activity.loadHistory();
        }
    }
}
