/*
 * Shows a list of plain strings as search suggestion rows, reusing inflated rows through a
 * TextViewHolder stored in each row's tag. Each bound row tags its title and container with the
 * string unchanged in case. TextClickListener reads the container's tag on tap to fill the search
 * field and start a search.
 */
package localsearch;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnevio.lifegamesandapps.R;

import java.util.ArrayList;

class TextSearchAdapter extends ArrayAdapter<String> {

    final LocalSearchActivity searchActivity;
    final int layoutResId;
    final Activity context;
    /**
     * The constructor always replaces this empty list with the caller's list, which the superclass
     * shares.
     */
    ArrayList<String> items = new ArrayList<>();
    String currentItem;

    public TextSearchAdapter(LocalSearchActivity activity, Activity context, int layoutResourceId, ArrayList<String> items) {
        super(context, layoutResourceId, items);
        searchActivity = activity;
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        TextViewHolder holder = null;

        // Rows are inflated and their views looked up only when none is recycled; a recycled row
        // brings its holder back through getTag.
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(layoutResId, parent, false);

            holder = new TextViewHolder(this);
            holder.title = (TextView) row.findViewById(R.id.tv_title);
            holder.container = (RelativeLayout) row.findViewById(R.id.item_game_app);
            row.setTag(holder);
        } else {
            holder = (TextViewHolder) row.getTag();
        }

        // currentItem only tracks the last bound string and is overwritten on each call.
        currentItem = items.get(position);
        holder.title.setTag(currentItem);
        holder.title.setText(currentItem);
        holder.container.setTag(currentItem);
        // The listener keeps no per-row state; the string reaches it through the clicked
        // container's tag set just above.
        holder.container.setOnClickListener(new TextClickListener(this));
        return row;
    }

}
