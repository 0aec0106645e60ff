/*
 * Same behaviour as the arrow's listener, but attached to the read-more text: a breadcrumb is
 * logged, then descriptions over three lines toggle through toggleReadMore and shorter ones play
 * the shared shake animation on the arrow and the text.
 */
package localsearch;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

class ReadMoreLinkListener implements View.OnClickListener {

    final LocalSearchActivity activity;
    final TextView descriptionView;
    final ImageView arrowView;
    final TextView readMoreView;

    ReadMoreLinkListener(LocalSearchActivity searchActivity, TextView pDescriptionView, ImageView pArrowView, TextView pReadMoreView) {
        activity = searchActivity;
        descriptionView = pDescriptionView;
        arrowView = pArrowView;
        readMoreView = pReadMoreView;
    }

    @Override
    public void onClick(View v) {

        Crashlytics.getInstance().core.log("Click on read more button");

        Log.d("SearchActivity", "Current number of lines --> "+descriptionView.getLayout().getLineCount());

        // The clicked view is passed on, so toggleReadMore searches from this text view's parent
        // and grandparent.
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
