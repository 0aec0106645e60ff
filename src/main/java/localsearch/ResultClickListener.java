/*
 * Opens a card's app on tap, using the title captured at creation and the click URL held in the
 * tapped view's tag.
 */
package localsearch;

import android.view.View;

class ResultClickListener implements View.OnClickListener {

    final LocalSearchActivity activity;
    final String title;

    ResultClickListener(LocalSearchActivity searchActivity, String pTitle) {
        activity = searchActivity;
        title = pTitle;
    }

    @Override
    public void onClick(View view) {

        activity.openApp(title, view.getTag().toString());
    }
}
