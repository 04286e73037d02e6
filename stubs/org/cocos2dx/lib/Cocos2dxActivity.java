package org.cocos2dx.lib;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the cocos2d-x engine's activity (the engine is not rebuilt): it only logs the
 * package name that the game gives it.
 */
public class Cocos2dxActivity extends Activity {

	protected void setPackageName(String packageName) {
		Log.d("Cocos2dxActivity", "setPackageName : " + packageName);
	}
}
