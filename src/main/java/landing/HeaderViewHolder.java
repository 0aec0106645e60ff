/*
 * Wraps the header view that was given to the adapter; the view is reused as-is, never inflated
 * here.
 */
package landing;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HeaderViewHolder extends RecyclerView.ViewHolder {
  final LandingListAdapter owner;
  public HeaderViewHolder(LandingListAdapter owner, View itemView) {
    super(itemView);
    this.owner = owner;
  }
}
