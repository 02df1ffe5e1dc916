package com.zalvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.zalvirex.host.Host;
import com.zalvirex.remote.tools.SetMsg;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

/**
 * The user's PCs: the paired Bluetooth one, remembered from an earlier session as the last one to
 * connect to, and the Wi-Fi one, the stand-in in stubs/ run in its own network namespace.
 */
final class Pc {

	static final String WIFI_ADDRESS = "10.93.73.2";

	private static Process standIn;

	private Pc() {
	}

	/** The settings that the app saves and reads at launch. */
	static SharedPreferences settings() {
		// File name and keys are the app's own spellings; a different spelling reads other, empty
		// settings.
		return RuntimeEnvironment.getApplication().getSharedPreferences("seting_Status", Context.MODE_PRIVATE);
	}

	/** The user has "connect last" on, and last connected to this address that way. */
	static void rememberLast(String address, String way) {
		// commit rather than apply, so the values are written before the launch that follows reads
		// them.
		settings().edit().putBoolean("conect_Last", true).putString("last_adress", address)
				.putString("lastconnect_way", way).commit();
	}

	/** Launches the app, which connects to the PC again; returns the home screen once it has. */
	static Activity homeConnected() {
		// Paired first, so the device is known when launch reconnects to PC_ADDRESS.
		Host.pairPc();
		rememberLast(Host.PC_ADDRESS, SetMsg.CONNECT_BYBLUETOOTH);
		Activity home = Host.launch();
		Host.waitFor(() -> SetMsg.successConection);
		return home;
	}

	/** Starts the stand-in; what it prints goes to lines. */
	static Process standIn(LinkedBlockingQueue<String> lines, String... options) throws Exception {
		// The script must exit 0 before the server is run inside namespace "pc".
		assertEquals(0, new ProcessBuilder("bash", "stubs/pcnet.sh").inheritIO().start().waitFor());
		List<String> command = new ArrayList<>(Arrays.asList("ip", "netns", "exec", "pc", "java", "stubs/PcServer.java", WIFI_ADDRESS, "10.93.73.1"));
		command.addAll(Arrays.asList(options));
		Process pc = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Kept so tearDown can kill it even when the test fails.
		standIn = pc;
		Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(pc.getInputStream())).lines().forEach(lines::add));
		reader.setDaemon(true);
		reader.start();
		return pc;
	}

	static void stopStandIn() {
		if (standIn != null) {
			standIn.destroyForcibly();
			standIn = null;
		}
	}

	/** Waits for the stand-in to print a line that starts so. */
	static void printed(LinkedBlockingQueue<String> lines, String start) throws InterruptedException {
		String line;
		do {
			line = lines.poll(10, TimeUnit.SECONDS);
		} while (line != null && !line.startsWith(start));
		// null means 10 s passed with no new line at all.
		assertTrue("stand-in printed no " + start, line != null);
	}
}
