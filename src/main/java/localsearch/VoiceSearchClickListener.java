/*
 * Starts speech recognition when the voice icon is tapped; the recognized text later lands in the
 * search field through onActivityResult.
 */
package localsearch;

import android.view.View;

import com.valnevio.util.AppLogger;

class VoiceSearchClickListener implements View.OnClickListener {

    final LocalSearchActivity activity;

    VoiceSearchClickListener(LocalSearchActivity searchActivity) {
        activity = searchActivity;
    }

    @Override
    public void onClick(View view) {

        AppLogger.log("LocalSearchAcvity", "Voice Search Click");

        activity.startVoiceSearch();
    }
}
