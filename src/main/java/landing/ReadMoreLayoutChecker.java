/*
 * Runs after a card's description is laid out; the adapter's bind posts it. It shows the arrow and
 * read-more text, with their listeners, only when the description has more than three lines, and
 * otherwise hides both.
 */
package landing;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ReadMoreLayoutChecker implements Runnable {
	final LandingListAdapter adapter;
	final TextView textView;
	final ImageView imageView;
	final TextView readMoreView;
	final RecyclerView.ViewHolder holder;
	ReadMoreLayoutChecker(LandingListAdapter adapter, TextView textView, ImageView iconView, TextView readMoreView, RecyclerView.ViewHolder holder) {
		this.adapter = adapter;
		this.textView = textView;
		this.imageView = iconView;
		this.readMoreView = readMoreView;
		this.holder = holder;
	}
	@Override
	public void run() {
		// A null layout, meaning the text is not yet laid out, counts as short and hides the
		// controls. The threshold of 3 matches the collapsed line limit set in bind.
		if (textView.getLayout() != null && textView.getLayout().getLineCount() > 3) {
			imageView.setVisibility(View.VISIBLE);
			readMoreView.setVisibility(View.VISIBLE);
			// Listeners are attached only here, so a description that fits in three lines gets no
			// read-more handling on this bind.
			adapter.attachReadMoreListeners(holder);
		} else {
			imageView.setVisibility(View.GONE);
			readMoreView.setVisibility(View.GONE);
		}
	}
}
