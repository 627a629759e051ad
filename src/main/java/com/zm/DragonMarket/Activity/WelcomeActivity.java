/*
 * Splash screen that initializes the application and then moves on to the main screen. A
 * background thread posts to splashHandler, whose handler calls jumpToMain. That starts
 * MainActivity and finishes this screen, so the splash closes as soon as that message is handled.
 */
package com.zm.DragonMarket.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zm.DragonMarket.PsApplication;
import com.zm.DragonMarket.R;

public class WelcomeActivity extends Activity {
	private final long splashDelay = 3;
	Handler splashHandler = new WelcomeHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		PsApplication.instance.initialize(PsApplication.instance.getApplicationContext());
		new Thread(new WelcomeRunnable(this)).start();
	}

	final void jumpToMain() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
}
