/*
 * Broadcast receiver for the stack widget's item taps and refresh requests. OPEN_URL_ACTION reads
 * url and title extras and starts RedirectionHandler. For package com.valnevio.gamesandapps it
 * hands itself to EventFetchTask instead, which is why context and intent are kept in fields.
 * REFRESH_ACTION marks the fetch state as waiting and asks AppWidgetManager to rebuild the
 * stack_view data for the widget id in the extra.
 */
package com.valnevio.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valnevio.lifegamesandapps.R;
import com.valnevio.search.RedirectionHandler;

public class StackWidgetEventReceiver extends BroadcastReceiver {

	String packageName;
	String aaid = "";
	Context context;
	Intent intent;

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if (WidgetActions.OPEN_URL_ACTION.equals(action)) {

			packageName = context.getPackageName();

			if (!TextUtils.isEmpty(packageName)
					&& packageName.equals("com.valnevio.gamesandapps")) {
				this.context = context;
				this.intent = intent;

				EventFetchTask task = new EventFetchTask(this);
				task.execute();

			} else {
				openUrl(context, intent);
			}
		} else if (WidgetActions.REFRESH_ACTION.equals(action)) {
			refreshStackView(context, intent);
		}
	}
	
	
	
	final void openUrl(Context context,Intent intent){
		
		String url_online_market = intent.getStringExtra("url");
		String url = url_online_market;

		// Joins the id with "&", so the url extra must already carry a query string.
		if (!TextUtils.isEmpty(aaid)
				&& !TextUtils.isEmpty(packageName)
				&& packageName.equals("com.valnevio.gamesandapps")) {
			url = url_online_market + "&aaid=" + aaid;
		}

		String title = intent.getStringExtra("title");
		Intent i = new Intent(context, RedirectionHandler.class);

		i.putExtra("url", url);
		i.putExtra("title", title);

		i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
				| Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(i);
		
		
	}
	private void refreshStackView(Context context,Intent intent){

		// A missing extra yields INVALID_APPWIDGET_ID, which is passed on unchanged.
		int widget_id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
		FetchState.setStatus(FetchStatus.FETCHING_WAIT);
		AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(widget_id, R.id.stack_view);
		
	}
}
