/*
 * Makes the progress view visible and starts the handler's progress animation, posted so it runs
 * from the view's queue.
 */
package com.valnevio.search;

import android.view.View;

class ShowViewRunnable implements Runnable {

	final View v;
	final RedirectionHandler handler;

	ShowViewRunnable(RedirectionHandler handler, View v) {
		this.handler = handler;
		this.v = v;
	}
	
	@Override
	public void run() {
		v.setVisibility(View.VISIBLE);
		v.startAnimation(handler.progressAnimation);
	}
}
