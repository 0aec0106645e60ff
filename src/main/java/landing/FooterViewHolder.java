/*
 * Holds the footer row's privacy-policy and terms text views. The adapter attaches their click
 * listeners on every bind, not in this constructor.
 */
package landing;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valnevio.lifegamesandapps.R;

public class FooterViewHolder extends RecyclerView.ViewHolder {
  final LandingListAdapter owner;
  final TextView privacyPolicyView;
  final TextView termsView;
  public FooterViewHolder(LandingListAdapter owner, View itemView) {
    super(itemView);
    this.owner = owner;
    privacyPolicyView = (TextView) itemView.findViewById(R.id.tv_privacy_policy);
    termsView = (TextView) itemView.findViewById(R.id.tv_terms_and_conditions);
  }
}
