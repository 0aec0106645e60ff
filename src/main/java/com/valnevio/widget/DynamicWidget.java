/*
 * Home-screen widget provider that hands every widget action to ServiceDynamicWidget and holds, in
 * statics, the item data that the service fills and reads. onUpdate fires a "load_items" intent
 * for each widget at once, wires the arrow, item and footer taps, draws the header and starts the
 * repeating rotation alarm that onDisabled later cancels. The string and bitmap arrays are
 * parallel: index i in each describes one app, cursor selects the shown one, and cursor equal to
 * limit means the end-of-list panel. renderText turns strings into bitmaps so that text appears in
 * the widget as images drawn with bundled fonts.
 */
package com.valnevio.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.valnevio.util.AppLogger;
import com.valnevio.lifegamesandapps.R;
import com.valnevio.search.LoadingActivity;

import java.util.Calendar;

public class DynamicWidget extends AppWidgetProvider {

	private Intent rotateIntent;
	private AlarmManager alarmManager;
	/**
	 * Shared by every widget in one onUpdate: scheduleRotation only builds it while null, and
	 * cancelAlarm does nothing unless it is set.
	 */
	private PendingIntent rotatePendingIntent = null;
	private Calendar calendar;
	private int appWidgetCount;
	/**
	 * Taken from the latest onUpdate broadcast and used by cancelAlarm when no AlarmManager is
	 * held.
	 */
	public static Context appContext;
	public static String[] appIds;
	public static String[] names;
	public static String[] descriptions;
	public static String[] ratings;
	public static String[] imageUrls;
	public static String[] urls;
	public static String[] trackingUrls;
	public static Bitmap[] bitmaps;
	/**
	 * Ranges from 0 to limit; limit itself selects the end panel rather than an item.
	 */
	public static int cursor = 0;
	/**
	 * Count of loaded apps and the length that resetItemArrays gives every array.
	 */
	public static int limit = 0;
	public static boolean isLoading = false;
	public static boolean dataLoaded = false;
	/**
	 * Set by the arrow actions. The next rotation tick then skips advancing (it reloads only when
	 * data is empty) and clears the flag, so a manual move is not overridden at once.
	 */
	public static boolean userNavigated = false;

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		AppLogger.log("DynamicWidget", String.format(context.getString(R.string.widgetHomeScreenStatus),"in"));
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		Log.d("-----onDisabled------", "onDisabled");
		AppLogger.log("DynamicWidget", String.format(context.getString(R.string.widgetHomeScreenStatus),"not in"));
		// Each broadcast reaches a new provider object, so the rotation alarm's pending intent is
		// looked up again by its action; extras do not count for that match.
		rotatePendingIntent = PendingIntent.getService(context, 0, new Intent(context, ServiceDynamicWidget.class).setAction("AUTOMATICALLY_ROTATE"), PendingIntent.FLAG_NO_CREATE);
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		this.cancelAlarm();
	}

	/**
	 * Does nothing unless rotatePendingIntent is set. The manager is looked up again from
	 * appContext because it is nulled after each cancel.
	 */
	private void cancelAlarm() {
		// If the alarm has been set, cancel it.
		if (rotatePendingIntent != null) {
			if (alarmManager == null) {
				alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
			}
			alarmManager.cancel(rotatePendingIntent);
			alarmManager = null;
			AppLogger.log("DynamicWidget", "ServiceDynamicWidget Alarm Manager cancel called");
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(appContext, appWidgetManager, appWidgetIds);
		appWidgetCount = appWidgetIds.length;

		for (int widgetId : appWidgetIds) {
			Log.d("-----------", "" +appWidgetCount);
			// Each widget starts on the first item; cursor is static, so all widgets share this
			// position.
			cursor = 0;
			appContext = context;

			Intent active = new Intent(appContext, ServiceDynamicWidget.class);
			Intent leftIntent = new Intent(appContext, ServiceDynamicWidget.class);
			Intent rigthIntent = new Intent(appContext, ServiceDynamicWidget.class);
			Intent adUrlIntent = new Intent(appContext, ServiceDynamicWidget.class);

			active.setAction("load_items");
			// This extra carries the widget's id. The service stores it in appWidgetIds[0].
			active.putExtra("appWidgetIds", widgetId);
			
			leftIntent.setAction("left_pressed");
			rigthIntent.setAction("rigtth_pressed");
			adUrlIntent.setAction("CLICK_URL");
			leftIntent.putExtra("appWidgetId", widgetId);
			rigthIntent.putExtra("appWidgetId", widgetId);

			PendingIntent actionOnCreate = PendingIntent.getService(appContext, 0, active, PendingIntent.FLAG_CANCEL_CURRENT);
			
			try {
				// send() starts the service now rather than waiting for a tap.
				actionOnCreate.send();
			} catch (PendingIntent.CanceledException e) {
				AppLogger.logException(e);
				Log.e("DynamicWidget", e.getMessage());
			}
			
			// These pending intents share request code 0 and are told apart only by their actions.
			PendingIntent pendingLeft = PendingIntent.getService(appContext, 0, leftIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			PendingIntent pendingRigth = PendingIntent.getService(appContext, 0, rigthIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			PendingIntent pendingAUrl = PendingIntent.getService(appContext, 0, adUrlIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			RemoteViews remoteViews = new RemoteViews(appContext.getPackageName(), R.layout.valnevio_widget_dynamic);

			remoteViews.setOnClickPendingIntent(R.id.iv_left, pendingLeft);
			remoteViews.setOnClickPendingIntent(R.id.iv_rigth, pendingRigth);
			remoteViews.setOnClickPendingIntent(R.id.rl_item_dynamic1, pendingAUrl);
			
			Intent notificationIntent = new Intent(appContext, LoadingActivity.class);
	        PendingIntent pending = PendingIntent.getActivity(appContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        remoteViews.setOnClickPendingIntent(R.id.rl_item_dynamic5, pending);

			updateHeaderViews(remoteViews, appContext);
			appWidgetManager.updateAppWidget(widgetId, remoteViews);
			scheduleRotation(appContext, widgetId);
		}
	}

	/**
	 * The first trigger is the top of the current hour, e.g. 14:37:12 becomes 14:00:00. That time
	 * is already past, so AlarmManager delivers the first tick at once and then repeats every 3500
	 * ms.
	 */
	public void scheduleRotation(Context context, int widgetId) {

		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		calendar = Calendar.getInstance();
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		rotateIntent = new Intent(context, ServiceDynamicWidget.class);

		rotateIntent.setAction("AUTOMATICALLY_ROTATE");
		rotateIntent.putExtra("appWidgetIds", widgetId);
		
		if (rotatePendingIntent==null) {
			rotatePendingIntent = PendingIntent.getService(context, 0, rotateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		startRepeatingAlarm();
	}

	private void startRepeatingAlarm() {
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTime().getTime(), 3500, rotatePendingIntent);
	}
	
	/**
	 * Replaces all eight arrays with empty ones of length limit, dropping earlier items, so limit
	 * must be set first. With limit 0 every array is empty.
	 */
	public static void resetItemArrays(){
		appIds = new String[limit];
		names = new String[limit];
		descriptions = new String[limit];
		ratings = new String[limit];
		imageUrls = new String[limit];
		urls = new String[limit];
		bitmaps = new Bitmap[limit];
		trackingUrls = new String[limit];
	}
	
	/**
	 * Draws the app name at 14 dp in white, bold per a resource flag, and the games-and-apps label
	 * at 13 dp, underlined, in a resource colour, into two ImageViews.
	 */
	public static void updateHeaderViews(RemoteViews remoteview, Context context){
		
		
		Bitmap bitmap = renderText(context.getResources().getString(R.string.app_name_lower), context, 14, "#ffffffff",false, context.getResources().getBoolean(R.bool.widgetHeaderBold));
		remoteview.setImageViewBitmap(R.id.title, bitmap);
		bitmap = renderText(context.getResources().getString(R.string.str_games_and_apps), context, 13, context.getResources().getString(R.string.widgetDescriptionColor), true, false);
		remoteview.setImageViewBitmap(R.id.tv_title5, bitmap);
	}
	
	/**
	 * Null or empty text becomes "", and text is cut to 200 characters. color must be a string
	 * Color.parseColor accepts, or it throws IllegalArgumentException.
	 */
	public static Bitmap renderText(String text, Context context, int size, String color, boolean isUnderline,boolean isBold) {
		
		if (TextUtils.isEmpty(text)) {
			text = "";
		}
		
		text = text.substring(0, text.length()<200?text.length():200);
	
		Paint p = new Paint();
		Typeface typeface = null;
		if(!isBold){
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSans.ttf");
		}else{
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSansBold.ttf");
		}
		p.setAntiAlias(true);
		p.setSubpixelText(true);
		p.setTypeface(typeface);
		p.setStyle(Paint.Style.FILL);
		p.setColor(Color.parseColor(color));
		p.setTextSize(dpToPx(context, size));
		p.setTextAlign(Paint.Align.LEFT);
		if(isUnderline){
			p.setUnderlineText(true);
		}
	
		// Example: ascent -30 and descent 8 give baseline 30 and height 38. The text is then drawn
		// at y = 38 / 1.5 = 25, not at the baseline.
		float baseline = (int) (-p.ascent() + 0.5f);
		int height = (int) (baseline + p.descent() + 0.5f);
		int width = (int) (p.measureText(text) + 0.5f);
		Bitmap image = null;
		// Zero width, such as for empty text, yields null instead of a bitmap.
		if (width!=0 && height != 0) {
			image = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(image);
			canvas.drawText(text, 0, (int) (height / 1.5), p);
		}
	
		return image;
	}

	/**
	 * Adds 0.5 without truncating: density 2.0 and 14 dp give 28.5 px.
	 */
	public static float dpToPx(Context context, int dimensionInDp) {
		return (float) ((double) context.getResources().getDisplayMetrics().density * dimensionInDp+ 0.5);
	}

}
