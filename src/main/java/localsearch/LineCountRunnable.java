/*
 * Decides after layout whether a card's read-more arrow and link are shown: descriptions of three
 * lines or fewer hide both, longer ones show both.
 */
package localsearch;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class LineCountRunnable implements Runnable {

    final LocalSearchActivity activity;
    final TextView descriptionView;
    final ImageView arrowView;
    final TextView readMoreView;

    LineCountRunnable(LocalSearchActivity searchActivity, TextView pDescriptionView, ImageView pArrowView, TextView pReadMoreView) {
        activity = searchActivity;
        descriptionView = pDescriptionView;
        arrowView = pArrowView;
        readMoreView = pReadMoreView;
    }

    @Override
    public void run() {
        // Posted to the description view so it runs once the text has been laid out; before layout
        // a TextView reports zero lines. Example: 5 lines shows the controls, 3 hides them.
        if (descriptionView.getLineCount() <= 3)
        {
            arrowView.setVisibility(View.GONE);
            readMoreView.setVisibility(View.GONE);
        } else {
            arrowView.setVisibility(View.VISIBLE);
            readMoreView.setVisibility(View.VISIBLE);
        }
    }
}
