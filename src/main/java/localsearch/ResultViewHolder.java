/*
 * Caches one result row's title and container views, plus the owning GameSearchAdapter.
 */
package localsearch;

import android.widget.RelativeLayout;
import android.widget.TextView;

class ResultViewHolder {

    final GameSearchAdapter adapter;
    RelativeLayout container;
    TextView title;

    ResultViewHolder(GameSearchAdapter adapter) {
        this.adapter = adapter;
    }
}
