/*
 * Shows the splash layout and opens the login screen each time its login button is tapped, with
 * the activity itself acting as the button's click listener.
 */
package com.zm.DragonMarket.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zm.DragonMarket.R;

public class SplashActivity extends Activity implements View.OnClickListener {
	private Button loginButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		loginButton=(Button)findViewById(R.id.button_login);
		loginButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
	      Intent intent = new Intent(this,LoginActivity.class);
	      // The splash is not finished here, so it stays on the back stack beneath the login
	      // screen.
	      startActivity(intent);
	}
	
}
