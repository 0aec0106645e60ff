/*
 * Toggles the landing list between modes 3 and 4 when the style icon is tapped. Each toggle
 * rebuilds the adapter and swaps the icon; any other mode is left unchanged.
 */
package landing;

import android.os.Build;
import android.view.View;

import com.valnevio.lifegamesandapps.R;

class ListModeToggleListener implements View.OnClickListener {

    final LandingActivity activity;

    ListModeToggleListener(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The rebuild runs synchronously on the UI thread, so hideLoading at the end stops the
        // spinner in the same pass.
        activity.showLoading();
        // Switching from 4 to 3 shows the card icon and makes the sort bar visible.
        if (activity.listMode == 4) {
            activity.listMode = 3;
            activity.refreshAdapter();
            // The themed getDrawable overload is used from this level on, and the one-argument
            // form on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                activity.shortStyleView.setImageDrawable(activity.getResources().getDrawable(R.drawable.short_by_card, null));
            } else {
                activity.shortStyleView.setImageDrawable(activity.getResources().getDrawable(R.drawable.short_by_card));
            }
            activity.sortBar.setVisibility(View.VISIBLE);
        } else if (activity.listMode == 3) {
            // Switching from 3 to 4 clears the expanded-row record after the rebuild and leaves
            // the sort bar's visibility unchanged.
            activity.listMode = 4;

            activity.refreshAdapter();
            activity.expandedLines.clear();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                activity.shortStyleView.setImageDrawable(activity.getResources().getDrawable(R.drawable.list_view_icon, null));
            } else {
                activity.shortStyleView.setImageDrawable(activity.getResources().getDrawable(R.drawable.list_view_icon));
            }

        }
        activity.hideLoading();
    }
}
