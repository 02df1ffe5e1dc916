package com.zalvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.zalvirex.host.Host;
import com.zalvirex.remote.control.R;
import com.zalvirex.remote.tools.SetMsg;
import com.zalvirex.remote.tools.WifiBluetoothMagService;
import com.zalvirex.welcome.ui.UserActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@After
	public void tearDown() {
		Host.shutdown();
	}

	@Test
	public void launcherShowsHomeWithServiceRunning() {
		Activity home = Host.launch();
		assertTrue(home instanceof UserActivity);
		assertNotNull(WifiBluetoothMagService.sermsg);
		assertEquals(View.VISIBLE, home.findViewById(R.id.btn_settingfail).getVisibility());
	}

	@Test
	public void connectsToLastBluetoothPcAtLaunch() {
		Host.pairPc();
		RuntimeEnvironment.getApplication().getSharedPreferences("seting_Status", Context.MODE_PRIVATE).edit()
				.putBoolean("conect_Last", true).putString("last_adress", Host.PC_ADDRESS)
				.putString("lastconnect_way", SetMsg.CONNECT_BYBLUETOOTH).commit();
		Activity home = Host.launch();
		Host.waitFor(() -> SetMsg.successConection);
		assertTrue(Host.fromPhone().startsWith("PHONENAME:"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.btn_setting).getVisibility());
	}
}
