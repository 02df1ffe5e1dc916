/*
 * Robolectric tests that drive each function window of MainActivity through Host and check the
 * exact text the phone sends the PC. Each test reaches a function screen through openFunction and
 * acts on its views with clicks or with MotionEvents built by touch and touchOn. It then drains
 * the Bluetooth stream with Host.fromPhone, which returns everything sent since the previous call,
 * so each assertion covers only the actions since the last drain. tearDown runs Host.shutdown so
 * activities and the service do not carry into the next test.
 */
package com.zalvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalvirex.function.ui.KeyboardWindow;
import com.zalvirex.function.ui.MainActivity;
import com.zalvirex.function.ui.MouseWindow;
import com.zalvirex.function.ui.PPtWindow;
import com.zalvirex.host.Host;
import com.zalvirex.remote.control.R;
import com.zalvirex.remote.tools.SetMsg;
import com.zalvirex.welcome.ui.MenuActivity;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class FunctionTest {

	@After
	public void tearDown() {
		Host.shutdown();
	}

	/** Connects to the PC, taps a home-screen function and returns the function screen. */
	static MainActivity openFunction(int homeButton) {
		Activity home = Pc.homeConnected();
		home.findViewById(homeButton).performClick();
		// Advances the main looper by 100 ms so that work posted by the click runs before
		// Host.open takes the next started activity.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		MainActivity main = Host.open();
		// Drains whatever opening the screen sent, so a test's first fromPhone sees only its own
		// actions.
		Host.fromPhone();
		return main;
	}

	static View window(Activity main) {
		// The function window is taken as the container's first child, which holds while only one
		// window is shown at a time.
		return ((ViewGroup) main.findViewById(R.id.winContainer)).getChildAt(0);
	}

	/** A touch with one pointer for each x, y pair; pointer actions act on the last pointer. */
	static void touch(View target, int action, float... xy) {
		// The last pointer has index xy.length / 2 - 1; four floats give two pointers and index 1.
		touchOn(target, xy.length / 2 - 1, action, xy);
	}

	/** The same, with pointer actions acting on the pointer at that index. */
	static void touchOn(View target, int index, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Only pointer actions carry an index, packed into the high bits: ACTION_POINTER_UP (6) at
		// index 1 becomes 6 | 1 << 8 = 262.
		if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
			action |= index << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		}
		long now = SystemClock.uptimeMillis();
		// The event goes straight to target, so coordinates are in target's own frame. Down and
		// event time are both now, with precision 1 by 1 and all other fields zero.
		target.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	static float centerX(View v) {
		return (v.getLeft() + v.getRight()) / 2f;
	}

	static float centerY(View v) {
		return (v.getTop() + v.getBottom()) / 2f;
	}

	/** The user lets go of a sensitivity bar at half its range. */
	static void slideToHalf(SeekBar bar) {
		// Calling setProgress from code does not raise onStopTrackingTouch, so that callback is
		// called by hand, as a lifting finger would raise it.
		bar.setProgress(bar.getMax() / 2);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void touchpadMovesClicksScrollsAndSavesSensitivity() {
		MainActivity main = openFunction(R.id.fun_mouse);
		View pad = window(main);
		View touch = pad.findViewById(R.id.mousetouch);
		float x = centerX(touch), y = centerY(touch);

		touch(pad, MotionEvent.ACTION_DOWN, x, y);
		assertEquals("POSDN:", Host.fromPhone());
		touch(pad, MotionEvent.ACTION_MOVE, x + 20, y);
		// The 20 px move right is expected as 20.0 across and 0.0 down from the press point.
		assertEquals("POSMO:20.0:0.0:", Host.fromPhone());
		touch(pad, MotionEvent.ACTION_UP, x + 20, y);
		// POSUP: goes out on the lift. After the 100 ms idle, this short press also yields
		// DN:1UP:1, the same codes the left button sends.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals("POSUP:DN:1UP:1", Host.fromPhone());

		View left = pad.findViewById(R.id.mouseleft), right = pad.findViewById(R.id.mouseright);
		touch(pad, MotionEvent.ACTION_DOWN, centerX(left), centerY(left));
		touch(pad, MotionEvent.ACTION_UP, centerX(left), centerY(left));
		touch(pad, MotionEvent.ACTION_DOWN, centerX(right), centerY(right));
		touch(pad, MotionEvent.ACTION_UP, centerX(right), centerY(right));
		assertEquals("DN:1UP:1DN:2UP:2", Host.fromPhone());

		View roll = pad.findViewById(R.id.mouse_roll_t);
		float h = roll.getHeight(), w = roll.getWidth() / 2f;
		// Each move is measured against the previous one. The first move, at the same height,
		// sends nothing. Going up from 0.5 to 0.4 of the height sends MOUSEROLLUP:, and going down
		// to 0.6 sends MOUSEROLLDN:.
		touch(roll, MotionEvent.ACTION_DOWN, w, h * 0.5f);
		touch(roll, MotionEvent.ACTION_MOVE, w, h * 0.5f);
		touch(roll, MotionEvent.ACTION_MOVE, w, h * 0.4f);
		touch(roll, MotionEvent.ACTION_MOVE, w, h * 0.6f);
		touch(roll, MotionEvent.ACTION_UP, w, h * 0.6f);
		assertEquals("MOUSEROLLUP:MOUSEROLLDN:", Host.fromPhone());
		// The strip draws on a canvas of its own, as a hardware-drawn view does.
		roll.draw(new Canvas(Bitmap.createBitmap(roll.getWidth(), roll.getHeight(), Bitmap.Config.ARGB_8888)));

		slideToHalf((SeekBar) pad.findViewById(R.id.mouseSensor));
		assertEquals("MOUSESONSOR:50.0:", Host.fromPhone());
		// The value is read back from MainActivity's own preferences under MouseSensor; the 0
		// default makes a missing save fail the check.
		assertEquals(50f, main.getPreferences(0).getFloat("MouseSensor", 0), 0);
	}

	@Test
	public void touchpadTwoFingerGestures() throws Exception {
		MainActivity main = openFunction(R.id.fun_mouse);
		View pad = window(main);
		View touch = pad.findViewById(R.id.mousetouch);
		float x = centerX(touch), y = centerY(touch);

		// A second finger that touches and lifts with no movement is expected to give the
		// right-button codes DN:2UP:2 once the looper runs.
		touch(pad, MotionEvent.ACTION_DOWN, x, y);
		touch(pad, MotionEvent.ACTION_POINTER_DOWN, x, y, x + 30, y);
		touch(pad, MotionEvent.ACTION_POINTER_UP, x, y, x + 30, y);
		touch(pad, MotionEvent.ACTION_UP, x, y);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals("POSDN:DN:2UP:2", Host.fromPhone());

		// The fingers start 40 px apart and spread to 100 px on the first move, which is expected
		// to send ZOOMOUT: at once.
		touch(pad, MotionEvent.ACTION_DOWN, x - 20, y);
		touch(pad, MotionEvent.ACTION_POINTER_DOWN, x - 20, y, x + 20, y);
		touch(pad, MotionEvent.ACTION_MOVE, x - 50, y, x + 50, y);
		assertEquals("POSDN:ZOOMOUT:", Host.fromPhone());
		Thread.sleep(250);
		touch(pad, MotionEvent.ACTION_POINTER_UP, x - 50, y, x + 50, y);
		touch(pad, MotionEvent.ACTION_UP, x - 50, y);

		// The fingers start 80 px apart on a vertical line. They move to offsets (+28,-28) and
		// (-28,+28), so the line between them turns from 90 to 135 degrees. The gap stays near 80
		// px (hypot(56, 56) ≈ 79.2), and only ROTATEOUT: is expected.
		touch(pad, MotionEvent.ACTION_DOWN, x, y - 40);
		touch(pad, MotionEvent.ACTION_POINTER_DOWN, x, y - 40, x, y + 40);
		touch(pad, MotionEvent.ACTION_MOVE, x + 28, y - 28, x - 28, y + 28);
		assertEquals("POSDN:ROTATEOUT:", Host.fromPhone());
		touch(pad, MotionEvent.ACTION_POINTER_UP, x + 28, y - 28, x - 28, y + 28);
		touch(pad, MotionEvent.ACTION_UP, x + 28, y - 28);
		Thread.sleep(250);

		// Level fingers, the first on the left, turned 4 degrees across 180: too little to turn.
		touch(pad, MotionEvent.ACTION_DOWN, x - 40, y);
		touch(pad, MotionEvent.ACTION_POINTER_DOWN, x - 40, y, x + 40, y);
		// The vector between the fingers goes from (80, 0) to (80, 6), a turn of atan(6/80) ≈ 4.3
		// degrees with almost no change in length, so only POSDN: is expected.
		touch(pad, MotionEvent.ACTION_MOVE, x - 40, y - 3, x + 40, y + 3);
		assertEquals("POSDN:", Host.fromPhone());
		touch(pad, MotionEvent.ACTION_POINTER_UP, x - 40, y - 3, x + 40, y + 3);
		touch(pad, MotionEvent.ACTION_UP, x - 40, y - 3);
		// The drain throws away whatever the lift sends after the idle, so the next check starts
		// empty.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Host.fromPhone();

		// The finger on the left button lifts before the one on the pad: the button is let go.
		View left = pad.findViewById(R.id.mouseleft);
		touch(pad, MotionEvent.ACTION_DOWN, centerX(left), centerY(left));
		touch(pad, MotionEvent.ACTION_POINTER_DOWN, centerX(left), centerY(left), x, y);
		// Index 0 lifts the first pointer, the one on the button, while the pad finger stays down.
		// The output must then be exactly DN:1UP:1.
		touchOn(pad, 0, MotionEvent.ACTION_POINTER_UP, centerX(left), centerY(left), x, y);
		assertEquals("DN:1UP:1", Host.fromPhone());
	}

	@Test
	public void menuSwitchesTheFunctionAndRotationKeepsIt() {
		MainActivity main = openFunction(R.id.fun_ppt);
		assertTrue(window(main) instanceof PPtWindow);
		main.findViewById(R.id.menu_button).performClick();
		// The menu is started for result, so its intent is only peeked here; Host.deliverResult
		// later takes it from the same list.
		MenuActivity menu = Host.open(shadowOf(main).peekNextStartedActivityForResult().intent);
		menu.findViewById(R.id.button_key).performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(menu.isFinishing());
		Host.deliverResult(menu, main);
		assertTrue(window(main) instanceof KeyboardWindow);
		assertEquals("LOAD PROFILE Numpad", Host.fromPhone());

		// Rotating recreates the activity from saved state. The keyboard window must come back and
		// send its profile again, with menuLayout hidden in landscape.
		main = Host.rotate(main, "land");
		assertTrue(window(main) instanceof KeyboardWindow);
		assertEquals("LOAD PROFILE Numpad", Host.fromPhone());
		assertEquals(View.GONE, main.findViewById(R.id.menuLayout).getVisibility());

		main = Host.rotate(main, "port");
		// The PC quits; the user confirms, then picks another function with the link down.
		Host.toPhone("QuitServer");
		// Host.waitFor keeps pumping the main looper, for up to 10 s, until
		// SetMsg.successConection turns false.
		Host.waitFor(() -> !SetMsg.successConection);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		main.findViewById(R.id.menu_button).performClick();
		menu = Host.open(shadowOf(main).peekNextStartedActivityForResult().intent);
		menu.findViewById(R.id.button_mouse).performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Host.deliverResult(menu, main);
		assertTrue(window(main) instanceof MouseWindow);

		main.findViewById(R.id.menu_button).performClick();
		menu = Host.open(shadowOf(main).peekNextStartedActivityForResult().intent);
		// menu_button_home makes the function screen finish once the menu's result is delivered.
		menu.findViewById(R.id.menu_button_home).performClick();
		Host.deliverResult(menu, main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void keyboardSendsTextAndKeys() {
		View keys = window(openFunction(R.id.fun_keyboard));
		EditText box = (EditText) keys.findViewById(R.id.key_edittext);
		// With the box empty, enter and delete go to the PC as keys 13 and 8.
		keys.findViewById(R.id.key_enter).performClick();
		keys.findViewById(R.id.key_delete).performClick();
		assertEquals("DN:13UP:13DN:8UP:8", Host.fromPhone());

		// Once the box holds text, the same buttons edit the box locally and send nothing, as the
		// empty drain shows.
		box.setText("hi");
		keys.findViewById(R.id.key_enter).performClick();
		assertEquals("hi\n", box.getText().toString());
		keys.findViewById(R.id.key_delete).performClick();
		assertEquals("hi", box.getText().toString());
		assertEquals("", Host.fromPhone());
		// Upload sends the box's text after a LANGUAGE: prefix and then clears the box.
		keys.findViewById(R.id.key_upload).performClick();
		assertEquals("LANGUAGE:hi", Host.fromPhone());
		assertEquals("", box.getText().toString());
	}

	@Test
	public void laserPenDragsAndAimsWithTheMotionSensor() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before the function opens, so it exists when the screen is
		// created and getDefaultSensor can return it below.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		MainActivity main = openFunction(R.id.fun_laserpen);
		View laser = window(main);
		View icon = laser.findViewById(R.id.laserIcon);
		float x = centerX(icon), y = centerY(icon);
		// Dragging the laser icon is expected to frame the usual pointer messages between JGOPEN
		// and JGCLOSE.
		touch(laser, MotionEvent.ACTION_DOWN, x, y);
		touch(laser, MotionEvent.ACTION_MOVE, x + 20, y);
		touch(laser, MotionEvent.ACTION_UP, x + 20, y);
		assertEquals("JGOPENPOSDN:POSMO:20.0:0.0:JGCLOSEPOSUP:", Host.fromPhone());

		View pen = laser.findViewById(R.id.laserNormal);
		touch(pen, MotionEvent.ACTION_DOWN, 10, 10);
		assertEquals(View.VISIBLE, laser.findViewById(R.id.laserAnim).getVisibility());
		// While the pen is held, one reading of (1, 2, 0) is expected as POSGSMO:-1.0:-2.0:, with
		// x and y negated. The lift repeats those values in POSGSUP.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {1, 2, 0}).build());
		touch(pen, MotionEvent.ACTION_UP, 10, 10);
		assertEquals("JGOPENPOSGSDN:0.0:0.0:POSGSMO:-1.0:-2.0:JGCLOSEPOSGSUP:-1.0:-2.0:", Host.fromPhone());

		// This bar saves under LaserSensor but sends the same MOUSESONSOR message as the touchpad
		// bar.
		slideToHalf((SeekBar) laser.findViewById(R.id.laserSensor));
		assertEquals("MOUSESONSOR:50.0:", Host.fromPhone());
		assertEquals(50f, main.getPreferences(0).getFloat("LaserSensor", 0), 0);
	}

	@Test
	public void powerPointButtonsSwipesLaserAndPages() throws Exception {
		MainActivity main = openFunction(R.id.fun_ppt);
		View ppt = window(main);
		for (int id : new int[] {R.id.pptPlay, R.id.pptPrevious, R.id.pptNext, R.id.pptExit}) {
			ppt.findViewById(id).performClick();
		}
		assertEquals("DN:116UP:116DN:33UP:33DN:34UP:34DN:27UP:27", Host.fromPhone());

		View area = ppt.findViewById(R.id.touchMove);
		float x = centerX(area), y = centerY(area);
		// A 50 px swipe left sends key 33, the same code as pptPrevious, and a swipe right sends
		// 34, as pptNext does.
		for (float to : new float[] {x - 50, x + 50}) {
			touch(ppt, MotionEvent.ACTION_DOWN, x, y);
			touch(ppt, MotionEvent.ACTION_MOVE, to, y);
			touch(ppt, MotionEvent.ACTION_UP, to, y);
		}
		assertEquals("DN:33UP:33DN:34UP:34", Host.fromPhone());
		// A swipe that goes left and then right yields only 33, the key of its first move. A tap
		// with no move sends nothing.
		touch(ppt, MotionEvent.ACTION_DOWN, x, y);
		touch(ppt, MotionEvent.ACTION_MOVE, x - 50, y);
		touch(ppt, MotionEvent.ACTION_MOVE, x + 50, y);
		touch(ppt, MotionEvent.ACTION_UP, x + 50, y);
		touch(ppt, MotionEvent.ACTION_DOWN, x, y);
		touch(ppt, MotionEvent.ACTION_UP, x, y);
		assertEquals("DN:33UP:33", Host.fromPhone());

		// Between the two pptLaser clicks, the drag's pointer messages sit inside JGOPEN and
		// JGCLOSE. No key from pptPlay appears there.
		ppt.findViewById(R.id.pptLaser).performClick();
		touch(ppt, MotionEvent.ACTION_DOWN, x, y);
		touch(ppt, MotionEvent.ACTION_MOVE, x + 20, y);
		touch(ppt, MotionEvent.ACTION_UP, x + 20, y);
		ppt.findViewById(R.id.pptPlay).performClick();
		ppt.findViewById(R.id.pptLaser).performClick();
		assertEquals("JGOPENPOSDN:POSMO:20.0:0.0:POSUP:JGCLOSE", Host.fromPhone());

		ppt.findViewById(R.id.pptPages).performClick();
		assertEquals("GETPAGE:0", Host.fromPhone());
		// The reply length is split across reads: its first two bytes go out, then 200 ms later
		// the last two and the body. The body PAGETITLE:Intro\nPlan is 20 UTF-8 bytes, which fits
		// in the low byte.
		Host.toPhone("CONECTDATA:");
		byte[] titles = "PAGETITLE:Intro\nPlan".getBytes(StandardCharsets.UTF_8);
		OutputStream pc = shadowOf(Host.pcSocket()).getInputStreamFeeder();
		pc.write(new byte[] {(byte) titles.length, 0});
		pc.flush();
		Thread.sleep(200);
		pc.write(new byte[] {0, 0});
		pc.write(titles);
		pc.flush();
		// The page list view appears only after the reply is handled, so the looper is pumped
		// until it can be found.
		Host.waitFor(() -> ppt.findViewById(R.id.pptlist) != null);
		ListView pages = (ListView) ppt.findViewById(R.id.pptlist);
		shadowOf(pages).populateItems();
		// The two titles come from splitting on the newline, and each row is shown with five
		// leading spaces.
		assertEquals(2, pages.getCount());
		assertEquals("     Plan", ((TextView) pages.getChildAt(1)).getText().toString());
		// Picking row 1 sends its index, and afterwards pptPlay is found in the window again.
		pages.performItemClick(pages.getChildAt(1), 1, 1);
		assertEquals("SELECTPAGE:1", Host.fromPhone());
		assertTrue(ppt.findViewById(R.id.pptPlay) != null);
	}

	@Test
	public void mediaPlayersLoadTheirProfilesAndSendKeys() {
		MainActivity main = openFunction(R.id.fun_player);
		View media = window(main);
		// Each entry holds the player's tab button, the profile name sent after LOAD PROFILE, its
		// listing button, and pairs of key view and expected code.
		Object[][] players = {
			{R.id.play_mediaplayer, "mediaplayer", R.id.mediaplayer_play_listing, new int[][] {
				{R.id.mediaplayer_play_randomplay, 203}, {R.id.mediaplayer_play_refresh, 202},
				{R.id.mediaplayer_play_fullscreen, 204}, {R.id.mediaplayer_play_speedback, 201},
				{R.id.mediaplayer_play_stop, 178}, {R.id.mediaplayer_play_speed, 200},
				{R.id.mediaplayer_play_nextbefore, 177}, {R.id.mediaplayer_play_pause, 179},
				{R.id.mediaplayer_play_next, 176}, {R.id.mediaplayer_play_soundoff, 173}}},
			{R.id.play_itunes, "itunes", R.id.itunes_play_listing, new int[][] {
				{R.id.itunes_play_fullscreen, 204}, {R.id.itunes_play_fullscreen, 205},
				{R.id.itunes_play_speedback, 201}, {R.id.itunes_play_stop, 178}, {R.id.itunes_play_speed, 200},
				{R.id.itunes_play_nextbefore, 177}, {R.id.itunes_play_pause, 179},
				{R.id.itunes_play_next, 176}, {R.id.itunes_play_soundoff, 173}}},
			{R.id.play_powerdvd, "powerdvd", R.id.powerdvd_play_listing, new int[][] {
				{R.id.powerdvd_play_randomplay, 203}, {R.id.powerdvd_play_repeat, 202},
				{R.id.powerdvd_play_speedback, 201}, {R.id.powerdvd_play_stop, 178},
				{R.id.powerdvd_play_speed, 200}, {R.id.powerdvd_play_nextbefore, 177},
				{R.id.powerdvd_play_pause, 179}, {R.id.powerdvd_play_next, 176},
				{R.id.powerdvd_play_soundoff, 173}}},
			{R.id.play_clearfi, "clearfi", R.id.clearfi_play_listing, new int[][] {
				{R.id.clearfi_play_stop, 178}, {R.id.clearfi_play_nextbefore, 177},
				{R.id.clearfi_play_pause, 179}, {R.id.clearfi_play_next, 176},
				{R.id.clearfi_play_soundoff, 173}}}};
		for (Object[] player : players) {
			// Picking a player must send its LOAD PROFILE line before any of its keys.
			media.findViewById((Integer) player[0]).performClick();
			StringBuilder expected = new StringBuilder("LOAD PROFILE " + player[1]);
			for (int[] key : (int[][]) player[3]) {
				media.findViewById(key[0]).performClick();
				expected.append("DN:").append(key[1]).append("UP:").append(key[1]);
			}
			assertEquals(expected.toString(), Host.fromPhone());
			// The listing button is clicked for every player except clearfi before the next player
			// is picked.
			if (!"clearfi".equals(player[1])) {
				media.findViewById((Integer) player[2]).performClick();
			}
		}

		// The points run round a circle at 0.8 of the dial's radius, from 5 to 45 degrees and back
		// in 10-degree steps. The first point lies at about (1.797r, 1.070r). The whole sweep is
		// expected to yield exactly one key 15 and then one key 16.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		View dial = media.findViewById(R.id.rotate);
		float r = dial.getWidth() / 2f;
		int[] angles = {5, 15, 25, 35, 45, 35, 25, 15, 5};
		for (int i = 0; i < angles.length; i++) {
			double a = Math.toRadians(angles[i]);
			touch(dial, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
					(float) (r + 0.8 * r * Math.cos(a)), (float) (r + 0.8 * r * Math.sin(a)));
		}
		assertEquals("DN:15UP:15DN:16UP:16", Host.fromPhone());
	}

	@Test
	public void windows8ButtonsSendTheirKeys() {
		View win8 = window(openFunction(R.id.fun_win8));
		int[][] keys = {{R.id.win8ok, 13}, {R.id.win8right, 39}, {R.id.win8left, 37}, {R.id.win8up, 38},
			{R.id.win8down, 40}, {R.id.win8tab, 9}, {R.id.win8rightmenu, 92}, {R.id.win8win, 91},
			{R.id.win8exit, 27}, {R.id.win8botommenu, 93}, {R.id.win8search, 114}};
		StringBuilder expected = new StringBuilder();
		// The expected codes are appended in click order, so one drain checks the whole run.
		for (int[] key : keys) {
			win8.findViewById(key[0]).performClick();
			expected.append("DN:").append(key[1]).append("UP:").append(key[1]);
		}
		assertEquals(expected.toString(), Host.fromPhone());
	}
}
