/*
 * Toggles a card's description when its read-more text is tapped. It finds the description two
 * parents up, logs the click, and calls the activity's toggleDetails with the tapped text only
 * when the description's layout has more than three lines.
 */
package landing;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.valnevio.lifegamesandapps.R;
import com.crashlytics.android.Crashlytics;

class ReadMoreButtonClickListener implements View.OnClickListener {
	final LandingListAdapter adapter;
	ReadMoreButtonClickListener(LandingListAdapter adapter) {
		this.adapter = adapter;
	}
	@Override
	public void onClick(View view) {
		// Assumes the text sits two levels below a view that contains tv_description, and that the
		// description has already been laid out so getLayout is not null.
		TextView textView = (TextView) ((View) view.getParent().getParent()).findViewById(R.id.tv_description);
		TextView readMoreView = (TextView) view;
		Crashlytics.getInstance().core.log("Click on read more button");
		Log.d("SearchActivity", "Current number of lines --> " + textView.getLayout().getLineCount());
		if (textView.getLayout().getLineCount() > 3) {
			adapter.activity.toggleDetails(readMoreView);
		}
	}
}
