package com.flurry.android;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Flurry analytics agent (an analytics service, not rebuilt): it logs each call. */
public final class FlurryAgent {

	public static void onStartSession(Context context, String apiKey) {
		Log.d("FlurryAgent", "onStartSession : " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.d("FlurryAgent", "onEndSession");
	}
}
