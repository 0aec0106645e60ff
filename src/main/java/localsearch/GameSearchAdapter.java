/*
 * Shows a list of App objects as search result rows with each app's title, reusing inflated rows
 * through a ResultViewHolder kept in the row's tag. Each bound row tags its title and container
 * views with the lower-cased title. It attaches a SuggestionClickListener built from this adapter
 * and the row's holder, so a tap can read that title back from the view.
 */
package localsearch;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.data.model.App;
import com.valnevio.lifegamesandapps.R;

import java.util.ArrayList;

/**
 * Adapter for search results
 */
class GameSearchAdapter extends ArrayAdapter<App> {

    final LocalSearchActivity searchActivity;
    final int layoutResId;
    final Activity context;
    /**
     * The constructor always replaces this empty list with the caller's list, which is the same
     * list the ArrayAdapter superclass was given.
     */
    ArrayList<App> items = new ArrayList<>();
    App currentItem;

    public GameSearchAdapter(LocalSearchActivity activity, Activity context, int layoutResourceId, ArrayList<App> items) {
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
        ResultViewHolder holder = null;

        // A null convertView means there is no recycled row, so a new row is inflated and its two
        // views are looked up once and cached in a holder; a recycled row reuses the holder from
        // its tag.
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(layoutResId, parent, false);

            holder = new ResultViewHolder(this);
            holder.title = (TextView) row.findViewById(R.id.tv_title);
            holder.container = (RelativeLayout) row.findViewById(R.id.item_game_app);
            row.setTag(holder);
        } else {
            holder = (ResultViewHolder) row.getTag();
        }

        // currentItem holds only the most recently bound item and is overwritten on every getView
        // call, so it does not identify a clicked row.
        currentItem = items.get(position);
        holder.title.setTag(currentItem.getTitle().toLowerCase());
        holder.container.setTag(currentItem.getTitle().toLowerCase());
        holder.title.setText(currentItem.getTitle());
        holder.container.setOnClickListener(new SuggestionClickListener(this, holder));
        return row;
    }

}
