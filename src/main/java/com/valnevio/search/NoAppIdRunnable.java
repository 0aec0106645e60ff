/*
 * Shows the missing-appid toast, then finishes the handler; it is posted to the UI thread because
 * checkFinalUrl may run on the timer thread.
 */
package com.valnevio.search;

import android.widget.Toast;

import com.valnevio.lifegamesandapps.R;

class NoAppIdRunnable implements Runnable {

	final RedirectionHandler handler;
	
	NoAppIdRunnable(RedirectionHandler redirectionHandler) {
		this.handler = redirectionHandler;
	}
	
	@Override
	public void run() {
		Toast.makeText(handler, handler.getString(R.string.no_appId), Toast.LENGTH_SHORT).show();
		handler.finish();
	}
}
