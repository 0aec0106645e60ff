/*
 * Shows a short "no app found" toast with the handler as context, posted to the UI thread when no
 * activity can open the store page.
 */
package com.valnevio.search;

import android.widget.Toast;

import com.valnevio.lifegamesandapps.R;

class NoAppFoundRunnable implements Runnable {
	
	final RedirectionHandler handler;
	
	NoAppFoundRunnable(RedirectionHandler redirectionHandler) {
		this.handler = redirectionHandler;
	}
	
	@Override
	public void run() {
		Toast.makeText(handler, R.string.no_app_found, Toast.LENGTH_SHORT).show();
	}
}
