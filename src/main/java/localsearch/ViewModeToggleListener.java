/*
 * Switches between card view (0) and list view (1) and redraws the current searchResults in the
 * new mode, e.g. list (1) becomes cards (0).
 */
package localsearch;

import android.view.View;

class ViewModeToggleListener implements View.OnClickListener {

    final LocalSearchActivity activity;

    ViewModeToggleListener(LocalSearchActivity searchActivity) {
        activity = searchActivity;
    }

    @Override
    public void onClick(View view) {

        activity.container.removeAllViews();
        activity.viewMode = activity.viewMode == 0 ? 1 : 0;
        activity.displayResults(activity.searchResults, activity.viewMode);
    }
}
