/*
 * Feeds a RecyclerView whose rows are, in order: a supplied header, a top-picks bar, one row per
 * app, and a footer. getItemViewType maps each position to a type. onCreateViewHolder builds list
 * or card rows according to viewMode and shows or hides the activity's sort bar. onBindViewHolder
 * fills each row from items at position minus 2. Card rows share their expansion state with the
 * activity through expandedLines and view tags, which the read-more listeners and
 * ReadMoreLayoutChecker use later. Binding the top-picks bar relabels the activity's title and tab
 * buttons to match sectionTitle.
 */
package landing;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.model.App;
import com.valnevio.util.AppLogger;
import com.valnevio.lifegamesandapps.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LandingListAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Item i appears at adapter position i + 2, after the header and the top-picks bar.
	 */
	private final ArrayList<App> items;
	private final LayoutInflater inflater;
	private final View headerView;
	/**
	 * 3 selects list rows and 4 selects card rows. For any other value, onCreateViewHolder returns
	 * null for app rows.
	 */
	private final int viewMode;
	/**
	 * Only 'Top Picks', 'Games' and 'Apps' change the activity's labels on bind. Because it is
	 * switched on as a String, a null value would throw NullPointerException there.
	 */
	private final String sectionTitle;
	/**
	 * Package-visible, so that holders and click listeners can reach the activity's views, state
	 * and navigation through the adapter.
	 */
	final LandingActivity activity;
	public LandingListAdapter(LandingActivity landingActivity, Context context,
			View headerView, ArrayList<App> items, int viewMode,
			String sectionTitle) {
		activity = landingActivity;
		this.inflater = LayoutInflater.from(context);
		this.headerView = headerView;
		this.items = items;
		this.viewMode = viewMode;
		this.sectionTitle = sectionTitle;
	}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
		case 0:
			// The header is not inflated; the same view passed to the constructor is handed to the
			// holder.
			return new HeaderViewHolder(this, headerView);
		case 5:{
		View topPicksView = inflater.inflate(R.layout.recycler_top_picks, parent, false);
			return new TopPicksViewHolder(this, topPicksView);
		}
		case 1:
			// In list mode the sort bar is shown. It is usually already stored by the top-picks
			// holder at position 1. If it is not, it is looked up from the parent, and that first
			// pass leaves its visibility as it is.
			if (viewMode == 3) {
				if (null != activity.sortBar) {
					activity.sortBar.setVisibility(View.VISIBLE);
				} else {
					activity.sortBar = (LinearLayout) parent.findViewById(R.id.ll_space_list_view);
				}
				View listView = inflater.inflate(R.layout.listview_games_apps_items, parent, false);
				return new ListViewHolder(this, listView);
			}else if (viewMode == 4) {
				// In card mode the sort bar is hidden. It is looked up from the parent first when
				// the activity holds none; if that lookup also finds nothing, setVisibility
				// throws.
				if (null == activity.sortBar) {
					activity.sortBar = (LinearLayout) parent.findViewById(R.id.ll_space_list_view);
				}
				activity.sortBar.setVisibility(View.GONE);
				View cardView = inflater.inflate(R.layout.card_games_apps_items, parent, false);
				return new CardViewHolder(this, cardView);
			}
			// This break falls through to the null return for an app row whose viewMode is neither
			// 3 nor 4.
			break;

		case 2:
			View footerView = inflater.inflate(R.layout.recycler_footer, parent, false);
			return new FooterViewHolder(this, footerView);
		}
		return null;
	}
	/**
	 * Called by ReadMoreLayoutChecker only when a card's description runs past three lines. The
	 * casts assume the holder is a CardViewHolder.
	 */
	final void attachReadMoreListeners(final RecyclerView.ViewHolder holder) {
		((CardViewHolder) holder).readMoreIcon.setOnClickListener(new ReadMoreCardClickListener(this));
		((CardViewHolder) holder).readMoreView.setOnClickListener(new ReadMoreButtonClickListener(this));
	}
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// List rows record the impression and store the click URL in the link view's tag, where
		// AppOfferClickListener reads it at click time, before filling the text, rating icon and
		// thumbnail.
		if (holder instanceof ListViewHolder) {
			// Subtract 2 for the header and top-picks rows: position 2 binds items[0], and
			// position 5 binds items[3].
			int index = position - 2;
			activity.trackListAppImpressions(items.get(index).getImpressionTrackingUrl());
			((ListViewHolder) holder).linkView.setTag(items.get(index).getClickUrl());
			String title = items.get(index).getTitle();
			((ListViewHolder) holder).titleView.setText(title);
			// Null installs show as "0". List mode trims the value; card mode does not and passes
			// true to formatDownloads.
			String downloads = items.get(index).getInstalls() != null ?
					items.get(index).getInstalls().trim() : "0";
			downloads = AppLogger.formatDownloads(downloads, false);
			((ListViewHolder) holder).downloadsView.setText(downloads);
			((ListViewHolder) holder).ratingView.setText(""+ items.get(index).getRating());
			// A null description becomes a single space, so Html.fromHtml always receives a
			// string.
			String description = items.get(index).getDescription() != null ?
					items.get(index).getDescription() : " ";
			((ListViewHolder) holder).descriptionView.setText(Html.fromHtml(description));
			((ListViewHolder) holder).roleView.setText(items.get(index).getRolePlaying());
			AppLogger.setRatingImage(((ListViewHolder) holder).ratingIcon, items.get(index).getRating());
			((ListViewHolder) holder).linkView.setOnClickListener(new AppOfferClickListener(this, title));
			// A null or empty thumbnail URL shows the launcher icon directly. Otherwise Picasso
			// loads the URL, using the launcher icon as both placeholder and error image.
			if (!TextUtils.isEmpty(items.get(index).getProductThumbnailUrl())) {
				Picasso.with(activity.context)
						.load(items.get(index).getProductThumbnailUrl())
						.placeholder(R.drawable.ic_launcher)
						.error(R.drawable.ic_launcher)
						.into(((ListViewHolder) holder).topPicksImage);
			} else {
				((ListViewHolder) holder).topPicksImage.setImageResource(R.drawable.ic_launcher);
			}
		} else if (holder instanceof CardViewHolder) {
			// Card rows use the same offset of 2. Besides the text, this bind writes tags that the
			// listeners rely on: the category on the row, 'iv_' plus the id on the arrow, the
			// index on the read-more text, 'des_' plus the id on the description, and the click
			// URL on the link.
			final int index = position - 2;
			activity.trackListAppImpressions(items.get(index).getImpressionTrackingUrl());
			// expandedLines maps an app id to its expanded line count. An id that is absent means
			// the row is collapsed, so the description is clamped to 3 lines and the label reads
			// 'Read More'.
			if (!activity.expandedLines.containsKey(items.get(index).getAppId())) {
				Animation animation = AnimationUtils.loadAnimation(activity, R.anim.rotate_arrow_again);
				animation.setFillEnabled(true);
				// With duration 0 and fill-after, the arrow jumps straight to the animation's end
				// state, so a recycled view immediately shows the orientation for this item.
				animation.setDuration(0);
				animation.setFillAfter(true);
				((CardViewHolder) holder).readMoreIcon.startAnimation(animation);
				((CardViewHolder) holder).readMoreLayout.setTag(items.get(index).getAppId() + "---not_expand");
				((CardViewHolder) holder).descriptionView.setMaxLines(3);
				((CardViewHolder) holder).readMoreView.setText("Read More");
			} else {
				((CardViewHolder) holder).readMoreLayout.setTag(items.get(index).getAppId() + "---expanded");
				// An expanded row rotates the arrow the other way, restores the line count stored
				// for this app id, and labels the control 'Read Less'.
				Animation animation = AnimationUtils.loadAnimation(activity, R.anim.rotate_arrow);
				animation.setFillEnabled(true);
				animation.setFillAfter(true);
				animation.setDuration(0);
				((CardViewHolder) holder).readMoreIcon.startAnimation(animation);
				((CardViewHolder) holder).descriptionView.setMaxLines(activity.expandedLines.get(
						items.get(index).getAppId()));
				((CardViewHolder) holder).readMoreView.setText("Read Less");
			}
			((CardViewHolder) holder).itemView.setTag(items.get(index).getCategoryTag());
			((CardViewHolder) holder).readMoreIcon.setTag("iv_" + items.get(index).getAppId());
			((CardViewHolder) holder).readMoreView.setTag(index);
			((CardViewHolder) holder).descriptionView.setTag("des_" + items.get(index).getAppId());
			((CardViewHolder) holder).linkView.setTag(items.get(index).getClickUrl());
			// The same title is shown and passed to CardClickListener.
			String title = items.get(index).getTitle();
			((CardViewHolder) holder).titleView.setText(title);
			String downloads = items.get(index).getInstalls() != null ?
					items.get(index).getInstalls() : "0";
			downloads = AppLogger.formatDownloads(downloads, true);
			((CardViewHolder) holder).downloadsView.setText(downloads);
			((CardViewHolder) holder).ratingView.setText("" + items.get(index).getRating());
			String description = items.get(index).getDescription() != null ?
					items.get(index).getDescription() : " ";
			((CardViewHolder) holder).descriptionView.setText(Html.fromHtml(description));
			((CardViewHolder) holder).roleView.setText(items.get(index).getRolePlaying());
			// bindVisibility receives the raw install string plus the rating and rating count
			// converted to strings, so a null count arrives as the text 'null'.
			activity.bindVisibility(items.get(index).getInstalls(),
					"" +items.get(index).getRating(),
					"" +items.get(index).getNumberOfRatings(),
					items.get(index).getRolePlaying(), holder);
			// A null count shows as '(0)'. A count containing '<', '+' or '-' is shown as it
			// stands, so '10+' gives '(10+)'. Any other value goes through parseDouble and
			// numberFormat, so '5000' becomes 5000.0 before formatting, and other non-numeric text
			// makes parseDouble throw.
			String numberOfRating = items.get(index).getNumberOfRatings() != null ?
					items.get(index).getNumberOfRatings() :"0" ;
			if (items.get(index).getNumberOfRatings() != null
					&& !numberOfRating.contains("<") && !numberOfRating.contains("+") && !numberOfRating.contains("-"))
				numberOfRating = LandingActivity.numberFormat.format(Double.parseDouble(items.get(index).getNumberOfRatings()));
			((CardViewHolder) holder).ratingCountView.setText("(" + numberOfRating + ")");
			// The thumbnail uses the same fallback as list rows: the launcher icon when the URL is
			// empty, as a placeholder, and on error.
			if (!TextUtils.isEmpty(items.get(index).getProductThumbnailUrl())) {
				Picasso.with(activity.context)
						.load(items.get(index).getProductThumbnailUrl())
						.placeholder(R.drawable.ic_launcher )
						.error(R.drawable.ic_launcher)
						.into(((CardViewHolder) holder).topPicksImage);
			} else {
				((CardViewHolder) holder).topPicksImage.setImageResource(R.drawable.ic_launcher);
			}
			((CardViewHolder) holder).linkView.setOnClickListener(new CardClickListener(this, title));
			final ImageView imageView = ((CardViewHolder) holder).readMoreIcon;
			final TextView readMoreView = ((CardViewHolder) holder).readMoreView;
			final TextView textView = ((CardViewHolder) holder).descriptionView;
			// Posting defers the check until the description has been laid out and getLayout can
			// report a line count. The checker then shows or hides the read-more controls and
			// attaches their listeners.
			textView.post(new ReadMoreLayoutChecker(this, textView, imageView, readMoreView, holder));
		} else if (holder instanceof FooterViewHolder) {
			((FooterViewHolder) holder).privacyPolicyView.setOnClickListener(new PrivacyPolicyClickListener(this));
			((FooterViewHolder) holder).termsView.setOnClickListener(new TermsClickListener(this));
		} else if (holder instanceof TopPicksViewHolder) {
			// Each section makes its own name the heading and puts the other two on the buttons.
			// In Games the games button reads 'Top Picks'; in Apps the apps button does.
			switch(sectionTitle) {
			case "Top Picks":
				activity.titleView.setText("Top Picks");
				activity.gamesButton.setText("Games");
				activity.appsButton.setText("Apps");
				break;
			case "Games":
				activity.titleView.setText("Games");
				activity.gamesButton.setText("Top Picks");
				activity.appsButton.setText("Apps");
				break;
			case "Apps":
				activity.titleView.setText("Apps");
				activity.gamesButton.setText("Games");
				activity.appsButton.setText("Top Picks");
				break;

			}


		}

	}
	@Override
	public int getItemCount() {
		// With a header, the rows are header, top-picks bar, items and footer, so 10 items give 13
		// rows. Without a header, items.size() + 1 is returned.
		return headerView == null ? items.size()+1 : items.size() + 3;
	}
	// 0 = header, 5 = top picks bar, 2 = footer, 1 = app item
	@Override
	public int getItemViewType(int position) {
		if (position == 0)
			return 0;
		else if(position == 1)
			return 5;
		else if (position == items.size() +2 ) 
			return 2;
		// The remaining positions, 2 to items.size() + 1, are app rows. With 10 items that is
		// positions 2 to 11, and the footer is at 12.
		return 1;
	}
}
