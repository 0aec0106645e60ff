/*
 * Supplies the stack widget's item views from the list that AppStore.loadWidgetApps returns, one
 * widget_item card per app with title, icon, rating band and plain-text description. Items exist
 * only after onDataSetChanged runs; that pass either defers while the shared FetchState is
 * FETCHING_WAIT, by clearing the list, marking the fetch in progress and broadcasting
 * ACTION_FETCH_COMPLETE to StackWidgetProvider, or reloads the list and broadcasts
 * ACTION_SHOW_RETRY when it comes back empty. Each card carries a fill-in intent that completes
 * the click template set by the provider.
 */
package com.valnevio.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.valnevio.lifegamesandapps.R;
import com.squareup.picasso.Picasso;

import app.data.AppStore;
import app.data.model.App;

import java.util.ArrayList;
import java.util.List;

class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
        /**
         * Starts empty so getCount is 0 until onDataSetChanged fills it; loadItems replaces the
         * list wholesale rather than adding to it.
         */
        private List<App> items = new ArrayList<>();
        private Context context;
        /**
         * Widget this factory serves, echoed in the retry and fetch-complete broadcasts so the
         * provider updates only that widget.
         */
        private int widgetId;

        public StackRemoteViewsFactory(Context context, Intent intent) {
            this.context = context;
            // A missing extra yields INVALID_APPWIDGET_ID.
            widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        @Override public void onCreate() {
            // Items are loaded in onDataSetChanged().
        }

        /**
         * Drops the loaded apps when the host releases the factory; a later onDataSetChanged
         * reloads them.
         */
        @Override public void onDestroy() { items.clear(); }

        @Override public int getCount() { return items == null ? 0 : items.size(); }

        @Override public RemoteViews getViewAt(int position) {
            // Null comes back without a context, or from buildItemView for a position outside the
            // list.
            return context == null ? null : buildItemView(context, position);
        }

        /**
         * Every type yields the same widget_item layout; the type only picks which debug line is
         * logged.
         */
        private RemoteViews buildViewForType(Context context,  ViewType type){
            if(type == ViewType.VIEW_TYPE_LANDSCAPE){
                Log.d("StackRemoteViewsFactory", "We can add a Landscape view here");
            }

            if(type == ViewType.VIEW_TYPE_PORTRAIT){
                Log.d("StackRemoteViewsFactory", "We can add a Portrait view here");
            }

            if(type == ViewType.VIEW_TYPE_GETMORE){
                Log.d("StackRemoteViewsFactory", "We can add a GetMore view here");
            }
            return new RemoteViews(context.getPackageName(), R.layout.widget_item);
        }

        private RemoteViews buildItemView(Context context, int position) {
            RemoteViews views = null;
            // Guards stale positions: after a reload shrinks the list, a position from the old
            // count returns null instead of throwing.
            if (items != null && position >= 0 && position < items.size()) {
                //Setup views here
                App item = items.get(position);

                RemoteViews layout = buildViewForType(context, ViewType.VIEW_TYPE_PORTRAIT);


                layout.setTextViewText(R.id.tv_title, item.getTitle());
                setIconImage(layout, item.getProductThumbnailUrl());
                // The rating goes in as its string form and is parsed back to a number to choose
                // the band image.
                setRatingImage(layout, item.getRating() + "");

                // Used when the description is null or empty; HTML descriptions are flattened to
                // plain text, and a null Spanned shows a single space.
                String description = "No Description.";
                if (!TextUtils.isEmpty(item.getDescription())) {
                    Spanned spanned = Html.fromHtml(item.getDescription());
                    description = spanned == null ? " " : spanned.toString();
                }
                layout.setTextViewText(R.id.tv_description, description);

                // Next, set a fill-intent which will be used to fill-in the pending intent template
                // which is set on the collection view in StackWidgetProvider.
                Intent fillInIntent = createItemIntent(item);
                // The fill-in's action and url/title extras merge into the template, which has no
                // action of its own, so a click reaches StackWidgetEventReceiver carrying this
                // item's data.
                layout.setOnClickFillInIntent(R.id.layoutStackCard, fillInIntent);
                views = layout;
            }

            return views;
        }

        /**
         * Shown while a card is still being built; null without a context.
         */
        @Override public RemoteViews getLoadingView() { return context != null ? new RemoteViews(context.getPackageName(), R.layout.widget_stack_item_loader) : null; }

        /**
         * Matches buildViewForType, which returns one layout for every type.
         */
        @Override public int getViewTypeCount() { return 1; }

        @Override public long getItemId(int position) { return position; }

        /**
         * Ids are positions. After a reload, the same id can hold a different app, so they are not
         * stable.
         */
        @Override public boolean hasStableIds() { return false; }

        // Called when the backing content has changed. This is the same as to when we call
        // AppWidgetManager.notifyAppWidgetViewDataChanged().
        @Override public void onDataSetChanged() {
            if (context != null) {
        /*
        * After obtaining a reference to the app context, we check whether we're still fetching
        * any new items, or have already fetched in which case refresh.
        * */
                if(FetchState.isFetching()) {
                    // Example: with status FETCHING_WAIT this pass empties the list and sets
                    // FETCHING_IN_PROGRESS, so a second pass before the broadcast lands does not
                    // broadcast again; the provider then sets NORMAL and notifies, and the next
                    // pass takes the else branch and loads.
                    items.clear();
                    FetchState.setStatus(FetchStatus.FETCHING_IN_PROGRESS);
                    buildFetchIntent(context);
                } else {
                    loadItems();
                    // An empty load asks the provider to swap the spinner for the retry button on
                    // this widget.
                    if (this.items.isEmpty()) requestRefresh();
                }
            }
        }


    private void setIconImage( RemoteViews layout, String imageURL) {
        try{
            // Picasso get() fetches synchronously, blocking this call until the bitmap arrives;
            // any failure is logged and the icon keeps its layout default.
            Bitmap bmp = Picasso.with(context).load(imageURL).get();
            layout.setImageViewBitmap(R.id.iv_icon,bmp);
        }catch (Exception e){
            Log.e("StackRemoteViewsFactory", e.toString());
        }
    }

    /**
     * Maps the rating into half-point bands, each lower edge inclusive; for example 3.7 fails
     * every test until 3.5 to 4.0 and gets rating_35, anything below 1.0 gets rating_05, and 5.0
     * or more gets rating_50.
     */
    private void setRatingImage(RemoteViews views, String rating){

        views.setTextViewText(R.id.tv_rating, rating);
        double progress = Double.parseDouble(rating) ;
        if(progress < 1.0){
            views.setImageViewResource(R.id.iv_rating, R.drawable.rating_05);
        } else if(progress >= 1.0 && progress < 1.5){
            views.setImageViewResource(R.id.iv_rating, R.drawable.rating_10);
        } else if(progress >= 1.5 && progress < 2.0){
            views.setImageViewResource(R.id.iv_rating, R.drawable.rating_15);
        } else if(progress >= 2.0 && progress < 2.5){
            views.setImageViewResource(R.id.iv_rating, R.drawable.rating_20);
        } else if(progress >= 2.5 && progress < 3.0){
            views.setImageViewResource(R.id.iv_rating, R.drawable.rating_25);
        }else if(progress >= 3.0 && progress < 3.5){
            views.setImageViewResource(R.id.iv_rating, R.drawable.rating_30);
        } else if(progress >= 3.5 && progress < 4.0){
            views.setImageViewResource(R.id.iv_rating, R.drawable.rating_35);
        } else if(progress >= 4.0 && progress < 4.5){
            views.setImageViewResource(R.id.iv_rating, R.drawable.rating_40);
        } else if(progress >= 4.5 && progress < 5.0){
            views.setImageViewResource(R.id.iv_rating, R.drawable.rating_45);
        }else if(progress >= 5.0) {
            views.setImageViewResource(R.id.iv_rating, R.drawable.rating_50);
        } else{
            views.setImageViewResource(R.id.iv_rating, R.drawable.rating_05);
        }
    }

    /**
     * Replaces the list with the store's widget apps and returns whether any were loaded.
     */
    private boolean loadItems(){
        items = AppStore.loadWidgetApps();
        return items.size() > 0;
    }

    private Intent createItemIntent(App item){
        Bundle extras = new Bundle();
        extras.putString("url", item.getClickUrl());
        extras.putString("title", item.getTitle());
        Intent fillInIntent = new Intent();
        fillInIntent.setAction(WidgetActions.OPEN_URL_ACTION);
        fillInIntent.putExtras(extras);

        return fillInIntent;
    }

    /**
     * Broadcasts ACTION_SHOW_RETRY to StackWidgetProvider, which rebuilds this widget with the
     * refresh button unless offers are still loading.
     */
    private void requestRefresh(){
        if(context != null) {
            Intent intent = new Intent(context, StackWidgetProvider.class);
            intent.setAction(WidgetActions.ACTION_SHOW_RETRY);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.widgetId);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Sends ACTION_FETCH_COMPLETE; the provider resets the status to NORMAL and notifies this
     * widget's stack view, which triggers the next onDataSetChanged pass.
     */
    private void buildFetchIntent(Context context) {
        Intent fetchIntent = new Intent(context, StackWidgetProvider.class);
        fetchIntent.setAction(WidgetActions.ACTION_FETCH_COMPLETE);
        fetchIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        context.sendBroadcast(fetchIntent);
    }
}
