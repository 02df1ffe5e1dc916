/*
 * Robolectric tests of the app from launch on: the splash screen, the home screen, the reconnect
 * to the last PC and the home screen's handler. The reconnect tests write the saved "connect last"
 * settings through Pc before launching, because launch reads them. tearDown shuts the app down and
 * kills any PC server process after each test.
 */
package com.zalvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.zalvirex.function.ui.MainActivity;
import com.zalvirex.host.Host;
import com.zalvirex.remote.control.R;
import com.zalvirex.remote.tools.SetMsg;
import com.zalvirex.remote.tools.WifiBluetoothMagService;
import com.zalvirex.welcome.ui.LoadingActivity;
import com.zalvirex.welcome.ui.PassWordActivity;
import com.zalvirex.welcome.ui.SettingActivity;
import com.zalvirex.welcome.ui.UserActivity;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@After
	public void tearDown() {
		Host.shutdown();
		Pc.stopStandIn();
	}

	@Test
	public void launcherShowsHomeWithServiceRunning() {
		// With no PC remembered, launch should end on UserActivity, with sermsg set and the
		// failure button shown.
		Activity home = Host.launch();
		assertTrue(home instanceof UserActivity);
		assertNotNull(WifiBluetoothMagService.sermsg);
		assertEquals(View.VISIBLE, home.findViewById(R.id.btn_settingfail).getVisibility());
	}

	@Test
	public void splashOpensHomeOnceAndNotAfterBack() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class).setup();
		// Pausing, stopping and resuming the splash must not start home a second time; the second
		// null check below proves there was one start.
		splash.pause().stop().restart().resume();
		// Three seconds of simulated time let any delayed start that the splash posted fire.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(UserActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedActivity());
		splash.pause().stop().destroy();

		splash = Robolectric.buildActivity(LoadingActivity.class).setup();
		// Backing out before the wait ends must start nothing, even after three seconds of idling.
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void connectsToLastBluetoothPcAtLaunch() {
		Activity home = Pc.homeConnected();
		// The phone's first message after connecting should start with PHONENAME:.
		assertTrue(Host.fromPhone().startsWith("PHONENAME:"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.btn_setting).getVisibility());
	}

	@Test
	public void connectsToLastWifiPcAtLaunch() throws Exception {
		LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
		// Waiting for "listening" means the server's sockets are bound before the app tries to
		// reach it.
		Pc.standIn(lines);
		Pc.printed(lines, "listening");
		Pc.rememberLast(Pc.WIFI_ADDRESS, SetMsg.CONNECT_BYWIFI);
		Activity home = Host.launch();
		// A conectlasttitle dialog shows while the app reconnects, and it must close once the flag
		// is set.
		assertEquals(home.getString(R.string.conectlasttitle), shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
		Host.waitFor(() -> SetMsg.successConection);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The server prints each UDP command as "udp: " plus its text, so this line shows that
		// PHONENAME reached its port 9473.
		Pc.printed(lines, "udp: PHONENAME:");
		assertEquals(View.VISIBLE, home.findViewById(R.id.btn_setting).getVisibility());
	}

	@Test
	public void functionButtonsOpenTheirScreenOnlyWhenConnected() {
		Activity home = Host.launch();
		home.findViewById(R.id.fun_ppt).performClick();
		// Without a link, the PPT button leads to SettingActivity; idling lets the work that the
		// click posted run.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		Host.shutdown();

		home = Pc.homeConnected();
		// Drops the PHONENAME greeting, so the next read is what the mouse screen sends.
		Host.fromPhone();
		home.findViewById(R.id.fun_mouse).performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(2, started.getIntExtra("code", -1));
		// The mouse button passes code 2, and the MainActivity built from that intent should send
		// LOAD PROFILE Mouse.
		Host.open(started);
		assertEquals("LOAD PROFILE Mouse", Host.fromPhone());
	}

	@Test
	public void homeHandlerTellsOfLostLinksFailuresAndPasswords() {
		UserActivity home = (UserActivity) Host.launch();
		// A message with what 23 should bring up the lost-link dialog, whose negative button opens
		// SettingActivity; the looper is idled after each message so the handler runs.
		home.mHandler.sendEmptyMessage(23);
		ShadowLooper.idleMainLooper();
		assertEquals(home.getString(R.string.disconect_hit), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// A message with what -11 and a reason string should show connect_fail and the failure
		// button.
		home.mHandler.obtainMessage(-11, "no answer").sendToTarget();
		ShadowLooper.idleMainLooper();
		assertEquals(home.getString(R.string.connect_fail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.btn_settingfail).getVisibility());

		// HASPASSWORD should hand its obj to PassWordActivity as the password extra.
		home.mHandler.obtainMessage(UserActivity.HASPASSWORD, "pw").sendToTarget();
		ShadowLooper.idleMainLooper();
		Intent asked = shadowOf(home).getNextStartedActivity();
		assertEquals(PassWordActivity.class.getName(), asked.getComponent().getClassName());
		assertEquals("pw", asked.getStringExtra("password"));
	}
}
