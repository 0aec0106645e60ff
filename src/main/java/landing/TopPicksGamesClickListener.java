/*
 * Switches the landing screen to tab index 1 when the games button in the top-picks bar is tapped,
 * reaching the activity through the holder's owning adapter.
 */
package landing;

import android.view.View;

import com.crashlytics.android.Crashlytics;

/**
 * Attached to gamesButton. It logs the click and calls selectTab(1).
 */
class TopPicksGamesClickListener implements View.OnClickListener {
	final TopPicksViewHolder holder;
	final LandingListAdapter adapter;
	TopPicksGamesClickListener(TopPicksViewHolder holder, LandingListAdapter adapter) {
		this.holder = holder;
		this.adapter = adapter;
	}
	@Override
	public void onClick(View view) {
		Crashlytics.getInstance().core.log("Click Top Picks Games");
		// The index is fixed whatever the button's current label, which the adapter sets to
		// 'Games' or 'Top Picks' depending on the section.
		holder.owner.activity.selectTab(1);
	}
}
