/*
 * Holds the views of one card-mode app row, looked up once from the inflated card layout so the
 * adapter's bind can fill them without searching again. The adapter also keeps per-row state in
 * these views' tags, and the read-more listeners and ReadMoreLayoutChecker read that state later.
 */
package landing;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnevio.lifegamesandapps.R;

public class CardViewHolder extends RecyclerView.ViewHolder {
  final LandingListAdapter owner;
  /**
   * After each bind its tag is the app id followed by '---expanded' or '---not_expand'.
   */
  final RelativeLayout readMoreLayout;
  final ImageView topPicksImage;
  /**
   * The arrow icon is rotated by zero-length animations during bind, to show whether the row is
   * expanded or collapsed.
   */
  final ImageView readMoreIcon;
  final TextView titleView;
  final TextView linkView;
  final TextView descriptionView;
  final TextView downloadsView;
  final TextView ratingView;
  final TextView ratingCountView;
  /**
   * Its tag is the item index, and ReadMoreCardClickListener hands this view, not the icon, to
   * toggleDetails.
   */
  final TextView readMoreView;
  final TextView roleView;
  public CardViewHolder(LandingListAdapter owner, View itemView) {
    super(itemView);
    this.owner = owner;
    readMoreLayout = (RelativeLayout) itemView.findViewById(R.id.rv_readmore);
    topPicksImage = (ImageView) itemView.findViewById(R.id.top_picks_rl);
    readMoreIcon = (ImageView) itemView.findViewById(R.id.iv_read_more);
    titleView = (TextView) itemView.findViewById(R.id.tv_title);
    linkView = (TextView) itemView.findViewById(R.id.tv_link);
    descriptionView = (TextView) itemView.findViewById(R.id.tv_description);
    downloadsView = (TextView) itemView.findViewById(R.id.tv_count_downloads);
    ratingView = (TextView) itemView.findViewById(R.id.tv_rating);
    ratingCountView =(TextView)itemView.findViewById(R.id.number_rating_tv);
    readMoreView = (TextView) itemView.findViewById(R.id.tv_read_more);
    roleView = (TextView) itemView.findViewById(R.id.tv_role_playing);
  }
}
