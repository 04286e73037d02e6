/*
 * Robolectric tests of TayoShuttle, each starting from an activity that launch() has set up and
 * idled. A test calls the static bridge methods or drives lifecycle and listener events. It then
 * runs Play.idle, so posted UI work, the 200 ms ad slides and GL-thread events finish before it
 * asserts. Results are read from view visibility and layout, the shadow's started intents,
 * ShadowProcess kills, and ShadowLog messages matched by tag and prefix through logged().
 */
package net.tormera.tayoshuttle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Process;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.ads.AdView;
import com.google.ads.FullAdActivity;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class TayoShuttleTest {

	private ActivityController<TayoShuttle> controller;
	private TayoShuttle activity;

	@Before
	public void launch() throws InterruptedException {
		// Idling after setup lets the work started during launch, on the main looper and the GL
		// thread, finish before any test checks it.
		controller = Robolectric.buildActivity(TayoShuttle.class).setup();
		activity = controller.get();
		Play.idle(activity);
	}

	/**
	 * Matches by prefix anywhere in the tag's entries since the last reset, so nativeMovieCallBack
	 * also matches "nativeMovieCallBack on GLThread"; order and count are not checked.
	 */
	private static boolean logged(String tag, String message) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.startsWith(message));
	}

	private boolean visible(int id) {
		return Play.visible(activity, id);
	}

	@Test
	public void startShowsTheGameWithTheBannerHiddenAndResumesTheNativeGame() {
		assertNotNull(activity.findViewById(R.id.mainLayout));
		assertTrue(logged("Cocos2dxActivity", "setPackageName : net.tormera.tayoshuttle"));
		assertTrue(logged("FlurryAgent", "onStartSession : YOUR_FLURRY_API_KEY"));
		assertTrue(visible(R.id.game_gl_surfaceview));
		assertFalse(visible(R.id.ad));
		assertTrue(logged("native", "nativeResumeAction"));
	}

	@Test
	public void pauseEndsTheSessionPausesTheNativeGameAndKillsTheProcess() {
		// With no full ad outstanding, pausing kills the process.
		controller.pause();
		assertTrue(logged("FlurryAgent", "onEndSession"));
		assertTrue(logged("native", "nativePauseAction"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void screenOffPausesTheNativeGameAndKillsTheProcess() throws InterruptedException {
		// The broadcast's effects are checked only after Play.idle has run delivery and the queued
		// GL work.
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Play.idle(activity);
		assertTrue(logged("native", "nativePauseAction"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void showAdLaysTheAdAtTheChosenEdgeAndShowsIt() throws InterruptedException {
		AdView ad = activity.findViewById(R.id.ad);
		// true lays the ad at TOP and false at BOTTOM; either call shows it.
		TayoShuttle.showAd(true);
		Play.idle(activity);
		assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) ad.getLayoutParams()).gravity);
		assertTrue(visible(R.id.ad));
		TayoShuttle.showAd(false);
		Play.idle(activity);
		assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) ad.getLayoutParams()).gravity);
		assertTrue(visible(R.id.ad));
	}

	@Test
	public void hideAdSlidesAShownAdOutThenHidesIt() throws InterruptedException {
		TayoShuttle.showAd(true);
		Play.idle(activity);
		// Right after hideAd, the ad is still visible with its 200 ms slide running; the 300 ms
		// idle ends the slide and the ad is then hidden.
		TayoShuttle.hideAd();
		assertTrue(visible(R.id.ad));
		assertEquals(200, activity.findViewById(R.id.ad).getAnimation().getDuration());
		Play.idle(activity);
		assertFalse(visible(R.id.ad));
	}

	@Test
	public void hideAdOnAHiddenAdChangesNothing() throws InterruptedException {
		// An ad that is already hidden gets no slide animation and stays hidden.
		TayoShuttle.hideAd();
		assertNull(activity.findViewById(R.id.ad).getAnimation());
		Play.idle(activity);
		assertFalse(visible(R.id.ad));
	}

	@Test
	public void fullAdStartsForResultKeepsTheGameOnPauseAndItsOkReturnCallsTheNativeCallback()
			throws InterruptedException {
		TayoShuttle.showFullAd();
		Play.idle(activity);
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(FullAdActivity.class.getName(), started.intent.getComponent().getClassName());
		// The full ad is started for result with request code 100.
		assertEquals(100, started.requestCode);
		// While that result is outstanding, pausing does not kill the process.
		controller.pause();
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		// An OK return for code 100 calls the native callback and restores the kill, as the
		// following resume and pause show.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		Play.idle(activity);
		assertTrue(logged("native", "nativeAdClosedCallBack"));
		controller.resume().pause();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void fullAdReturnsOtherThanOkForItsCodeChangeNothing() throws InterruptedException {
		TayoShuttle.showFullAd();
		Play.idle(activity);
		// CANCELED for code 100 and OK for code 101 are both ignored: no callback is made, and the
		// pending ad still keeps pause from killing the process.
		activity.onActivityResult(100, Activity.RESULT_CANCELED, null);
		activity.onActivityResult(101, Activity.RESULT_OK, null);
		Play.idle(activity);
		assertFalse(logged("native", "nativeAdClosedCallBack"));
		controller.pause();
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void playMovieShowsTheVideoAndStartsItOncePrepared() throws InterruptedException {
		TayoShuttle.playMovie(0);
		Play.idle(activity);
		CustomVideoView video = activity.findViewById(R.id.video);
		assertFalse(visible(R.id.game_gl_surfaceview));
		assertTrue(visible(R.id.video));
		assertTrue(visible(R.id.SkipButton));
		// The video does not play until the prepared listener runs.
		assertFalse(video.isPlaying());
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertTrue(video.isPlaying());
	}

	@Test
	public void movieTypesZeroAndOnePlayTheOpeningTwoAndThreeTheEnding() throws InterruptedException {
		// Types 0 and 1 map to the opening clip, 2 and 3 to the ending clip, each given as its raw
		// resource's android.resource URI.
		int[] clips = { R.raw.tayo2_opening, R.raw.tayo2_opening, R.raw.tayo2_ending, R.raw.tayo2_ending };
		for (int movieType = 0; movieType < clips.length; movieType++) {
			TayoShuttle.playMovie(movieType);
			Play.idle(activity);
			assertEquals("android.resource://net.tormera.tayoshuttle/" + clips[movieType],
					shadowOf((CustomVideoView) activity.findViewById(R.id.video)).getVideoPath());
		}
	}

	@Test
	public void completionAndSkipEachReturnToTheGameAndCallTheNativeCallbackOnTheGlThread()
			throws InterruptedException {
		for (boolean skip : new boolean[] { false, true }) {
			// Clearing the log on each pass keeps the skip pass from passing on the callback that
			// the completion pass logged.
			ShadowLog.reset();
			TayoShuttle.playMovie(2);
			Play.idle(activity);
			if (skip) {
				activity.findViewById(R.id.SkipButton).performClick();
			} else {
				shadowOf((CustomVideoView) activity.findViewById(R.id.video)).getOnCompletionListener().onCompletion(null);
			}
			Play.idle(activity);
			assertTrue(visible(R.id.game_gl_surfaceview));
			assertFalse(visible(R.id.video));
			assertFalse(visible(R.id.SkipButton));
			// The suffix shows that the callback ran on the GL view's event thread, not on the
			// main thread.
			assertTrue(logged("native", "nativeMovieCallBack on GLThread"));
		}
	}

	@Test
	public void videoErrorIsHandledAndLeavesTheVideoUp() throws InterruptedException {
		TayoShuttle.playMovie(1);
		Play.idle(activity);
		// The error counts as handled, yet the video and skip button stay shown and no movie
		// callback is sent.
		assertTrue(shadowOf((CustomVideoView) activity.findViewById(R.id.video)).getOnErrorListener().onError(null, 1, 0));
		Play.idle(activity);
		assertTrue(visible(R.id.video));
		assertTrue(visible(R.id.SkipButton));
		assertFalse(logged("native", "nativeMovieCallBack"));
	}

	@Test
	public void localizedStringGivesTheTextOfAKnownKeyAndThrowsForAnUnknownOne() {
		assertEquals(activity.getString(R.string.question_7), TayoShuttle.localizedString("question_7"));
		// An unknown key throws Resources.NotFoundException instead of returning a default.
		assertThrows(Resources.NotFoundException.class, () -> TayoShuttle.localizedString("no_such_key"));
	}

	@Test
	public void setLanguageSetsTheDefaultAndTheResourcesLocale() {
		// One call changes both the JVM default locale and the activity's resource configuration.
		TayoShuttle.setLanguage("ko");
		assertEquals("ko", Locale.getDefault().getLanguage());
		assertEquals("ko", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
	}

	@Test
	public void openHomePageViewsTheHomePageUrl() {
		TayoShuttle.openHomePage();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(activity.getString(R.string.home_page_url), intent.getDataString());
	}

	@Test
	public void openMailLinkSendsThePlainTextMail() {
		TayoShuttle.openMailLink();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertArrayEquals(new String[] { activity.getString(R.string.mail_address) },
				intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(activity.getString(R.string.mail_body), intent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("plain/text", intent.getType());
	}

	@Test
	public void finishGameFinishesAndOnlyAFinishingDestroyDestroysTheBanner() throws InterruptedException {
		// recreate destroys a non-finishing instance without destroying the banner; the field is
		// reassigned because the controller now holds the new instance.
		controller.recreate();
		activity = controller.get();
		assertFalse(logged("AdView", "destroy"));
		TayoShuttle.finishGame();
		Play.idle(activity);
		assertTrue(activity.isFinishing());
		// Only this destroy, after finishGame has set the activity finishing, logs the banner's
		// destroy.
		controller.destroy();
		assertTrue(logged("AdView", "destroy"));
	}
}
