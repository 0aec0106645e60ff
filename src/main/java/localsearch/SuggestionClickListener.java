/*
 * Click handler for a suggestion row. It fills the search activity's edit box with the row's
 * title, moves the cursor to the end and closes the keyboard. It then runs the search and stores
 * it in the history, using the view's tag rather than the displayed title.
 */
package localsearch;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Copies the row title into the search box and hides the keyboard. It then searches for and saves
 * the lowercased title kept in the clicked view's tag.
 */
class SuggestionClickListener implements View.OnClickListener {

    final GameSearchAdapter adapter;
    final ResultViewHolder holder;

    SuggestionClickListener(GameSearchAdapter adapter, ResultViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The holder is read at click time, so a recycled row reports the title it currently
        // shows.
        adapter.searchActivity.searchEditText.setText(holder.title.getText());
        // Puts the cursor after the last character, e.g. at 5 for a five-letter title.
        int pos = adapter.searchActivity.searchEditText.getText().length();
        adapter.searchActivity.searchEditText.setSelection(pos, pos);
        InputMethodManager imm = (InputMethodManager) adapter.searchActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(adapter.searchActivity.searchEditText.getWindowToken(), 0);
        // Search and history both use the tag, so both get the same lowercase text even though the
        // box shows the title as displayed.
        adapter.searchActivity.performSearch(v.getTag().toString());
        adapter.searchActivity.saveSearchHistory(v.getTag().toString());
    }
}
