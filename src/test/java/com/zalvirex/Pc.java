package com.zalvirex;

import android.app.Activity;
import android.content.Context;

import com.zalvirex.host.Host;
import com.zalvirex.remote.tools.SetMsg;

import org.robolectric.RuntimeEnvironment;

/** The user's paired PC, remembered from an earlier session as the last one to connect to. */
final class Pc {

	private Pc() {
	}

	/** Launches the app, which connects to the PC again; returns the home screen once it has. */
	static Activity homeConnected() {
		Host.pairPc();
		RuntimeEnvironment.getApplication().getSharedPreferences("seting_Status", Context.MODE_PRIVATE).edit()
				.putBoolean("conect_Last", true).putString("last_adress", Host.PC_ADDRESS)
				.putString("lastconnect_way", SetMsg.CONNECT_BYBLUETOOTH).commit();
		Activity home = Host.launch();
		Host.waitFor(() -> SetMsg.successConection);
		return home;
	}
}
