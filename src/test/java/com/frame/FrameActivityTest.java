/*
 * Drives FrameActivity under Robolectric and checks its effects through what they leave behind:
 * lines logged under the "Game" and "MobclickAgent" tags, the windows held by the shadow window
 * manager, the latest alert dialog and the next started intent. Each test builds a fresh activity
 * with setup(), which runs create, start and resume, so the game log already holds the InitGame
 * line and the resume message before any assertion runs. The helpers only read these records. The
 * exception is click, which also idles the main looper so that a dialog button's handler has run
 * before the test checks banner visibility or started intents.
 */
package com.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.adwhirl.AdWhirlLayout;
import com.teltevo.caketower.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FrameActivityTest {

	/** The messages logged under a tag. */
	private static List<String> logged(String tag) {
		// Keeps only the message text, in logging order, so tests can compare whole sequences with
		// List.of or pick an entry by index.
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	/** What the Game stand-in logged: each call that the native game received. */
	static List<String> gameLog() {
		return logged("Game");
	}

	/**
	 * Throws IndexOutOfBoundsException on an empty log; tests call it only after setup, which has
	 * already logged InitGame.
	 */
	static String lastCall() {
		List<String> calls = gameLog();
		return calls.get(calls.size() - 1);
	}

	private static List<View> windows(FrameActivity activity) {
		// Uses the application's window manager, not the activity's, because the banner is added
		// there as its own window and is not found under the content view.
		WindowManager wm = (WindowManager) activity.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}

	/** The ad banner window, or null once it is removed. */
	private static View banner(FrameActivity activity) {
		// The banner is found by the R.id.AdView view it contains, not by its position in the
		// window list.
		for (View view : windows(activity))
			if (view.findViewById(R.id.AdView) != null)
				return view;
		// Null lets tests tell a removed banner apart from a hidden one, which stays in the list
		// as INVISIBLE.
		return null;
	}

	private static void click(int button) {
		// Idling afterwards runs whatever the button's handler posted, so the effects are settled
		// when the test asserts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static CharSequence dialogTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle();
	}

	private static Intent nextStarted(FrameActivity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void launchBuildsGameViewInitsGameAndAddsBanner() {
		// setup() runs create, start and resume and makes the window visible, so every launch
		// effect is in place.
		FrameActivity activity = Robolectric.buildActivity(FrameActivity.class).setup().get();

		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		int flags = activity.getWindow().getAttributes().flags;
		// Only these two bits are compared, so other flags that the platform sets cannot fail the
		// check.
		assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				flags & (WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
		assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());

		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The game view is the first child of the first child of the content view, which means the
		// activity wraps it in one container.
		assertSame(GameMG.mGameView, ((ViewGroup) content.getChildAt(0)).getChildAt(0));
		// The off-screen bitmap matches the display in pixels and uses RGB_565, at two bytes per
		// pixel.
		Bitmap bitmap = GameMG.mGameView.GetSurfaceBitmap();
		assertEquals(width, bitmap.getWidth());
		assertEquals(height, bitmap.getHeight());
		assertEquals(Bitmap.Config.RGB_565, bitmap.getConfig());
		// The first game call carries the SDK level and the same size, in the form "InitGame sdk
		// <level> size <width>x<height>".
		assertEquals("InitGame sdk " + Build.VERSION.SDK_INT + " size " + width + "x" + height,
				gameLog().get(0));
		// The four analytics calls are checked in full and in this exact order.
		assertEquals(List.of("onError", "updateOnlineConfig", "update", "onResume"), logged("MobclickAgent"));

		View banner = banner(activity);
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) banner.getLayoutParams();
		// The banner floats in the top right as a system alert at 80% opacity, and its flags keep
		// it from taking focus or blocking touches outside it.
		assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, params.type);
		assertEquals(Gravity.TOP | Gravity.RIGHT, params.gravity);
		assertEquals(0.8f, params.alpha, 0f);
		assertEquals(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				params.flags);
		ViewGroup adView = banner.findViewById(R.id.AdView);
		AdWhirlLayout adWhirl = (AdWhirlLayout) adView.getChildAt(0);
		// With exactly 1000 px of height offered, AdWhirlLayout keeps the full 1000 unless
		// setMaxHeight capped it, so the result proves a 52 dp cap; at density 1.5 that is 78 px.
		adWhirl.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
		assertEquals((int) (52 * activity.getResources().getDisplayMetrics().density),
				adWhirl.getMeasuredHeight());
	}

	@Test
	public void touchPostsDownMoveUpWithWholePixelsAndNothingElse() {
		FrameActivity activity = Robolectric.buildActivity(FrameActivity.class).setup().get();
		// All three inputs sit at 120.7 and 48.2, and each posted line carries 120 and 48, so
		// fractions are cut off, not rounded.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		String[] posted = { "PostMessage 1 120 48", "PostMessage 3 120 48", "PostMessage 2 120 48" };
		for (int i = 0; i < actions.length; i++) {
			assertTrue(activity.onTouchEvent(MotionEvent.obtain(0, 0, actions[i], 120.7f, 48.2f, 0)));
			assertTrue(gameLog().contains(posted[i]));
		}

		// A cancel and a second pointer going down must post nothing, so the log size must not
		// change.
		int before = gameLog().size();
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10f, 10f, 0));
		activity.onTouchEvent(MotionEvent.obtain(0, 0,
				MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10f, 10f, 0));
		assertEquals(before, gameLog().size());
	}

	@Test
	public void lifecyclePostsResumePauseQuitAndManagesBanner() {
		ActivityController<FrameActivity> controller = Robolectric.buildActivity(FrameActivity.class).setup();
		FrameActivity activity = controller.get();
		// After setup the last game call is PostMessage 6 0 0 and the banner is visible.
		assertEquals("PostMessage 6 0 0", lastCall());
		assertEquals(View.VISIBLE, banner(activity).getVisibility());

		// Pause posts PostMessage 5 0 0 and hides the banner without removing it; the analytics
		// onPause comes fifth, after the four launch calls.
		controller.pause();
		assertEquals("PostMessage 5 0 0", lastCall());
		assertEquals(View.INVISIBLE, banner(activity).getVisibility());
		assertEquals("onPause", logged("MobclickAgent").get(4));
		// Stop adds exactly one game call, again PostMessage 5 0 0, so the game gets that message
		// twice in a row.
		int before = gameLog().size();
		controller.stop();
		assertEquals(before + 1, gameLog().size());
		assertEquals("PostMessage 5 0 0", lastCall());

		// Coming back through start and resume posts PostMessage 6 0 0 again and shows the banner
		// again.
		controller.start().resume();
		assertEquals("PostMessage 6 0 0", lastCall());
		assertEquals(View.VISIBLE, banner(activity).getVisibility());
		// Once finish() has been called, the next pause posts PostMessage 5 0 0 and then
		// PostMessage 7 0 0, and it removes the banner window instead of hiding it.
		activity.finish();
		before = gameLog().size();
		controller.pause();
		assertEquals(List.of("PostMessage 5 0 0", "PostMessage 7 0 0"),
				gameLog().subList(before, gameLog().size()));
		assertNull(banner(activity));

		controller.stop().destroy();
		// The shadow ActivityManager records the package passed to killBackgroundProcesses, so
		// after destroy it names this package.
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		assertEquals(activity.getPackageName(), shadowOf(am).getBackgroundPackage());
	}

	@Test
	public void backKeyOpensExitDialog() {
		ActivityController<FrameActivity> controller = Robolectric.buildActivity(FrameActivity.class).setup();
		FrameActivity activity = controller.get();
		// A key other than Back is not consumed and opens no dialog.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Back is consumed, hides the banner and opens the quit dialog.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(View.INVISIBLE, banner(activity).getVisibility());
		assertEquals("Message", dialogTitle());
		assertEquals("Are you sure Quit ?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The negative button dismisses the dialog and shows the banner again.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(View.VISIBLE, banner(activity).getVisibility());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The neutral button opens pub_url with ACTION_VIEW.
		click(DialogInterface.BUTTON_NEUTRAL);
		Intent more = nextStarted(activity);
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals(activity.getString(R.string.pub_url), more.getDataString());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The positive button finishes the activity, so the following pause ends with PostMessage
		// 7 0 0.
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		controller.pause();
		assertEquals("PostMessage 7 0 0", lastCall());
	}

	@Test
	public void optionsMenuItems() {
		FrameActivity activity = Robolectric.buildActivity(FrameActivity.class).setup().get();
		// A RoboMenu lets the test call onCreateOptionsMenu directly; item ids 0 to 3 match the
		// titles in this order.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		String[] titles = { "More", "Feedback", "Rate", "Exit" };
		assertEquals(titles.length, menu.size());
		for (int id = 0; id < titles.length; id++)
			assertEquals(titles[id], menu.findItem(id).getTitle());

		assertTrue(activity.onOptionsItemSelected(menu.findItem(0)));
		assertEquals(activity.getString(R.string.pub_url), nextStarted(activity).getDataString());

		// Feedback wraps a mailto SENDTO intent in a chooser; the subject has two spaces before
		// MODEL.
		activity.onOptionsItemSelected(menu.findItem(1));
		Intent chooser = nextStarted(activity);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + activity.getString(R.string.feedback_mail), mail.getDataString());
		assertEquals("Feedback - " + activity.getString(R.string.app_name) + "  MODEL: " + Build.MODEL
				+ ", VERSION.RELEASE: " + Build.VERSION.RELEASE + ", DEVICE: " + Build.DEVICE,
				mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// The positive Rate button hides the banner and opens app_url, while the negative one
		// shows the banner again.
		activity.onOptionsItemSelected(menu.findItem(2));
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate App", dialogTitle());
		assertEquals(R.drawable.icon, shadowOf(rate).getIconId());
		assertEquals(activity.getText(R.string.rate_dialog_text), shadowOf(rate).getMessage());
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.INVISIBLE, banner(activity).getVisibility());
		assertEquals(activity.getString(R.string.app_url), nextStarted(activity).getDataString());
		activity.onOptionsItemSelected(menu.findItem(2));
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(View.VISIBLE, banner(activity).getVisibility());

		// Exit opens the same "Message" dialog that Back opens, and an unknown id such as 9 is
		// still reported as handled.
		activity.onOptionsItemSelected(menu.findItem(3));
		assertEquals("Message", dialogTitle());
		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(9)));
	}

	private static void turn(ActivityController<FrameActivity> controller, int orientation) {
		// Copies the current configuration and changes only its orientation, so the change the
		// activity sees is the orientation alone.
		Configuration config = new Configuration(controller.get().getResources().getConfiguration());
		config.orientation = orientation;
		controller.configurationChange(config);
	}

	/** What the activity last asked of setVisible (Robolectric's host then leaves the decor as is). */
	private static boolean visible(ActivityController<FrameActivity> controller) {
		// Reads Activity's private mVisibleFromClient, which setVisible sets.
		return ReflectionHelpers.getField(controller.get(), "mVisibleFromClient");
	}

	@Test
	public void orientationHidesTheGameOutsideItsOwn() {
		ActivityController<FrameActivity> landscape = Robolectric.buildActivity(FrameActivity.class).setup();
		// A landscape game hides itself in portrait and shows itself again once turned back.
		turn(landscape, Configuration.ORIENTATION_PORTRAIT);
		assertFalse(visible(landscape));
		turn(landscape, Configuration.ORIENTATION_LANDSCAPE);
		assertTrue(visible(landscape));

		ActivityController<FrameActivity> portrait = Robolectric.buildActivity(FrameActivity.class);
		// The field is set before setup so that onCreate reads it; the requested orientation then
		// becomes portrait.
		portrait.get().is_Landscape_Game = false;
		portrait.setup();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, portrait.get().getRequestedOrientation());
		turn(portrait, Configuration.ORIENTATION_LANDSCAPE);
		assertFalse(visible(portrait));
		turn(portrait, Configuration.ORIENTATION_PORTRAIT);
		assertTrue(visible(portrait));
	}

	@Test
	public void bannerFollowsWindowFocus() {
		FrameActivity activity = Robolectric.buildActivity(FrameActivity.class).setup().get();
		// Losing window focus hides the banner, and regaining focus shows it.
		activity.onWindowFocusChanged(false);
		assertEquals(View.INVISIBLE, banner(activity).getVisibility());
		activity.onWindowFocusChanged(true);
		assertEquals(View.VISIBLE, banner(activity).getVisibility());
	}
}
