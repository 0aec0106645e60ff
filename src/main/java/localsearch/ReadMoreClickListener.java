/*
 * Handles taps on a card's read-more arrow: a description longer than three laid-out lines is
 * expanded or collapsed through toggleReadMore, while a shorter one makes the arrow and the
 * read-more text shake. The three views are those of the card it was attached to in addCardItem.
 */
package localsearch;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

class ReadMoreClickListener implements View.OnClickListener {

    final LocalSearchActivity activity;
    final TextView descriptionView;
    final ImageView arrowView;
    final TextView readMoreView;

    ReadMoreClickListener(LocalSearchActivity searchActivity, TextView pDescriptionView, ImageView pArrowView, TextView pReadMoreView) {
        activity = searchActivity;
        descriptionView = pDescriptionView;
        arrowView = pArrowView;
        readMoreView = pReadMoreView;
    }

    @Override
    public void onClick(View v) {

        Crashlytics.getInstance().core.log("Click on read more button");

        Log.d("SearchActivity", "Current number of lines --> "+descriptionView.getLayout().getLineCount());

        // The line count comes from the current layout, which exists once the card has been drawn,
        // e.g. 5 lines toggles while 3 only shakes.
        if(descriptionView.getLayout().getLineCount()>3)
        {
            activity.toggleReadMore(v);
        }
        else
        {
            arrowView.startAnimation(LocalSearchActivity.shakeAnimation);
            readMoreView.startAnimation(LocalSearchActivity.shakeAnimation);
        }
    }
}
