/*
 * Bridges the native game and the Android UI. It swaps the GL surface for a full-screen video with
 * a skip button, slides a banner ad in and out, and launches a full-screen ad activity. It also
 * changes the app locale, looks up strings by name, and opens web and mail intents. Work that
 * touches views is posted to the UI thread. Native callbacks go back either through the GL
 * surface's event queue (movie end) or through the UI thread (ad closed). The banner's position is
 * kept between showAd and hideAd so both slide the same way. The showFullAd flag is shared with
 * the activity's pause and result handling.
 */
package net.tormera.tayoshuttle;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.ads.AdView;
import com.google.ads.FullAdActivity;

import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class TayoXUtil {
	
	private AdView adView; 	
	private Handler mHandler;
	private Context mContext;
	private boolean mAdShown;
	private boolean mTopAd;

	private static native void nativeMovieCallBack();
    private static native void nativePauseAction();
    private static native void nativeResumeAction();
    private static native void nativeAdClosedCallBack();
    
    /**
     * Set by showFullAd before the ad activity starts and cleared in TayoShuttle.onActivityResult.
     * While it is true, onPause does not kill the process.
     */
    public boolean showFullAd;
    
    /**
     * Passed to startActivityForResult and matched in TayoShuttle.onActivityResult.
     */
    public int fullAdRequestCode = 100;
    
    /**
     * Posts finish() to the UI thread so it can be called from any thread.
     */
    public void finishGame(){
    	   ((TayoShuttle)mContext).runOnUiThread(new Runnable() {
	
				@Override
				public void run() {
    	   			Log.d("TayoX", "finish");
     	   			((TayoShuttle)mContext).finish();
				}
           });
    }
    
    /**
     * Reverses playMovie's view swap. The native callback is then queued on the GL surface's
     * renderer thread rather than run on the UI thread.
     */
    private void gotoGame(){
    	Cocos2dxGLSurfaceView gl = ((TayoShuttle)mContext).findViewById(R.id.game_gl_surfaceview);
		gl.setVisibility(View.VISIBLE);
		
		CustomVideoView v  = ((TayoShuttle)mContext).findViewById(R.id.video);
		v.setVisibility(View.INVISIBLE);
		
		Button b = ((TayoShuttle)mContext).findViewById(R.id.SkipButton);
		b.setVisibility(View.INVISIBLE);
		
		gl.queueEvent(new Runnable() {
    		@Override
    		public void run() {
    			nativeMovieCallBack();
    		}
    	});
    }
    
	/**
	 * Changes both the process-wide default locale and the app resources' configuration, so later
	 * getString and localizedString calls resolve strings for that language, e.g. "en".
	 */
	public void setLanguage(String lang){
		Log.d("TayoX", "setLanguage : " + lang);
	    Locale locale = new Locale(lang);
	    Locale.setDefault(locale); 
	    Configuration config = new Configuration();
	    config.locale = locale;
	    mContext.getResources().updateConfiguration(config, mContext.getResources().getDisplayMetrics());
	}

	public String localizedString(String sKey){
		String sPackage = "net.tormera.tayoshuttle";
		// An unknown key gives id 0, for which getString throws Resources.NotFoundException.
		int theId = mContext.getResources().getIdentifier(sKey, "string", sPackage);
		return mContext.getString(theId);
	}
	
	
	public void openHomePage(){
		Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(mContext.getString(R.string.home_page_url)));
		mContext.startActivity(i);
	}
		
	public void openMailLink(){
		Intent email = new Intent(Intent.ACTION_SEND);
		String[] aEmailList = { mContext.getString(R.string.mail_address) };
		email.putExtra(Intent.EXTRA_EMAIL, aEmailList);
		email.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.mail_body));
		email.setType("plain/text");
		mContext.startActivity(email);
	}
	
	/**
	 * The whole swap runs on the UI thread. Both the skip button and normal completion return to
	 * the game through gotoGame.
	 */
	public void playMovie(final int movieType){
		((TayoShuttle)mContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {

				Cocos2dxGLSurfaceView gl = ((TayoShuttle)mContext).findViewById(R.id.game_gl_surfaceview);
				gl.setVisibility(View.INVISIBLE);
	
				final CustomVideoView v  = ((TayoShuttle)mContext).findViewById(R.id.video);
				v.setVisibility(View.VISIBLE);
				
				Button b = ((TayoShuttle)mContext).findViewById(R.id.SkipButton);
				b.setVisibility(View.VISIBLE);
				b.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						
						v.stopPlayback();
						gotoGame();
					}
				});
				
				v.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
					  
					public void onCompletion(MediaPlayer mp) {  
						
						gotoGame();
					}  				
				});   				

				v.setOnErrorListener(new MediaPlayer.OnErrorListener() {
		             public boolean onError(MediaPlayer player, int what, int extra) {
		               Log.d("TayoX", "VideoView error : " + what + "extra : " + extra);
		               // Returning true marks the error as handled, so the completion listener is
		               // not invoked. In that case only the skip button leads back to the game.
		               return true;
		             }
				 });  
				 
				v.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			        public void onPrepared(MediaPlayer mp) {
			       		Log.d("TayoX", "VideoView prepared");
			       		// Playback starts only once the media set by setVideoPath below has been
			       		// prepared.
			       		v.start();
			        }
			      });
 
				// Movie types 0 and 1 play the opening, 2 and 3 the ending
				int movieId = 0;
				switch (movieType) {
				case 0:
					movieId = R.raw.tayo2_opening;
					break;
				case 1:
					movieId = R.raw.tayo2_opening;
					break;
				case 2:
					movieId = R.raw.tayo2_ending;
					break;
				case 3:
					movieId = R.raw.tayo2_ending;
					break;
				}
				
				// Any movieType outside 0 to 3 leaves movieId at 0. The URI addresses the raw
				// resource by its numeric id within this package.
				v.setVideoPath("android.resource://net.tormera.tayoshuttle/" + movieId);
				v.requestFocus();
			}
		});
	}
	public TayoXUtil(Context context){
		mContext = context;
		// The activity's content view must already be set, or this lookup finds no ad view.
		adView = ((TayoShuttle)mContext).findViewById(R.id.ad);
		mHandler = new Handler();
	}
	
	/**
	 * The ad-closed callback runs on the UI thread, unlike the movie callback, which goes to the
	 * GL thread.
	 */
	public void fullAdClosed() {
		
	    Log.d("TayoX", "fullAdClosed");
       ((TayoShuttle)mContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {

				nativeAdClosedCallBack();
			}
	   });
	}
	
	public void showAd (boolean top) {
		Log.d("TayoX", "showAd");
	    // The position is stored before posting, so the runnable and a later hideAd slide in the
	    // same direction.
	    mTopAd = top;
	    mAdShown = true;
        ((TayoShuttle)mContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
			    int gravity;
			    if (mTopAd) {
			    	gravity = Gravity.TOP;
			    } else {
			    	gravity = Gravity.BOTTOM;
			    }
				adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT ,gravity));
			    
			    Animation animation;
			    if (mTopAd) {
			    	// A top banner starts one view height above its place and slides down over 200
			    	// ms; a bottom banner starts one height below and slides up.
			    	animation = new TranslateAnimation(0, 0, -adView.getHeight(), 0);
			    } else {
			    	animation = new TranslateAnimation(0, 0, adView.getHeight(), 0);
			    }
			    animation.setDuration(200);	
				adView.startAnimation(animation);
				adView.setVisibility(View.VISIBLE);
			}
		});
	}

	public void hideAd() {
		Log.d("TayoX", "hideAd");
		// Nothing happens when the banner is not visible, so repeated calls do not replay the
		// animation.
		if (adView.getVisibility() == View.VISIBLE) {
			mAdShown = false;
	        ((TayoShuttle)mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
				    
				    Animation animation;
				    if (mTopAd) {
				    	animation = new TranslateAnimation(0, 0, 0, -adView.getHeight());
				    } else {
				    	animation = new TranslateAnimation(0, 0, 0, adView.getHeight());
				    }
				    
				    animation.setAnimationListener(new Animation.AnimationListener() {

					    @Override
					    public void onAnimationRepeat(Animation animation) {
					    }

					    @Override
					    public void onAnimationStart(Animation animation) {
					    }
 
						@Override
					    public void onAnimationEnd(Animation animation) {    
					    	// The view is hidden only when the animation ends, so the slide-out
					    	// stays visible.
					    	adView.setVisibility(View.INVISIBLE);
					    }
				    });
				    animation.setDuration(200);	
					adView.startAnimation(animation);
				}
			});
		}
	}
	
	public void showFullAd () {
		Log.d("TayoX", "showFullAd");
		showFullAd = true;
		((TayoShuttle)mContext).runOnUiThread(new Runnable() {
			
			// The result returns to TayoShuttle.onActivityResult under fullAdRequestCode.
			@Override
			public void run() {
				((TayoShuttle)mContext).startActivityForResult(new Intent(mContext, FullAdActivity.class), fullAdRequestCode);
			}
		});
	}
	

	public void resumeAction() {
        // Every resume hides the banner, and it stays hidden until showAd is called again.
        hideAd();
        nativeResumeAction();
	}

	public void pauseAction() {
        // Called on screen-off and onPause, after the GL view itself has been paused.
        nativePauseAction();
	}
}
