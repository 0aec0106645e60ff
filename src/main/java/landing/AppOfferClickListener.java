/*
 * Opens a list-mode app offer on tap. It logs the event, takes the link from the view's tag (set
 * during the adapter's bind), adds the activity's tracking data when it is non-null, and opens the
 * link with the row's title.
 */
package landing;

import android.view.View;

import com.valnevio.util.AppLogger;

class AppOfferClickListener implements View.OnClickListener {
	final String title;
	final LandingListAdapter adapter;
	AppOfferClickListener(LandingListAdapter listAdapter, String title) {
		adapter = listAdapter;
		this.title = title;
	}
	@Override
	public void onClick(View view) {
		AppLogger.logEvent("App Offer Launch", "From Free button List Mode");
		String link = view.getTag().toString();
		if (adapter.activity.trackingData != null) {
			// The parameter is added with '&', so the stored click URL is expected to already
			// carry a query string.
			link += "&aaid=" + adapter.activity.trackingData;
		}
		adapter.activity.openAppLink(title, link);
	}
}
