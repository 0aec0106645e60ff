/*
 * Opens a list-row result when its link is tapped: logs a crash-report breadcrumb, then passes the
 * title and the click URL held in the view's tag to openApp.
 */
package localsearch;

import android.view.View;

import com.crashlytics.android.Crashlytics;

class FreeButtonClickListener implements View.OnClickListener {

    final LocalSearchActivity activity;
    final String title;

    FreeButtonClickListener(LocalSearchActivity searchActivity, String pTitle) {
        activity = searchActivity;
        title = pTitle;
    }

    @Override
    public void onClick(View v) {

        Crashlytics.getInstance().core.log("Click on free button");

        activity.openApp(title, v.getTag().toString());
    }
}
