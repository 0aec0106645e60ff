/*
 * Handles the back button by hiding the soft keyboard, then scheduling the activity's back press
 * 100 ms later on the clicked view's message queue.
 */
package localsearch;

import android.view.View;

import com.valnevio.util.KeyboardUtils;

class BackClickListener implements View.OnClickListener {

    final LocalSearchActivity activity;

    BackClickListener(LocalSearchActivity searchActivity) {
        activity = searchActivity;
    }

    @Override
    public void onClick(View view) {

        KeyboardUtils.hideKeyboard(activity, view);

        view.postDelayed(new BackPressRunnable(this), 100);
    }
}
