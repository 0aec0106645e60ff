/*
 * Drives every stack widget instance: builds its RemoteViews with the adapter service, empty view,
 * item click template, open-app button, and either a progress loader or a retry button, then asks
 * the host to refresh the stack's data. onReceive routes the broadcasts the factory and buttons
 * send: ACTION_SHOW_RETRY redraws with the retry button, ACTION_FETCH_COMPLETE clears the shared
 * fetch status and notifies again, and ACTION_RETRY loads offers when the store is empty before
 * redrawing. The static loading flag keeps the retry button hidden while offers load.
 */
package com.valnevio.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.valnevio.lifegamesandapps.R;

import app.data.AppOffersApi;
import app.data.AppStore;
import app.data.OffersCallback;
import landing.LandingActivity;

public class StackWidgetProvider extends AppWidgetProvider {
    /**
     * Static so it outlives the receiver instance made per broadcast; set when offers start
     * loading and cleared by refreshStackView.
     */
    static boolean loading = false;

    @Override public void onDeleted(Context context, int[] appWidgetIds) { super.onDeleted(context, appWidgetIds); }
    @Override public void onDisabled(Context context) { super.onDisabled(context); }
    @Override public void onEnabled(Context context) { super.onEnabled(context); }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches standard widget actions such as update and enable to onUpdate
        // and onEnabled before the custom actions below are checked.
        super.onReceive(context, intent);
        String action = intent.getAction();

        // Adding a first instance resets the shared request counter and the fetch status.
        if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
            RequestState.reset();
            FetchState.resetStatus();
        } else if (WidgetActions.ACTION_SHOW_RETRY.equals(action)) {
            updateWidgetWithRetry(context, intent);
        } else if (WidgetActions.ACTION_IGNORED.equals(action)) {
            // Nothing to do for this action
        } else if (WidgetActions.ACTION_FETCH_COMPLETE.equals(action)) {
            // Returns the status to NORMAL so the factory's next pass, triggered by the notify
            // below, loads items instead of deferring.
            FetchState.setStatus(FetchStatus.NORMAL);
            // A missing extra falls back to widget id 0, here and in the other handlers.
            int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            notifyDataChanged(context, widgetId);
        } else if (WidgetActions.ACTION_RETRY.equals(action)) {
            fetchThenRefresh(context, intent);
            // Both run now: the redraw shows the progress loader at once, while fetchThenRefresh
            // may notify again later when offers arrive.
            refreshWidgetAndNotify(context, intent);
        } else if (WidgetActions.ACTION_UPDATE_ALL.equals(action)) {
            updateAllWidgets(context);
        }
    }

    private void fetchThenRefresh(final Context context, final Intent intent) {
        AppOffersApi.appContext = context;
        // Offers are requested only when the store holds no apps; either callback outcome notifies
        // the stack, so the factory reloads and, if still empty, asks for the retry button again.
        if (AppStore.loadAllApps().isEmpty()) {
            loading = true;
            AppOffersApi.loadOffers(new OffersCallback() {
                @Override public void onOffersAvailable() { refreshStackView(context, intent); }
                @Override public void onOffersUnavailable(boolean isConnected) { refreshStackView(context, intent); }
            });
        } else {
            refreshStackView(context, intent);
        }
    }

    /**
     * Clears loading first, so the ACTION_SHOW_RETRY that an empty reload may trigger can show the
     * retry button.
     */
    private void refreshStackView(Context context, Intent intent) {
        loading = false;
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        manager.notifyAppWidgetViewDataChanged(widgetId, R.id.stack_view);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("SatackWidgetProvider", "onUpdate");
        updateAll(context, appWidgetManager, appWidgetIds);
    }

    private void updateAll(Context context, AppWidgetManager manager, int[] widgetIds) {
        // A null id array updates nothing.
        int count = widgetIds != null ? widgetIds.length : 0;
        for (int i = 0; i < count; i++) {
            // Each widget is redrawn without the retry button, then its stack data is invalidated
            // so the factory reloads.
            updateWidget(context, manager, widgetIds[i], false);
            manager.notifyAppWidgetViewDataChanged(widgetIds[i], R.id.stack_view);
        }
    }

    /**
     * Replaces the widget's whole RemoteViews, so every call must set the adapter, template and
     * buttons again.
     */
    private void updateWidget(Context context, AppWidgetManager manager, int widgetId, boolean showRetry) {
        RemoteViews views = buildRemoteViews(context, widgetId, showRetry);
        manager.updateAppWidget(widgetId, views);
    }

    private RemoteViews buildRemoteViews(Context context, int widgetId, boolean showRetry) {
        Intent serviceIntent = new Intent(context, StackWidgetService.class);
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The data URI encodes the widget id into the intent; since intent matching ignores
        // extras, this keeps each widget's adapter binding separate.
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        views.setRemoteAdapter(widgetId, R.id.stack_view, serviceIntent);
        // layoutEmptyView shows whenever the factory reports zero items, such as during the
        // deferred fetch pass.
        views.setEmptyView(R.id.stack_view, R.id.layoutEmptyView);
        views.setPendingIntentTemplate(R.id.stack_view, createEventPendingIntent(context, widgetId));

        // Example: showRetry true with loading false shows the refresh button; while offers are
        // still loading the spinner stays even on a retry request.
        if (showRetry && !loading) {
            views.setViewVisibility(R.id.progressRecommLoader, View.GONE);
            views.setViewVisibility(R.id.layoutBtnRefresh, View.VISIBLE);
            // The button sends ACTION_RETRY for this widget back to onReceive.
            views.setOnClickPendingIntent(R.id.layoutBtnRefresh, createRetryPendingIntent(context, widgetId));
        } else {
            views.setViewVisibility(R.id.progressRecommLoader, View.VISIBLE);
            views.setViewVisibility(R.id.layoutBtnRefresh, View.GONE);
        }

        views.setOnClickPendingIntent(R.id.textViewOpenApp, createOpenAppPendingIntent(context));
        return views;
    }

    private void updateWidgetWithRetry(Context context, Intent intent) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        updateWidget(context, manager, widgetId, true);
    }

    private void notifyDataChanged(Context context, int widgetId) {
        AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(widgetId, R.id.stack_view);
    }

    private void refreshWidgetAndNotify(Context context, Intent intent) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        updateWidget(context, manager, widgetId, false);
        manager.notifyAppWidgetViewDataChanged(widgetId, R.id.stack_view);
    }

    private void updateAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName widgetComponent = new ComponentName(context, StackWidgetProvider.class);
        int[] widgetIds = manager.getAppWidgetIds(widgetComponent);
        updateAll(context, manager, widgetIds);
    }

    private PendingIntent createEventPendingIntent(Context context, int widgetId) {
        Intent onItemClickIntent = new Intent(context, StackWidgetEventReceiver.class);
        onItemClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Same per-widget data URI as the service intent, so FLAG_UPDATE_CURRENT replaces only
        // this widget's template extras.
        onItemClickIntent.setData(Uri.parse(onItemClickIntent.toUri(Intent.URI_INTENT_SCHEME)));
        return PendingIntent.getBroadcast(context, 0x04, onItemClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createRetryPendingIntent(Context context, int widgetId) {
        Intent retryIntent = new Intent(context, StackWidgetProvider.class);
        retryIntent.setAction(WidgetActions.ACTION_RETRY);
        retryIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Intents that differ only in extras match, so the data URI keeps each widget's retry
        // intent, and its widget id, distinct under the shared request code.
        retryIntent.setData(Uri.parse(retryIntent.toUri(Intent.URI_INTENT_SCHEME)));
        return PendingIntent.getBroadcast(context, 0x32, retryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createOpenAppPendingIntent(Context context) {
        PendingIntent pi = null;
        try {
            Intent launchIntent = new Intent(context, LandingActivity.class);
            // CLEAR_TOP reuses a LandingActivity already in the task, closing the activities above
            // it.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchIntent.putExtra("mfromWidget", true);
            pi = PendingIntent.getActivity(context, 0x01, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null if creating the intent throws; the exception is only printed.
        return pi;
    }

}
