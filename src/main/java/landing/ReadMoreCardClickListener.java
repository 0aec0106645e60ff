/*
 * Handles taps on a card's arrow icon with the same toggle as the read-more text. It finds the
 * description two parents up and the read-more text one parent up, then passes that text view to
 * toggleDetails when the description has more than three lines.
 */
package landing;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.valnevio.lifegamesandapps.R;
import com.crashlytics.android.Crashlytics;

class ReadMoreCardClickListener implements View.OnClickListener {
	final LandingListAdapter adapter;
	ReadMoreCardClickListener(LandingListAdapter adapter) {
		this.adapter = adapter;
	}
	@Override
	public void onClick(View view) {
		TextView textView = (TextView) ((View) view.getParent().getParent()).findViewById(R.id.tv_description);
		// Both listeners pass the read-more text, never the icon, so toggleDetails always receives
		// the view whose tag holds the item index.
		TextView readMoreView = (TextView) ((View) view.getParent()).findViewById(R.id.tv_read_more);
		Crashlytics.getInstance().core.log("Click on read more button");
		Log.d("SearchActivity", "Current number of lines --> " + textView.getLayout().getLineCount());
		if (textView.getLayout().getLineCount() > 3) {
			adapter.activity.toggleDetails(readMoreView);
		}
	}
}
