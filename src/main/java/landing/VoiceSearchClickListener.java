/*
 * Opens LocalSearchActivity in voice mode, without a transition animation, when the search icon is
 * tapped.
 */
package landing;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.valnevio.util.AppLogger;

import localsearch.LocalSearchActivity;

class VoiceSearchClickListener implements View.OnClickListener {

    final LandingActivity activity;

    VoiceSearchClickListener(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The tap is logged both to Logcat and through AppLogger.
        Log.i("SearchAcvity", "Voice Search clicked!");
        AppLogger.log("LandingActivity", "Voice Search Click");
        // The "voiceSearch" extra, whose value is the same string, is what sets this launch apart
        // from the plain search bar's.
        Intent intent = new Intent(activity, LocalSearchActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("voiceSearch", "voiceSearch");
        activity.startActivity(intent);
    }
}
