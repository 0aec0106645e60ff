/*
 * Splash screen that shows a progress image, then opens LandingActivity if the terms are accepted
 * or PopupPage if not, and finishes itself; the lifecycle callbacks only log.
 */
package com.valnevio.search;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.valnevio.BaseActivity;
import com.valnevio.util.AppLogger;
import com.valnevio.util.PermissionPrefs;
import com.valnevio.lifegamesandapps.R;

import landing.LandingActivity;

import popup.PopupPage;

public class LoadingActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle instance) {
		super.onCreate(instance);
		setContentView(R.layout.activity_loading);
		// When setup is not done, an intent for this same class goes to launchIntent, and the
		// layout and progress still follow.
		if (!PermissionPrefs.isSetupDone()) {
			Intent entry = new Intent(getApplicationContext(), LoadingActivity.class);
			launchIntent(entry);
		}
		ImageView pin = (ImageView) findViewById(R.id.progress_iv);
		showProgress(pin);
	}

	@Override
	public void launchNextScreen(boolean newIntent, boolean timeout) {
		Intent in;
		if (PermissionPrefs.isTermsAccepted()) {
			in = new Intent(getApplicationContext(), LandingActivity.class);
		} else {
			in = new Intent(getApplicationContext(), PopupPage.class);
		}
		in.setAction(Intent.ACTION_VIEW);
		// CLEAR_TOP closes any activities above an existing instance of the target, and fromWidget
		// carries the newIntent argument.
		in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		in.putExtra("fromWidget", newIntent);
		startActivity(in);
		finish();
		// The override comes after startActivity and finish so it animates this switch, and it
		// applies only on the way to PopupPage.
		if (!PermissionPrefs.isTermsAccepted()) {
			overridePendingTransition(R.anim.slow_appear, R.anim.slow_desappear);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		AppLogger.log("LoadingActivity", "SplashScreen - start");
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppLogger.log("LoadingActivity", "SplashScreen - stop");
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppLogger.log("LoadingActivity", "SplashScreen - pause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppLogger.log("LoadingActivity", "SplashScreen - resume");
	}
}
