/*
 * Switches the landing screen to tab index 2 when the apps button in the top-picks bar is tapped,
 * reaching the activity through the holder's owning adapter.
 */
package landing;

import android.view.View;

import com.crashlytics.android.Crashlytics;

/**
 * Attached to appsButton. It logs the click and calls selectTab(2).
 */
class TopPicksAppsClickListener implements View.OnClickListener {
	final TopPicksViewHolder holder;
	final LandingListAdapter adapter;
	TopPicksAppsClickListener(TopPicksViewHolder holder, LandingListAdapter adapter) {
		this.holder = holder;
		this.adapter = adapter;
	}
	@Override
	public void onClick(View view) {
		Crashlytics.getInstance().core.log("Click Top Picks App ");
		// The index is fixed whatever the button's current label, which the adapter sets to 'Apps'
		// or 'Top Picks' depending on the section.
		holder.owner.activity.selectTab(2);
	}
}
