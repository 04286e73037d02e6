/*
 * Replays a script of calls against one launched TayoShuttle and prints the state after each.
 * play() builds the activity once, reads the file named by the calls property, and sends each
 * non-comment line through play(String[]). That method maps the first word to a static bridge
 * method, a lifecycle step, or a listener the activity set on its video view. Every result, thrown
 * exceptions included, goes to print(). print() first drains the main looper and the GL thread
 * through idle(), then reports views, the started intent, locales, the full-ad flag, process kill
 * and new log entries under TAGS.
 */
package net.tormera.tayoshuttle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The start: does the host's part. Robolectric launches the real TayoShuttle, then each line of
 * the calls file is played as the native game's bridge call or as Android's event, and what it
 * did is printed. Run as: mvn test -Dtest=Play -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

	/**
	 * Only entries with one of these tags are echoed by print(); other entries still advance
	 * logsPrinted, so they are never shown later.
	 */
	private static final List<String> TAGS = Arrays.asList("TayoX", "native", "Cocos2dxActivity", "FlurryAgent", "AdView");

	private ActivityController<TayoShuttle> controller;
	/**
	 * Size of ShadowLog's list at the last print, so each print shows only entries added since; it
	 * starts at 0, so the first print includes the launch logs.
	 */
	private int logsPrinted;

	@Test
	public void play() throws Exception {
		// setup() takes the activity through create, start and resume, so the first print already
		// shows the running game.
		controller = Robolectric.buildActivity(TayoShuttle.class).setup();
		print("start", "TayoShuttle launched");
		// If the calls property is unset, getProperty gives null and Paths.get throws before any
		// line is played.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			Object result;
			try {
				// Trimming first keeps leading spaces from making an empty first word: "  showAd
				// true" splits into showAd and true.
				result = play(line.trim().split("\\s+"));
			} catch (Exception e) {
				// A failing line, such as showAd with no argument or a non-numeric movie type, is
				// printed as its exception and the script goes on.
				result = e;
			}
			print(line, result);
		}
	}

	private Object play(String[] words) throws Exception {
		// The video shadow exposes the listeners the activity registered, which the prepared,
		// completed and videoError lines call directly with a null player.
		TayoShuttle activity = controller.get();
		CustomVideoView view = activity.findViewById(R.id.video);
		ShadowVideoView video = shadowOf(view);
		switch (words[0]) {
		case "setLanguage": TayoShuttle.setLanguage(words[1]); return "done";
		case "playMovie": TayoShuttle.playMovie(Integer.parseInt(words[1])); return "done";
		case "localizedString": return TayoShuttle.localizedString(words[1]);
		case "openHomePage": TayoShuttle.openHomePage(); return "done";
		case "openMailLink": TayoShuttle.openMailLink(); return "done";
		// parseBoolean gives true only for "true" in any letter case, so any other word acts as
		// false.
		case "showAd": TayoShuttle.showAd(Boolean.parseBoolean(words[1])); return "done";
		case "hideAd": TayoShuttle.hideAd(); return "done";
		case "showFullAd": TayoShuttle.showFullAd(); return "done";
		case "finishGame": TayoShuttle.finishGame(); return "done";
		case "pause": controller.pause(); return "done";
		case "resume": controller.resume(); return "done";
		case "screenOff": activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF)); return "done";
		case "prepared": video.getOnPreparedListener().onPrepared(null); return "done";
		case "completed":
			view.pause(); // the clip has ended
			video.getOnCompletionListener().onCompletion(null);
			return "done";
		case "videoError": return video.getOnErrorListener().onError(null, 1, 0);
		case "skip": return activity.findViewById(R.id.SkipButton).performClick();
		case "result":
			// Only the exact word OK gives RESULT_OK; anything else is sent as RESULT_CANCELED,
			// always with null data.
			activity.onActivityResult(Integer.parseInt(words[1]), words[2].equals("OK") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
			return "done";
		case "destroy": controller.destroy(); return "done";
		default: return "unknown call";
		}
	}

	/** Runs what the main looper holds, past the 200 ms ad slides, then what the GL thread holds. */
	static void idle(TayoShuttle activity) throws InterruptedException {
		// Advancing the main looper 300 ms runs posted work and lets the 200 ms ad slides end;
		// this runs first because main-thread work may queue GL events.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// The GL view runs queued events one at a time in order, so once this countdown runs,
		// everything queued before it has run; the 5 s wait fails the test if it never does.
		CountDownLatch glDone = new CountDownLatch(1);
		((Cocos2dxGLSurfaceView) activity.findViewById(R.id.game_gl_surfaceview)).queueEvent(glDone::countDown);
		assertTrue(glDone.await(5, TimeUnit.SECONDS));
	}

	/** Lets the activity run what the line left, then prints the state. */
	private void print(String line, Object result) throws Exception {
		TayoShuttle activity = controller.get();
		idle(activity);
		CustomVideoView video = activity.findViewById(R.id.video);
		View ad = activity.findViewById(R.id.ad);
		System.out.println("> " + line + "\n  result: " + result);
		System.out.println("  visible: game " + visible(activity, R.id.game_gl_surfaceview) + ", video " + visible(activity, R.id.video)
				+ ", skip button " + visible(activity, R.id.SkipButton) + ", ad " + visible(activity, R.id.ad)
				+ "; ad gravity " + gravity(((FrameLayout.LayoutParams) ad.getLayoutParams()).gravity));
		String path = shadowOf(video).getVideoPath();
		System.out.println("  video: " + (path == null ? "none" : path + " (" + activity.getResources().getResourceEntryName(
				Integer.parseInt(Uri.parse(path).getLastPathSegment())) + ")") + ", playing " + video.isPlaying());
		Intent intent = shadowOf(activity).peekNextStartedActivity();
		// Peeking leaves the queues unchanged; the request code is shown only when the for-result
		// entry holds the very same Intent object.
		ShadowActivity.IntentForResult forResult = shadowOf(activity).peekNextStartedActivityForResult();
		System.out.println("  last intent: " + (intent == null ? "none" : intent.getAction() + " " + intent.getComponent()
				+ " data " + intent.getData() + " extras " + extras(intent.getExtras()) + " type " + intent.getType()
				+ (forResult != null && forResult.intent == intent ? " request code " + forResult.requestCode : "")));
		// tayoXUtil is a private static field, so it is read by reflection with a null receiver.
		Field util = TayoShuttle.class.getDeclaredField("tayoXUtil");
		util.setAccessible(true);
		System.out.println("  finishing " + activity.isFinishing() + "; locale " + Locale.getDefault() + ", resources "
				+ activity.getResources().getConfiguration().getLocales().get(0) + "; TayoXUtil.showFullAd "
				+ ((TayoXUtil) util.get(null)).showFullAd + "; process killed " + ShadowProcess.wasKilled(Process.myPid()));
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (ShadowLog.LogItem item : logs.subList(logsPrinted, logs.size())) {
			if (TAGS.contains(item.tag)) {
				System.out.println("  log " + item.tag + ": " + item.msg);
			}
		}
		logsPrinted = logs.size();
	}

	static boolean visible(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String gravity(int gravity) {
		// Only an exact TOP or BOTTOM is named; a combined value such as TOP | CENTER_HORIZONTAL
		// prints unset.
		return gravity == Gravity.TOP ? "top" : gravity == Gravity.BOTTOM ? "bottom" : "unset";
	}

	private static String extras(Bundle extras) {
		if (extras == null) {
			return "none";
		}
		StringBuilder text = new StringBuilder();
		for (String key : extras.keySet()) {
			Object value = extras.get(key);
			// Arrays are expanded because their own toString gives only type and hash; the String
			// array under EXTRA_EMAIL prints as its addresses in brackets.
			text.append(key).append('=').append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value).append(' ');
		}
		return text.toString().trim();
	}
}
