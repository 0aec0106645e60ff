/*
 * Finishes the RedirectionHandler activity when run; it is posted with a 500 ms delay after the
 * web intent fires.
 */
package com.valnevio.search;

class FinishRunnable implements Runnable {
	
	final RedirectionHandler handler;
	
	FinishRunnable(RedirectionHandler redirectionHandler) {
		this.handler = redirectionHandler;
	}
	
	@Override
	public void run() {
		handler.finish();
	}
	
}
