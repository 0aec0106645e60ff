package com.valnevio.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.valnevio.util.AppLogger;
import com.valnevio.lifegamesandapps.R;
import com.crashlytics.android.Crashlytics;

import app.data.AppStore;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * This class is used to detect if an AppOffer has a broken link. It will go
 * trough all the url redirects and keep the last one. If the final url doesn't
 * have the market scheme, then the app will try to open the AppOffer on the
 * Google play store.
 * 
 */
public class RedirectionHandler extends Activity {

	private String title;
	/**
	 * Static so the web view client can read it on errors; each new instance overwrites it.
	 */
	static String clickUrl;
	Animation progressAnimation;
	// whether the Play Store or web intent has already been fired
	boolean playStoreOpen = false;

	/**
	 * These two flags are driven by RedirectionWebViewClient to tell when the redirect chain has
	 * settled.
	 */
	boolean firstPage = true;
	boolean redirected = false;
	final String logTag = RedirectionHandler.class.getSimpleName();
	/**
	 * Counts logged URLs, starting with the initial click URL as step 1.
	 */
	int redirectStep = 0;
	/**
	 * Replaced on each scheduled check and cancelled whenever a new page starts loading or the
	 * screen is destroyed.
	 */
	Timer redirectTimer;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redirection_handler);

		startProgressAnimation();

		title = getIntent().getStringExtra("title");
		clickUrl = getIntent().getStringExtra("url");

		AppLogger.log(logTag, "title --> " + title);
		AppLogger.log(logTag, "clickURL --> " + clickUrl);

		// Covers both null and "", so the null branch below is only reached with a non-empty URL.
		if (TextUtils.isEmpty(clickUrl)) {
			Toast.makeText(this, R.string.emptyAppOffer, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Crashlytics.getInstance().core.setString("ClickUrl", clickUrl);
			WebView rwv = (WebView) findViewById(R.id.wvRedirectionHandler);
			// The page is only followed for its redirects; the user sees the progress pin instead.
			rwv.setVisibility(View.INVISIBLE);
			rwv.getSettings().setJavaScriptEnabled(true);

			// The client is set before loadUrl so the first redirect is already intercepted.
			rwv.setWebViewClient(new RedirectionWebViewClient(this));

			if (clickUrl != null) {
				rwv.loadUrl(clickUrl);
				logRedirectStep(clickUrl);
			} else {
				finish();
			}
		}
	}

	final void logRedirectStep(String url) {
		redirectStep++;
		AppLogger.log("redirection step " + redirectStep, url);
	}

	private void startProgressAnimation() {
		progressAnimation = AnimationUtils.loadAnimation(this, R.anim.progress);
		ImageView pin = (ImageView) findViewById(R.id.progress_iv);
		showWhenReady(pin);
	}

	// shows the view and starts the progress animation on the view's queue
	private void showWhenReady(View v) {
		if (v != null) {
			v.post(new ShowViewRunnable(this, v));
		}
	}

	/**
	 * Checks the URL 2000 ms after a page finishes; a page start in that window cancels the check.
	 * The task runs on the Timer's thread, so UI work from checkFinalUrl goes through
	 * runOnUiThread.
	 */
	final void scheduleFinalUrlCheck(String url) {
		AppLogger.log(logTag, "detectIfIsLastRedirection");
		redirectTimer = new Timer();
		redirectTimer.schedule(new LastRedirectionTask(this, url), 2000);
	}

	final void checkFinalUrl(String url) {
		// data: URLs are ignored entirely: no store is opened and the activity stays open.
		if (!url.startsWith("data")) {
			Crashlytics.getInstance().core.setString("Last URL", url);
			Log.i("RedirectionHandler", "This should be the final url!!! --> " + url);
			AppLogger.log(RedirectionHandler.class.getSimpleName(), "This should be the final url!!! --> " + url);
			if (!TextUtils.isEmpty(url)
					&& (Uri.parse(url).getScheme().equals("market") || url.startsWith("https://play.google.com/store/apps/details?id"))) {
				Log.i("RedirectionHandler", "The URL contains the market scheme");
				AppLogger.log(logTag, "The URL contains the market scheme");
				// The app id always comes from the original click URL, never from the final URL.
				String appId = Uri.parse(clickUrl).getQueryParameter("appid");
				if (TextUtils.isEmpty(appId)) {
					// the app ID wasn't found
					recordBadLink(appId, clickUrl, getString(R.string.no_appId));

					runOnUiThread(new NoAppIdRunnable(this));
				} else {
					if (url.contains(appId)) {
						// it is a market url that contains the appId
						openPlayStore(url, appId);
					} else {
						// it is a market url but the appID doesn't match
						openPlayStore("market://details?id=" + appId, appId);
						recordBadLink(appId, clickUrl, "Final AppID Mismatch");
					}
					finish();
				}
			} else {
				AppLogger.log(logTag, "The URL doesnt contain the market scheme");
				String appId = Uri.parse(clickUrl).getQueryParameter("appid");
				if (TextUtils.isEmpty(appId)) {
					// the app ID wasn't found, so there is no store page to open
					recordBadLink(appId, clickUrl, getString(R.string.no_appId));
					runOnUiThread(new NoAppIdRunnable(this));
					return;
				}
				// the final url doesn't have the market scheme
				openPlayStore("market://details?id=" + appId, appId);
				recordBadLink(appId, clickUrl, "Final Url is not Google Play Store");
				finish();
			}
		}
	}

	/**
	 * Reported as a non-fatal Throwable whose message is the attribute map, so each bad link is
	 * visible in the crash reports.
	 */
	final void recordBadLink(String appId, String clickURL, String cause) {
		Map<CharSequence, String> attrs = new HashMap<CharSequence, String>();
		attrs.put("Title", title);
		attrs.put("AppId", appId);
		attrs.put("ClickUrl", clickURL);
		attrs.put("Cause", cause);
		Log.i("RedirectionHandler", "AppOfferWithBadLink attributes--> " + attrs.toString());
		Crashlytics.getInstance().core.logException(new Throwable(attrs.toString()));
		AppLogger.log(logTag, "AppOfferWithBadLink has been recorded");
	}

	/**
	 * playStoreOpen makes only the first call fire an intent; later calls just mark the flag. The
	 * app id is marked installed before any store lookup.
	 */
	final void openPlayStore(String url, String appId) {
		if (!AppLogger.isInstalled(appId)) {
			AppStore.markInstalled(appId);
		}

		// Check & open Google Play Store
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, 0);
		boolean playStoreWasFound = false;
		for (ResolveInfo info : activities) {
			// The intent is pinned to the Play Store package so no chooser or other store handles
			// it.
			if (info.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
				final ActivityInfo activity = info.activityInfo;
				final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.setComponent(name);
				if (!playStoreOpen) {
					finish();
					startActivity(intent);
					Log.i("RedirectionHandler", "The PlayStore intent was fired");
					AppLogger.log(logTag, "The PlayStore intent was fired");
				}
				playStoreOpen = true;
				playStoreWasFound = true;
				break;
			}
		}
		if (!playStoreWasFound) {

			// Check & open Web
			try {
				Log.e("RedirectionHandler", "The PlayStore app is not installed");
				AppLogger.log(logTag, "The PlayStore app is not installed");
				String webpage;
				// Browsers cannot open market: URLs, so they become the https Play Store details
				// page for the same id.
				if (url.startsWith("market")) {
					webpage = "https://play.google.com/store/apps/details?id=" + appId;
				} else {
					webpage = url;
				}
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webpage));
				if (!playStoreOpen) {
					startActivity(intent);
					// The activity is finished 500 ms after the browser intent, on the main
					// looper.
					new Handler(Looper.getMainLooper()).postDelayed(new FinishRunnable(this), 500);
					Log.i("RedirectionHandler", "The Web intent was fired");
					AppLogger.log(logTag, "The Web intent was fired");
				}
				playStoreOpen = true;
			} catch (ActivityNotFoundException e) {
				finish();
				AppLogger.log("RedirectionHandler", "" + e.getMessage());
				AppLogger.logException(e);
				runOnUiThread(new NoAppFoundRunnable(this));
			}
		}
	}

	@Override
	protected void onDestroy() {
		// A check still pending would open the store after the screen is gone.
		if (redirectTimer != null) {
			redirectTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context so this activity's views use the bundled font.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
}
