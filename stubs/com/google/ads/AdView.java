package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

/** Stand-in for the banner ad view (an ad service, not rebuilt): a plain placeholder banner. */
public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Ad");
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.YELLOW);
		setPadding(40, 10, 40, 10);
	}

	public void destroy() {
		Log.d("AdView", "destroy");
	}
}
