/*
 * Service that carries out each DynamicWidget action and redraws the widget through one static
 * RemoteViews. handleIntent dispatches on the action. The arrows move the cursor. load_items
 * copies AppStore's apps into DynamicWidget's arrays and asks AppOffersApi for offers when none
 * are stored and a network is up. Rotation ticks advance or reload, and CLICK_URL opens the
 * current item through RedirectionHandler. Each move renders the cursor item's text, rating and
 * thumbnail, sends its tracking request and pushes the views to all DynamicWidget instances.
 * Failed moves fall back to showErrorState. onStartCommand must set views and serviceContext
 * before any static helper runs.
 */
package com.valnevio.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.valnevio.ValnevioApplication;
import com.valnevio.util.AppLogger;
import com.valnevio.lifegamesandapps.R;
import com.valnevio.search.RedirectionHandler;
import com.squareup.picasso.Picasso;

import app.data.AppOffersApi;
import app.data.AppStore;
import app.data.OffersCallback;
import app.data.model.App;

import java.util.ArrayList;

public class ServiceDynamicWidget extends Service {

	static Context serviceContext;
	public static String TAG = ServiceDynamicWidget.class.getName();
	int[] appWidgetIds;
	/**
	 * Rebuilt on every start command, so each push carries only what the current command set on
	 * it.
	 */
	static RemoteViews views;
	private static RequestQueue requestQueue;
	private static StringRequest trackingRequest;
	private OffersCallback itemListener = new ServiceWidgetListener(this);
	/**
	 * Appended to the click URL only when non-empty and the package is com.valnevio.gamesandapps.
	 */
	String aaid = "";
	private String packageName;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStart(intent, startId);
		views = new RemoteViews(this.getPackageName(),
				R.layout.valnevio_widget_dynamic);
		Log.d("test", "" + getApplicationContext().getPackageName());

		handleIntent(intent);

		// START_NOT_STICKY: after the process is killed, the service is not restarted unless a new
		// intent arrives.
		return Service.START_NOT_STICKY;
	}

	private void handleIntent(Intent intent) {
		// A null intent does nothing, not even the arrow refresh.
		if (intent != null) {
			serviceContext = this;
			requestQueue = ((ValnevioApplication) getApplication()).getRequestQueue();

			String action = intent.getAction();

			AppLogger.log(TAG, String.format(getResources().getString(R.string.widgetAction), action));

			if (action != null && action.equals("left_pressed")) {
				moveToPrevious();
				DynamicWidget.userNavigated = true;

			} else if (action != null && action.equals("rigtth_pressed")) {
				moveToNext();
				DynamicWidget.userNavigated = true;

			} else if (action != null && action.equals("load_items")) {
				appWidgetIds = new int[1];
				appWidgetIds[0] = intent.getIntExtra("appWidgetIds", 0);
				AppOffersApi.appContext = ServiceDynamicWidget.serviceContext;
				loadItems();
				// A second AppStore read decides whether remote offers are needed. A non-empty
				// store skips the network.
				ArrayList<App> apps= AppStore.loadWidgetApps();
					if(apps.size()==0 &&isNetworkAvailable())
						AppOffersApi.loadOffers(itemListener);
				

			} else if (action != null
					&& action.equals("AUTOMATICALLY_ROTATE")) {
				appWidgetIds = new int[1];
				appWidgetIds[0] = intent.getIntExtra("appWidgetIds", 0);

				// Items are only rotated once loaded and the user has not navigated manually
				if (!DynamicWidget.isLoading && !DynamicWidget.dataLoaded
						|| DynamicWidget.userNavigated) {
					// This reload runs only when nothing is loading or loaded and showEmptyState
					// has nulled appIds.
					if (!DynamicWidget.isLoading
							&& !DynamicWidget.dataLoaded && DynamicWidget.appIds == null) {
						
			
						// Reloads only when appIds is null, which showEmptyState sets.
						loadItems();
						ArrayList<App> apps= AppStore.loadWidgetApps();
							if(apps.size()==0 &&isNetworkAvailable())
								AppOffersApi.loadOffers(itemListener);

					} else if (!DynamicWidget.isLoading
							&& DynamicWidget.dataLoaded && !DynamicWidget.userNavigated) {


						appWidgetIds = new int[1];
						appWidgetIds[0] = intent.getIntExtra("appWidgetIds", 0);
						AppOffersApi.appContext = ServiceDynamicWidget.serviceContext;
						
						loadItems();

						if(isNetworkAvailable())
							AppOffersApi.loadOffers(itemListener);
					}
				} else {
					// Reached when data is loaded or loading and the user did not just navigate.
					advanceItem();
				}
				DynamicWidget.userNavigated = false;
			} else if (action != null && action.equals("CLICK_URL")) {

				// This package goes through FetchDataTask; any other opens the current item
				// directly.
				packageName = serviceContext.getPackageName();

				if (!TextUtils.isEmpty(packageName)
						&& packageName.equals("com.valnevio.gamesandapps")) {
					FetchDataTask task = new FetchDataTask(this);
					task.execute();
				} else {
					openCurrentUrl();
				}

			}
			// Runs after every action but does not push, so its arrow changes reach the screen
			// only with a later pushWidgetUpdate.
			updateNavigationArrows();
		}

	}

	final void openCurrentUrl() {
		try {
			// When neither loading nor loaded, a tap reloads items instead of opening anything.
			if (DynamicWidget.isLoading || DynamicWidget.dataLoaded) {

				AppLogger.log(TAG, getResources().getString(R.string.downloadAppFromWidget));

				String url_online_market = DynamicWidget.urls[DynamicWidget.cursor];
				String url = url_online_market;

				// Assumes the store URL already has a query string, since the id is joined with
				// "&".
				if (!TextUtils.isEmpty(aaid) && !TextUtils.isEmpty(packageName)
						&& packageName.equals("com.valnevio.gamesandapps")) {
					url = url_online_market + "&aaid=" + aaid;
				}


				Intent i = new Intent(this,
						RedirectionHandler.class);

				i.putExtra("url", url);
				i.putExtra("title", DynamicWidget.names[DynamicWidget.cursor]);
				i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);

			} else {
				loadItems();
			}
		} catch (Exception ea) {
			Log.d("--clickURL--", ea.toString());
			AppLogger.log(TAG, ea.getMessage());
			AppLogger.logException(ea);
			showErrorState();
		}
	}

	/**
	 * Wraps around at the end. With limit 3 the ticks go 0, 1, 2, 3 (end panel), then 0.
	 */
	private void advanceItem() {
		AppLogger.log("SmallWidget", " DynamicWidget.cursor- "
				+ DynamicWidget.cursor + " DynamicWidget.LIMIT- "
				+ DynamicWidget.limit);

		if (DynamicWidget.cursor == DynamicWidget.limit) {
			moveToFirst();
		} else {
			moveToNext();
		}
	}

	private void moveToFirst() {
		try {
			DynamicWidget.cursor = 0;
			loadThumbnail();
			bindItemViews();
			setRatingImage();

			// Hides the end panel, shows the item and hides the left arrow because there is
			// nothing before item 0.
			views.setViewVisibility(R.id.rl_item_dynamic5, View.GONE);
			views.setViewVisibility(R.id.rl_item_dynamic1, View.VISIBLE);

			views.setViewVisibility(R.id.iv_left, View.INVISIBLE);
			views.setViewVisibility(R.id.iv_rigth, View.VISIBLE);
			DynamicWidget.updateHeaderViews(views, serviceContext);
			pushWidgetUpdate(views);
		} catch (Exception ex) {
			AppLogger.logException(ex);
			Log.d("--moveFirst--", ex.toString());
			showErrorState();

		}

	}

	

	/**
	 * Out-of-range indexes, including cursor equal to limit, are ignored. Empty URLs show the
	 * launcher icon. Otherwise Picasso fetches with a callback that keeps the index.
	 */
	private void loadThumbnail() {
		int index = DynamicWidget.cursor;

		Log.i("valor", "index" + index);

	

			if (index < DynamicWidget.imageUrls.length) {  
				if(!TextUtils.isEmpty(DynamicWidget.imageUrls[index])){
					Picasso.with(ServiceDynamicWidget.serviceContext)
					.load(DynamicWidget.imageUrls[index])
					.fetch(new IndexedImageCallback(this, index));
				}else{
					views.setImageViewResource(R.id.iv_1 ,R.drawable.ic_launcher);
				}
			}
		

	}

	/**
	 * limit is set before resetItemArrays so the arrays match the app count. names get the title
	 * and imageUrls the thumbnail URL.
	 */
	public void loadItems() {

		ArrayList<App> apps = AppStore.loadWidgetApps();
		
		App app;

		try {
				
				DynamicWidget.limit = apps.size();
				DynamicWidget.resetItemArrays();

				// showEmptyState nulls appIds, which lets a later rotation tick reload.
				if(apps.size() == 0){

					showEmptyState();
				
				}else{

					for(int i=0; i< apps.size();i++){

						app =apps.get(i);

						String appId = app.getAppId();
						String name = app.getTitle();
						String description = app.getDescription();
						String rating = ""+app.getRating();
						String trackingUrl = app.getImpressionTrackingUrl();
						String imageUrl = app.getProductThumbnailUrl();
						String url = app.getClickUrl();

						DynamicWidget.appIds[i] =
								TextUtils.isEmpty(appId)?"":appId;
						DynamicWidget.names[i] =
								TextUtils.isEmpty(name)?"":name;
						DynamicWidget.descriptions[i] =
								TextUtils.isEmpty(description)?"No Description.":description;
						DynamicWidget.ratings[i] =
								TextUtils.isEmpty(rating)?"0.0":rating;
						DynamicWidget.imageUrls[i] =
								TextUtils.isEmpty(imageUrl)?"":imageUrl;
						DynamicWidget.urls[i] =
								TextUtils.isEmpty(url)?"":url;
						DynamicWidget.trackingUrls[i] =
								TextUtils.isEmpty(trackingUrl)?"":trackingUrl;
						
						if (!TextUtils.isEmpty(imageUrl)){
									
									// Each thumbnail is prefetched with a callback keyed by its
									// URL; the one shown is fetched again by index in
									// loadThumbnail.
									Picasso.with(ServiceDynamicWidget.serviceContext).load(imageUrl).fetch(new UrlImageCallback(this, imageUrl));
								
								}else{
									
									views.setImageViewResource(R.id.iv_1 ,R.drawable.ic_launcher);
									
								}

						DynamicWidget.dataLoaded = true;
					}

						// This branch holds at least one app, so moveToFirst binds item 0.
						views.setViewVisibility(R.id.iv_left, View.INVISIBLE);
						views.setViewVisibility(R.id.iv_rigth, View.VISIBLE);
						moveToFirst();
						pushWidgetUpdate(views);
				}
		} catch (Exception e) {
			Log.d("--loadItems--", e.toString());
			AppLogger.log(TAG, e.getMessage());
			AppLogger.logException(e);
			e.printStackTrace();
		}
	}

	/**
	 * Picks a half-star drawable in 0.5 steps: 3.7 gives rating_35, 0.4 gives rating_05 and any
	 * value of 5 or more gives rating_50. Only NaN reaches the final else. A null rating leaves
	 * the image as it was; non-numeric text throws NumberFormatException, which the callers catch.
	 */
	private static void setRatingImage() {

		if (DynamicWidget.ratings[DynamicWidget.cursor] != null) {
			double rating = Double.parseDouble(DynamicWidget.ratings[DynamicWidget.cursor]);

			if (rating < 1) {
				views.setImageViewResource(R.id.iv_rating1, R.drawable.rating_05);
			} else if (rating >= 1 && rating < 1.5) {
				views.setImageViewResource(R.id.iv_rating1, R.drawable.rating_10);
			} else if (rating >= 1.5 && rating < 2) {
				views.setImageViewResource(R.id.iv_rating1, R.drawable.rating_15);
			} else if (rating >= 2 && rating < 2.5) {
				views.setImageViewResource(R.id.iv_rating1, R.drawable.rating_20);
			} else if (rating >= 2.5 && rating < 3) {
				views.setImageViewResource(R.id.iv_rating1, R.drawable.rating_25);
			} else if (rating >= 3 && rating < 3.5) {
				views.setImageViewResource(R.id.iv_rating1, R.drawable.rating_30);
			} else if (rating >= 3.5 && rating < 4) {
				views.setImageViewResource(R.id.iv_rating1, R.drawable.rating_35);
			} else if (rating >= 4 && rating < 4.5) {
				views.setImageViewResource(R.id.iv_rating1, R.drawable.rating_40);
			} else if (rating >= 4.5 && rating < 5) {
				views.setImageViewResource(R.id.iv_rating1, R.drawable.rating_45);
			} else if (rating >= 5) {
				views.setImageViewResource(R.id.iv_rating1, R.drawable.rating_50);
			} else {
				views.setImageViewResource(R.id.iv_rating1, R.drawable.rating_05);
			}
		}

	}

	private void moveToNext() {

		// With no items the empty state is shown and offers are requested again.
		if (DynamicWidget.limit == 0) {
			
			showErrorState();
			
		} else {
			try {
				
				DynamicWidget.cursor++;

				// Clamps at limit. With limit 2, moving from 1 lands on 2, the end panel, and
				// further presses stay there.
				if (DynamicWidget.cursor >= DynamicWidget.limit) {
					
					DynamicWidget.cursor = DynamicWidget.limit;
					
				} else {
					loadThumbnail();
					bindItemViews();
					setRatingImage();
				}

				if (DynamicWidget.cursor==DynamicWidget.limit) {
					views.setViewVisibility(R.id.iv_rigth, View.INVISIBLE);
					views.setViewVisibility(R.id.rl_item_dynamic1, View.INVISIBLE);
					views.setViewVisibility(R.id.rl_item_dynamic5, View.VISIBLE);
					
				} else {
					
					views.setViewVisibility(R.id.iv_left, View.VISIBLE);
					views.setViewVisibility(R.id.iv_rigth, View.VISIBLE);
					views.setViewVisibility(R.id.rl_item_dynamic5, View.GONE);
					views.setViewVisibility(R.id.rl_item_dynamic1, View.VISIBLE);

				}
				
				pushWidgetUpdate(views);
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.d("--moveRigth--", ex.toString());
				showErrorState();
			}
		}
	}

	

	/**
	 * Renders name (bold, 11 dp), description (9 dp) and rating (bold, 10 dp) for the cursor item.
	 * Every bind sends the item's tracking GET, including repeat views of the same item.
	 */
	private static void bindItemViews() {

		Bitmap bitmap1 = DynamicWidget.renderText(
				DynamicWidget.names[DynamicWidget.cursor], serviceContext,
				11, "#202123",
				false, true);
		Bitmap bitmap2 = DynamicWidget.renderText(
				DynamicWidget.descriptions[DynamicWidget.cursor],
				serviceContext, 9,
				"#202123", false, false);
		Bitmap bitmap3 = DynamicWidget.renderText(
				DynamicWidget.ratings[DynamicWidget.cursor], serviceContext,
				10, "#fdc20e", false,
				true);

		views.setImageViewBitmap(R.id.tv_title1, bitmap1);
		views.setImageViewBitmap(R.id.tv_description1, bitmap2);
		views.setImageViewBitmap(R.id.tv_rating1, bitmap3);
		fetchPage(DynamicWidget.trackingUrls[DynamicWidget.cursor]);
	}

	private void moveToPrevious() {
		try {
			// Clamped at 0. From the end panel (cursor == limit) this returns to the last item,
			// limit - 1.
			DynamicWidget.cursor--;

			if (DynamicWidget.cursor < 0) {
				DynamicWidget.cursor = 0;
			}
			loadThumbnail();
			bindItemViews();
			setRatingImage();

			if (DynamicWidget.cursor == 0) {
				views.setViewVisibility(R.id.iv_left, View.INVISIBLE);
				views.setViewVisibility(R.id.rl_item_dynamic5, View.GONE);
				views.setViewVisibility(R.id.rl_item_dynamic1, View.VISIBLE);

			} else {
				views.setViewVisibility(R.id.iv_rigth, View.VISIBLE);
				views.setViewVisibility(R.id.rl_item_dynamic5, View.INVISIBLE);
				views.setViewVisibility(R.id.rl_item_dynamic1, View.VISIBLE);

			}
			pushWidgetUpdate(views);
		} catch (Exception ex) {
			AppLogger.logException(ex);
			Log.d("--moveLeft--", ex.toString());
			showErrorState();
		}

	}

	/**
	 * Unlike handleIntent, which uses itemListener, this requests offers with a
	 * DynamicWidgetListener.
	 */
	private void showErrorState() {
	
		AppOffersApi.appContext = ServiceDynamicWidget.serviceContext;
		
		showEmptyState();
		
		if(isNetworkAvailable())
			AppOffersApi.loadOffers(new DynamicWidgetListener(this));

		
	}

	/**
	 * Setting appIds to null is what the AUTOMATICALLY_ROTATE branch checks before reloading.
	 */
	private static void showEmptyState() {

		DynamicWidget.dataLoaded = false;
		DynamicWidget.isLoading = false;
		DynamicWidget.appIds = null;

		views.setViewVisibility(R.id.iv_rigth, View.INVISIBLE);
		views.setViewVisibility(R.id.iv_left, View.INVISIBLE);
		views.setViewVisibility(R.id.rl_item_dynamic1, View.INVISIBLE);
		views.setViewVisibility(R.id.rl_item_dynamic5, View.VISIBLE);

		pushWidgetUpdate(views);
	}



	private static void pushWidgetUpdate(RemoteViews views) {
		// Updating by ComponentName applies the same views to every placed DynamicWidget.
		ComponentName widget = new ComponentName(serviceContext,
				DynamicWidget.class);
		AppWidgetManager manager = AppWidgetManager
				.getInstance(serviceContext);
		manager.updateAppWidget(widget, views);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static boolean isNetworkAvailable() {
		// Returns false when there is no active network or the lookup throws.
		boolean flag = false;
		
		try{
			ConnectivityManager m = (ConnectivityManager) serviceContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (m.getActiveNetworkInfo() != null && m.getActiveNetworkInfo().isAvailable() && m.getActiveNetworkInfo().isConnected()) {
				flag = true;
			}
		}catch(Exception ex){
			AppLogger.logException(ex);
			Log.d("--isActiveNetwork--", ex.toString());
		}
		
		return flag;
	}

	private static void updateNavigationArrows() {
		views.setImageViewResource(R.id.iv_left, R.drawable.left);
		views.setImageViewResource(R.id.iv_rigth, R.drawable.rigth);

		// Both arrows show on any item; on the end panel only left shows. These settings change
		// views but do not push them.
		if (DynamicWidget.cursor != DynamicWidget.limit) {
			views.setViewVisibility(R.id.iv_left, View.VISIBLE);
			views.setViewVisibility(R.id.iv_rigth, View.VISIBLE);
		} else {
			views.setViewVisibility(R.id.iv_rigth, View.INVISIBLE);
			views.setViewVisibility(R.id.iv_left, View.VISIBLE);
		}

	}

	// Sends a GET request to the given tracking URL through the shared request queue.
	private static void fetchPage(String url) {

		trackingRequest = new StringRequest(Request.Method.GET, url, new TrackingUrlLogger(), new ErrorResponseLogger());
		requestQueue.add(trackingRequest);

	}

}
