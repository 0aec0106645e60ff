/*
 * Footer click handler that opens the privacy policy URL, taken from string resources, in whatever
 * app handles web links.
 */
package landing;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.valnevio.lifegamesandapps.R;

/**
 * Footer link: opens the privacy policy page.
 */
class PrivacyPolicyClickListener implements View.OnClickListener {

    final LandingListAdapter adapter;

    PrivacyPolicyClickListener(LandingListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // Starts the activity through the adapter's activity, because the listener has no context
        // of its own.
        adapter.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(adapter.activity.getString(R.string.privacy_policy_url))));
    }
}
