/*
 * Follows the redirect chain by reading and writing the handler's shared firstPage, redirected,
 * redirectStep and redirectTimer fields. Each intercepted hop is counted and reloaded in the same
 * WebView. A page start cancels any pending final-URL check. A page that finishes with no redirect
 * since the previous finish schedules a check. Load errors other than an unsupported scheme skip
 * that check and fall back to the store page for the click URL's appid.
 */
package com.valnevio.search;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valnevio.util.AppLogger;
import com.valnevio.lifegamesandapps.R;
import com.crashlytics.android.Crashlytics;

class RedirectionWebViewClient extends WebViewClient {
	private final RedirectionHandler handler;

	RedirectionWebViewClient(RedirectionHandler handler) {
		this.handler = handler;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		handler.logRedirectStep(url);
		Log.e(handler.logTag, handler.redirectStep + " -shouldOverrideUrlLoading --> " + url);
		if (!handler.firstPage) {
			handler.redirected = true;
		}
		handler.firstPage = false;
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Any new load cancels the timer, so a check survives only if no page starts within its
		// 2000 ms delay.
		handler.firstPage = false;
		if (handler.redirectTimer != null) {
			Log.i("RedirectionHandler", "Canceling timer");
			handler.redirectTimer.cancel();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Log.e(handler.logTag, handler.redirectStep + " -onPageFinished --> " + url);
		if (!handler.redirected) {
			handler.firstPage = true;
		}
		// After the step above, this holds exactly when redirected is false. For example, once a
		// redirect has set it true, the else branch clears it, and the following finish schedules
		// the check.
		if (handler.firstPage && !handler.redirected) {
			handler.scheduleFinalUrlCheck(url);
		} else {
			handler.redirected = false;
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		AppLogger.log(handler.logTag, "onReceivedError errorCode --> " + errorCode);

		Crashlytics.getInstance().core.setString("failingUrl", failingUrl);
		Crashlytics.getInstance().core.setString("errorCode", "" + errorCode);

		// it is triggered if there is some network problem or the final url is
		// malformed, has an unsupported scheme
		boolean appOfferWillBeLaunched = false;
		String msg;
		switch (errorCode) {
			case WebViewClient.ERROR_BAD_URL:
				msg = "Malformed URL";
				break;
			case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
				msg = "Unsupported URI scheme";
				appOfferWillBeLaunched = true;
				break;
			case WebViewClient.ERROR_REDIRECT_LOOP:
				msg = "Too many redirects";
				break;
			case WebViewClient.ERROR_TIMEOUT:
				msg = "Connection timed out";
				break;
			case WebViewClient.ERROR_CONNECT:
				msg = "Failed to connect to the server";
				break;
			case WebViewClient.ERROR_UNKNOWN:
				msg = "Error unknow";
				break;
			default:
				msg = "Other error";
				break;
		}

		// Every code except ERROR_UNSUPPORTED_SCHEME falls back to the store for the click URL's
		// appid, records a bad link and finishes; without an appid it toasts instead of the store.
		if (!appOfferWillBeLaunched) {
			String appId = Uri.parse(RedirectionHandler.clickUrl).getQueryParameter("appid");
			if (TextUtils.isEmpty(appId)) {
				handler.recordBadLink(appId, RedirectionHandler.clickUrl, handler.getString(R.string.no_appId));
				handler.runOnUiThread(new NoAppIdRunnable(handler));
				return;
			}
			String userFriendlyUrl = "market://details?id=" + appId;
			handler.openPlayStore(userFriendlyUrl, appId);
			handler.recordBadLink(appId, RedirectionHandler.clickUrl, msg);
			handler.finish();
		}
	}
}
