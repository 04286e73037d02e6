package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Stand-in for the full-screen ad (an ad service, not rebuilt): a plain placeholder screen whose
 * one button closes the ad and returns RESULT_OK.
 */
public class FullAdActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button close = new Button(this);
		close.setText("Close ad");
		close.setTextColor(Color.WHITE);
		close.setBackgroundColor(Color.MAGENTA);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(RESULT_OK);
				finish();
			}
		});
		setContentView(close);
	}
}
