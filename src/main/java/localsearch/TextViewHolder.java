/*
 * Caches one suggestion row's title and container views, plus the owning TextSearchAdapter.
 */
package localsearch;

import android.widget.RelativeLayout;
import android.widget.TextView;

class TextViewHolder {

    final TextSearchAdapter adapter;
    RelativeLayout container;
    TextView title;

    TextViewHolder(TextSearchAdapter adapter) {
        this.adapter = adapter;
    }
}
