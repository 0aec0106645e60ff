/*
 * Opens LocalSearchActivity without a transition animation when the search bar is tapped, after
 * logging the tap.
 */
package landing;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import localsearch.LocalSearchActivity;

class SearchBarClickListener implements View.OnClickListener {

    final LandingActivity activity;

    SearchBarClickListener(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Log.i("SearchAcvity", "SearchBar clicked!");
        // Unlike VoiceSearchClickListener, no extras are added to this intent.
        Intent intent = new Intent(this.activity, LocalSearchActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
    }
}
