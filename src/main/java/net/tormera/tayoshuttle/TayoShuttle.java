/*
 * Runs the cocos2d-x game as an Android activity. It loads the native libraries, inflates a layout
 * holding the GL surface, and creates the single TayoXUtil helper. The helper's operations are
 * exposed as static methods. Lifecycle events pause and resume the GL view and the native game
 * through that helper, and open and close Flurry sessions. When the screen turns off, or the
 * activity pauses while no full-screen ad is showing, the process kills itself unless FOR_T_STORE
 * is true. The helper's showFullAd flag is state shared with this class: onPause reads it and
 * onActivityResult clears it.
 */
package net.tormera.tayoshuttle;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdView;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class TayoShuttle extends Cocos2dxActivity {

	private Cocos2dxGLSurfaceView mGLView;
	
	private static TayoXUtil tayoXUtil;
	/**
	 * When false, screen-off and ordinary pauses end the whole process instead of leaving the game
	 * paused in the background.
	 */
	private boolean FOR_T_STORE = false;    

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("TayoX", "onCreate +");

		String packageName = getApplication().getPackageName();
		super.setPackageName(packageName);

		setContentView(R.layout.game_demo);

		mGLView = findViewById(R.id.game_gl_surfaceview);
				
		// This must come after setContentView, because the helper's constructor looks up the ad
		// view in this layout.
		tayoXUtil = new TayoXUtil(this);
		
		IntentFilter myFilter = new IntentFilter();    
		myFilter.addAction(Intent.ACTION_SCREEN_OFF);    
		registerReceiver(receiver, myFilter);
		
		Log.d("TayoX", "onCreate -");
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Rendering and the native game are paused before the process may be killed.
			if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				Log.d("TayoX", "screen off");
				mGLView.onPause();
				tayoXUtil.pauseAction();
				if (!FOR_T_STORE) {
					android.os.Process.killProcess(android.os.Process.myPid());
				}
		    }
		} 
	};
	
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
    	// Only a successful return from the ad activity started with fullAdRequestCode (100)
    	// clears the flag and notifies native code. Any other result leaves showFullAd true.
    	if (resultCode == Activity.RESULT_OK && requestCode == tayoXUtil.fullAdRequestCode){
    		tayoXUtil.showFullAd = false;
    		tayoXUtil.fullAdClosed();
    	}
    	
    	super.onActivityResult(requestCode, resultCode, data);
    }
	
	protected void onPause() {
	    Log.d("TayoX", "onPause");
		super.onPause();
		FlurryAgent.onEndSession(this);
        mGLView.onPause();
        tayoXUtil.pauseAction();
        // showFullAd is set before the ad activity launches, so the pause caused by that launch
        // keeps the process alive.
        if (!FOR_T_STORE && !tayoXUtil.showFullAd) {
	        android.os.Process.killProcess(android.os.Process.myPid());
        }
	}

	protected void onResume() {
	    Log.d("TayoX", "onResume");
		super.onResume();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		mGLView.onResume();
		tayoXUtil.resumeAction();
	}
    
	@Override
	protected void onDestroy() {
		// The ad view is destroyed only on a real finish, not on a teardown for a configuration
		// change.
		if (isFinishing()) {
			adView = findViewById(R.id.ad);
			if (adView != null){
				adView.destroy();
			}
		}
		super.onDestroy();		
	}
	
	private AdView adView;

	static {
		// The libraries load once, when the class is initialised and before onCreate, so
		// TayoXUtil's native methods can bind on first call.
		System.loadLibrary("cocos2d");
		System.loadLibrary("cocosdenshion");
		System.loadLibrary("game_logic");
		System.loadLibrary("game");
	}
	
	/**
	 * These static entry points forward to the helper created in onCreate, so they depend on
	 * onCreate having run first.
	 */
	public static void setLanguage(String lang){
		tayoXUtil.setLanguage(lang);
	}
	
	public static void playMovie(int movieType){
		tayoXUtil.playMovie(movieType);
	}
	
	public static String localizedString(String sKey){
		return tayoXUtil.localizedString(sKey);
	}
	
	public static void openHomePage(){
		tayoXUtil.openHomePage();
	}
		
	public static void openMailLink(){
		tayoXUtil.openMailLink();
	}
	
    public static void showAd(boolean top) {
		tayoXUtil.showAd(top);
	}
	
    public static void hideAd() {
		tayoXUtil.hideAd();
	}
 
    public static void showFullAd(){
    	tayoXUtil.showFullAd();
    }
    
    public static void finishGame() {
    	tayoXUtil.finishGame();
    }
}
