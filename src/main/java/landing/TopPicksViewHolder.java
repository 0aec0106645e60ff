/*
 * Builds the top-picks bar and stores its buttons, heading, bar and sort bar in the activity's
 * shared fields, where later binds and the activity work on them. Creating it replaces any sort
 * bar the adapter looked up earlier, calls showTopPicks, and wires the two tab buttons to their
 * listeners.
 */
package landing;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnevio.lifegamesandapps.R;

public class TopPicksViewHolder extends RecyclerView.ViewHolder {
  final LandingListAdapter owner;
  public TopPicksViewHolder(LandingListAdapter owner, View itemView) {
    super(itemView);
    this.owner = owner;
    // Their labels are set per section on bind.
    owner.activity.gamesButton = (Button) itemView.findViewById(R.id.games_short_bt);
    owner.activity.appsButton = (Button) itemView.findViewById(R.id.apps_short_bt);
    owner.activity.topPicksBar = (LinearLayout) itemView.findViewById(R.id.games_apps_rl);
    owner.activity.sortBar = (LinearLayout) itemView.findViewById(R.id.ll_space_list_view);
    owner.activity.titleView = (TextView) itemView.findViewById(R.id.short_by_tv);
    // Called after every field is assigned, so anything showTopPicks reads from them refers to
    // this bar. The buttons must exist in the layout, or the listener calls below throw.
    owner.activity.showTopPicks();
    owner.activity.gamesButton.setOnClickListener(new TopPicksGamesClickListener(this, owner));
    owner.activity.appsButton.setOnClickListener(new TopPicksAppsClickListener(this, owner));
  }
}
