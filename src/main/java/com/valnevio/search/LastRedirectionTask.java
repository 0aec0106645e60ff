/*
 * Timer task that, when its delay ends, checks the URL captured at scheduling time as the final
 * redirect, running on the Timer's background thread.
 */
package com.valnevio.search;

import java.util.TimerTask;

class LastRedirectionTask extends TimerTask {

	final RedirectionHandler handler;
	final String url;

	LastRedirectionTask(RedirectionHandler handler, String url) {
		this.handler = handler;
		this.url = url;
	}

	@Override
	public void run() {
		handler.checkFinalUrl(url);
	}
}
