/*
 * Robolectric tests of the settings screen, where the phone finds PCs and connects to them. Wi-Fi
 * PCs announce "name(ip)" as UDP datagrams to the phone's port 9273, sent here by announce or by
 * the PC server process that Pc.standIn starts. Bluetooth PCs come from Host.pairPc or from
 * ACTION_FOUND broadcasts. Both kinds end up as rows of connect_listView. The tests tap rows,
 * answer the AlertDialogs that follow, and then check SetMsg, the saved settings and the intents
 * started. openSettings reaches the screen from the home screen's failure button, and
 * connectOverBluetooth builds a live Bluetooth link on top of it.
 */
package com.zalvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvirex.host.Host;
import com.zalvirex.remote.control.R;
import com.zalvirex.remote.tools.SetMsg;
import com.zalvirex.welcome.ui.PassWordActivity;
import com.zalvirex.welcome.ui.SettingActivity;

import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@After
	public void tearDown() {
		Host.shutdown();
		Pc.stopStandIn();
	}

	/**
	 * Home has no link, so its failure button starts SettingActivity; Host.open returns that
	 * screen, and clearing home's started intents keeps them out of later checks.
	 */
	private SettingActivity openSettings() {
		Activity home = Host.launch();
		home.findViewById(R.id.btn_settingfail).performClick();
		SettingActivity settings = Host.open();
		shadowOf(home).clearNextStartedActivities();
		return settings;
	}

	private static ListView list(Activity settings) {
		ListView list = (ListView) settings.findViewById(R.id.connect_listView);
		// Rows exist as child views only after populateItems lays out the adapter, and both
		// getChildAt and performItemClick need those views.
		shadowOf(list).populateItems();
		return list;
	}

	private static void clickRow(Activity settings, int pos) {
		ListView list = list(settings);
		list.performItemClick(list.getChildAt(pos), pos, pos);
	}

	private static void clickDialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling lets work posted by the button, such as the next dialog, run before the test
		// looks.
		ShadowLooper.idleMainLooper();
	}

	private static String dialogTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	/** A PC on this machine announces itself as the stand-in does. */
	private static void announce(String nameAndIp) throws Exception {
		byte[] hello = nameAndIp.getBytes(StandardCharsets.UTF_8);
		try (DatagramSocket pcSide = new DatagramSocket()) {
			pcSide.send(new DatagramPacket(hello, hello.length, InetAddress.getLoopbackAddress(), 9273));
		}
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Settings lists the paired PC after the 3 s wait; the user taps it and confirms. */
	private SettingActivity connectOverBluetooth() {
		Host.pairPc();
		SettingActivity settings = openSettings();
		// Eight seconds of simulated time run past the search wait, so the list is final; its one
		// row is the paired PC.
		ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
		assertEquals(1, list(settings).getCount());
		clickRow(settings, 0);
		// Tapping a row first asks conect_confinger, and the positive button starts the connect.
		assertEquals(text(R.string.conect_confinger), dialogTitle());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		Host.waitFor(() -> SetMsg.successConection);
		return settings;
	}

	@Test
	public void checkBoxesAreSavedAndTheServiceSwitchesTheRadios() {
		SettingActivity settings = openSettings();
		// Ticks open-Bluetooth, open-Wi-Fi, close-Bluetooth and close-Wi-Fi; the asserts read the
		// preferences right after, so each click must be saved at once.
		for (int id : new int[] {R.id.set_openBluetooth, R.id.set_openWify, R.id.set_closeBluetooth, R.id.set_closeWify}) {
			settings.findViewById(id).performClick();
		}
		assertTrue(Pc.settings().getBoolean("open_Bluetooth", false));
		assertTrue(Pc.settings().getBoolean("close_Wifi", false));
		Host.shutdown();

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// With both radios off, a fresh launch is expected to switch them on because the open
		// boxes are ticked.
		shadowOf(adapter).setEnabled(false);
		wifi.setWifiEnabled(false);
		Activity home = Host.launch();
		assertTrue(adapter.isEnabled());
		assertTrue(wifi.isWifiEnabled());

		// Confirming quit finishes home, and after shutdown the ticked close boxes should have
		// turned both radios off.
		home.onBackPressed();
		assertEquals(text(R.string.quit_title), dialogTitle());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
		Host.shutdown();
		assertFalse(adapter.isEnabled());
		assertFalse(wifi.isWifiEnabled());
	}

	@Test
	public void findsPcsByWifiAndBluetooth() throws Exception {
		BluetoothDevice paired = Host.pairPc();
		SettingActivity settings = openSettings();
		// The announcement adds one Wi-Fi PC next to the paired one; the extra three seconds let
		// the search finish before an unpaired device is found.
		announce("Desk(127.0.0.1)");
		Host.waitFor(() -> list(settings).getCount() == 1);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		BluetoothDevice stranger = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
		shadowOf(stranger).setName("Laptop");
		// An unpaired device named Laptop turns up through the ACTION_FOUND broadcast.
		settings.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, stranger));
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

		ListView list = list(settings);
		// Rows come in this order: Wi-Fi first, paired Bluetooth next, found device last; each row
		// shows the icon of its way.
		assertEquals(3, list.getCount());
		assertEquals("Desk(127.0.0.1)", ((TextView) list.getChildAt(0).findViewById(R.id.connect_txt)).getText().toString());
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.wifi_icon).getVisibility());
		assertEquals(paired.getName(), ((TextView) list.getChildAt(1).findViewById(R.id.connect_txt)).getText().toString());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.bluetooth_icon).getVisibility());

		clickRow(settings, 2);
		// Tapping an unpaired device offers pairing; yes should start a discoverable request and
		// then the Bluetooth settings, in that order.
		assertEquals(text(R.string.conect_pairtitle), dialogTitle());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("android.bluetooth.adapter.action.REQUEST_DISCOVERABLE", shadowOf(settings).getNextStartedActivity().getAction());
		assertEquals("android.settings.BLUETOOTH_SETTINGS", shadowOf(settings).getNextStartedActivity().getAction());

		// Refresh shows SetLoading, hides it after the search, and lists only one row, since
		// neither the announcement nor the found device comes again.
		settings.findViewById(R.id.set_refresh).performClick();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.SetLoading).getVisibility());
		ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
		assertEquals(View.GONE, settings.findViewById(R.id.SetLoading).getVisibility());
		assertEquals(1, list(settings).getCount());
	}

	@Test
	public void wifiRowsKeepTheirOwnAddress() throws Exception {
		SettingActivity settings = openSettings();
		announce("Desk(127.0.0.1)");
		announce("Den(127.0.0.1)");
		announce("Attic without its address closed (127.0.0.3");
		announce("Loft(127.0.0.2)");
		Host.waitFor(() -> list(settings).getCount() == 2);
		ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
		clickRow(settings, 1);
		assertEquals("Loft(127.0.0.2)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("127.0.0.2", SetMsg.wifiIP);
	}

	@Test
	public void withoutBluetoothSettingsStillFindWifiPcs() throws Exception {
		// With no Bluetooth adapter, settings opens with the bluetooth_notitle dialog; after No, a
		// refresh must still find the Wi-Fi PC and end its loading.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		SettingActivity settings = openSettings();
		assertEquals(text(R.string.bluetooth_notitle), dialogTitle());
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		settings.findViewById(R.id.set_refresh).performClick();
		announce("Desk(127.0.0.1)");
		Host.waitFor(() -> list(settings).getCount() == 1);
		ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
		assertEquals(View.GONE, settings.findViewById(R.id.SetLoading).getVisibility());
		assertEquals(1, list(settings).getCount());
	}

	@Test
	public void pcLostWhileSettingsShowsTheLinkMadeAtLaunch() {
		Activity home = Pc.homeConnected();
		home.findViewById(R.id.btn_setting).performClick();
		SettingActivity settings = Host.open();
		// The Bluetooth PC linked at launch quits while settings is open. The lost-link dialog
		// must appear there, and No leaves the link down with SetLoading shown.
		Host.toPhone("QuitServer");
		Host.waitFor(() -> dialogTitle().equals(text(R.string.disconect_hit)));
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(SetMsg.successConection);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.SetLoading).getVisibility());
	}

	@Test
	public void connectsOverBluetoothUntilThePcQuits() {
		SettingActivity settings = connectOverBluetooth();
		assertTrue(Host.fromPhone().startsWith("PHONENAME:"));
		// A Bluetooth connect saves the address, way and name as the last PC and colours its row
		// green.
		assertEquals(Host.PC_ADDRESS, Pc.settings().getString("last_adress", null));
		assertEquals(SetMsg.CONNECT_BYBLUETOOTH, Pc.settings().getString("lastconnect_way", null));
		assertEquals(Host.PC_NAME, Pc.settings().getString("lastconnect_name", null));
		assertEquals(Color.GREEN, ((TextView) list(settings).getChildAt(0).findViewById(R.id.connect_txt)).getCurrentTextColor());

		// QuitServer from the PC should drop the link and show the lost-link dialog.
		Host.toPhone("QuitServer");
		Host.waitFor(() -> !SetMsg.successConection);
		assertEquals(text(R.string.disconect_hit), dialogTitle());
	}

	@Test
	public void failedConnectsShowWhy() throws Exception {
		Host.pairPc();
		// Closing the paired PC's socket makes the Bluetooth connect fail. Both rows, row 0 for
		// Wi-Fi and row 1 for Bluetooth, are expected to end in connect_fail with conect_error.
		Host.pcSocket().close();
		SettingActivity settings = openSettings();
		announce("Gone(127.0.0.1)");
		Host.waitFor(() -> list(settings).getCount() == 1);
		ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
		for (int row = 0; row < 2; row++) {
			clickRow(settings, row);
			clickDialog(AlertDialog.BUTTON_POSITIVE);
			Host.waitFor(() -> dialogTitle().equals(text(R.string.connect_fail)));
			assertEquals(text(R.string.conect_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			clickDialog(AlertDialog.BUTTON_NEGATIVE);
		}
		assertFalse(SetMsg.successConection);
	}

	@Test
	public void pcThatAsksAPasswordOpensThePasswordScreen() {
		SettingActivity settings = connectOverBluetooth();
		// A PASSWORD: message from the PC makes settings start PassWordActivity for a result.
		Host.toPhone("PASSWORD:secret");
		Host.waitFor(() -> shadowOf(settings).peekNextStartedActivityForResult() != null);
		PassWordActivity password = Host.open(shadowOf(settings).peekNextStartedActivityForResult().intent);
		EditText entry = (EditText) password.findViewById(R.id.etPassWord);

		// The screen got "secret" from the intent: empty input toasts password_wrong, Cancel
		// clears the field, and the right password finishes it.
		password.findViewById(R.id.yesBtn).performClick();
		assertEquals(text(R.string.password_wrong), ShadowToast.getTextOfLatestToast());
		entry.setText("wrong");
		password.findViewById(R.id.cancelBtn).performClick();
		assertEquals("", entry.getText().toString());
		entry.setText("secret");
		password.findViewById(R.id.yesBtn).performClick();
		assertTrue(password.isFinishing());

		// Opened with no password extra, Yes toasts password__null and Back returns result code
		// 11, after which the link is expected to be down.
		PassWordActivity asked = Host.open(new Intent(settings, PassWordActivity.class));
		asked.findViewById(R.id.yesBtn).performClick();
		assertEquals(text(R.string.password__null), ShadowToast.getTextOfLatestToast());
		asked.onBackPressed();
		assertEquals(11, shadowOf(asked).getResultCode());
		assertFalse(SetMsg.successConection);
	}

	@Test
	public void connectsSwitchesAndDisconnectsOverWifiWithThePcStandIn() throws Exception {
		LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
		// The -password secret option makes the server answer the phone's PHONENAME with
		// {PASSWORD:secret}.
		Process pc = Pc.standIn(lines, "-password", "secret");

		// Also pairs the Bluetooth PC, so there is a second row to switch to.
		Host.pairPc();
		SettingActivity settings = openSettings();
		Host.waitFor(() -> list(settings).getCount() == 1);
		ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
		// The server announces "PC(" plus its own address plus ")", and that text becomes row 0.
		assertEquals("PC(10.93.73.2)", ((TextView) list(settings).getChildAt(0).findViewById(R.id.connect_txt)).getText().toString());
		clickRow(settings, 0);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		Host.waitFor(() -> SetMsg.successConection);
		Pc.printed(lines, "udp: PHONENAME:");
		assertEquals(Pc.WIFI_ADDRESS, Pc.settings().getString("last_adress", null));
		assertEquals(SetMsg.CONNECT_BYWIFI, Pc.settings().getString("lastconnect_way", null));
		assertEquals(Color.GREEN, ((TextView) list(settings).getChildAt(0).findViewById(R.id.connect_txt)).getCurrentTextColor());
		Host.waitFor(() -> shadowOf(settings).peekNextStartedActivityForResult() != null);
		Intent asked = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(PassWordActivity.class.getName() + " secret", asked.getComponent().getClassName() + " " + asked.getStringExtra("password"));

		// Tapping the Bluetooth row while on Wi-Fi asks connect_another. Yes closes the TCP link,
		// which the server prints as "tcp: closed", then connects by Bluetooth and saves that as
		// the last way.
		clickRow(settings, 1);
		assertEquals(text(R.string.connect_another), dialogTitle());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		Pc.printed(lines, "tcp: closed");
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Host.waitFor(() -> SetMsg.successConection);
		assertTrue(Host.fromPhone().startsWith("PHONENAME:"));
		assertEquals(SetMsg.CONNECT_BYBLUETOOTH, Pc.settings().getString("lastconnect_way", null));

		clickRow(settings, 1);
		assertEquals(text(R.string.disconnect_tipe), dialogTitle());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertFalse(SetMsg.successConection);

		// Switches back onto Wi-Fi; the server prints "tcp: connected" when it accepts the link.
		clickRow(settings, 0);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		Host.waitFor(() -> SetMsg.successConection);
		Pc.printed(lines, "tcp: connected");
		// Typing quit on the server's input makes it send a framed QuitServer over TCP, which must
		// drop the link.
		OutputStream typed = pc.getOutputStream();
		typed.write("quit\n".getBytes(StandardCharsets.UTF_8));
		typed.flush();
		Host.waitFor(() -> !SetMsg.successConection);
		assertEquals(text(R.string.disconect_hit), dialogTitle());
	}
}
