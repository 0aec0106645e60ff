/*
 * Opens a card-mode app offer on tap. It logs the event and passes the link from the view's tag to
 * the activity unchanged, with no tracking data added, together with the row's title.
 */
package landing;

import android.view.View;

import com.valnevio.util.AppLogger;

class CardClickListener implements View.OnClickListener {
	final LandingListAdapter adapter;
	final String title;
	CardClickListener(LandingListAdapter adapter, String title) {
		this.adapter = adapter;
		this.title = title;
	}
	@Override
	public void onClick(View view) {
		AppLogger.logEvent("App Offer Launch", "Type 1 notification Cardview");
		adapter.activity.openAppLink(title, view.getTag().toString());
	}
}
