/*
 * Holds the views of one list-mode app row, looked up once from the inflated list layout for the
 * adapter's bind. Unlike the card holder it has a rating icon, set through
 * AppLogger.setRatingImage, and it has no read-more controls or rating count. The link view's tag
 * holds the click URL that AppOfferClickListener opens.
 */
package landing;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnevio.lifegamesandapps.R;

public class ListViewHolder extends RecyclerView.ViewHolder {
  final LandingListAdapter owner;
  final ImageView topPicksImage;
  final ImageView ratingIcon;
  final TextView titleView;
  final TextView linkView;
  final TextView descriptionView;
  final TextView downloadsView;
  final TextView ratingView;
  final TextView roleView;
  public ListViewHolder(LandingListAdapter owner, View itemView) {
    super(itemView);
    this.owner = owner;
    topPicksImage = (ImageView) itemView.findViewById(R.id.top_picks_rl);
    ratingIcon = (ImageView) itemView.findViewById(R.id.rating_iv);
    titleView = (TextView) itemView.findViewById(R.id.tv_title);
    linkView = (TextView) itemView.findViewById(R.id.tv_link);
    descriptionView = (TextView) itemView.findViewById(R.id.tv_description);
    downloadsView = (TextView) itemView.findViewById(R.id.tv_count_downloads);
    ratingView = (TextView) itemView.findViewById(R.id.tv_rating);
    roleView = (TextView) itemView.findViewById(R.id.tv_role_playing);
  }
}
