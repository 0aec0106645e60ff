/*
 * Handles a tap on a text suggestion row: it hides the soft keyboard, copies the row's tag into
 * the search field with the cursor at the end, then runs a search on that text.
 */
package localsearch;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Unlike SuggestionClickListener, this hides the keyboard first and never saves the query to search
 * history.
 */
class TextClickListener implements View.OnClickListener {

    final TextSearchAdapter adapter;

    TextClickListener(TextSearchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) adapter.searchActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(adapter.searchActivity.searchEditText.getWindowToken(), 0);

        // The tag must be non-null because toString is called on it; TextSearchAdapter sets it to
        // the row's string in getView.
        adapter.searchActivity.searchEditText.setText(v.getTag().toString());
        // The cursor goes after the last character: a tag of "chess" gives length 5 and selection
        // (5, 5).
        int pos = adapter.searchActivity.searchEditText.getText().length();
        adapter.searchActivity.searchEditText.setSelection(pos, pos);
        adapter.searchActivity.performSearch(v.getTag().toString());
    }
}
