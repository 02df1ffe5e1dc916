/*
 * Swaps the function screen's single visible window and tells the connected computer which input
 * profile to load for it. showWindow replaces the container's content with the given window and
 * sends "LOAD PROFILE <name>" over the Bluetooth or Wi-Fi connector named by SetMsg.connectByWay.
 * It then makes the matching window of the main activity visible. The int constants serve both as
 * window codes for showWindow and as message codes for activity handlers.
 */
package com.zalvirex.function.ui;

import com.zalvirex.remote.tools.SetMsg;
import com.zalvirex.remote.tools.WifiBluetoothMagService;

public class FunWindowMag {
	/**
	 * Profile names sent after "LOAD PROFILE "; the media window sends SetMsg.PlayerName instead.
	 */
	public static final String NUMPAD_VIEW = "Numpad";
	public static final String MOUSE_VIEW = "Mouse";
	public static final String PPT_VIEW = "Powerpoint";
	public static final String LASER_VIEW = "Jiguangpoint";
	public static final String WIN8_VIEW = "Win8";
	/**
	 * Window codes and handler message codes share this numbering. SETVIEW and ABOATVIEW have no
	 * case in showWindow, so passing them only swaps the view.
	 */
	public static final int EMPTY = 0;
	public static final int SUCCESS = 1;
	public static final int MOUSEVIEW = 2;
	public static final int PPTVIEW = 3;
	public static final int KEYBROADVIEW = 4;
	public static final int LASERPOINTVIEW = 5;
	public static final int MEDIAPLAYERVIEW = 7;
	public static final int WIM8VIEW = 8;
	public static final int PPTITEMS = 9;
	public static final int PPTPAGEVIEW = 10;
	public static final int FAIL = -11;
	public static final int SETVIEW = 11;
	public static final int ABOATVIEW = 12;
	private WindowContainer container;
	public MainActivity winActivity;
	
	public FunWindowMag(MainActivity winActivity) {
		this.winActivity = winActivity;
	}
	/**
	 * Must be called before showWindow, which uses container without a null check.
	 */
	public void setContainer(WindowContainer container) {
		this.container = container;
	}
			
	public void showWindow(int num, WindowBase win)
	{
		// Removing all children first keeps exactly one window in the container.
		container.removeAllViews();
		container.addView(win);
		// No profile is sent when connectByWay matches neither transport, and the result of a send
		// is not checked.
		switch (num) {
		case MOUSEVIEW:
			if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH))
				WifiBluetoothMagService.sermsg.conn.blueConnector.sendMsg("LOAD PROFILE " + MOUSE_VIEW);
			else if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI))
				WifiBluetoothMagService.sermsg.conn.wifiConnector.sendMsg("LOAD PROFILE " + MOUSE_VIEW);
			break;
		case PPTVIEW:
			if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH))
				WifiBluetoothMagService.sermsg.conn.blueConnector.sendMsg("LOAD PROFILE " + PPT_VIEW);
			else if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI))
				WifiBluetoothMagService.sermsg.conn.wifiConnector.sendMsg("LOAD PROFILE " + PPT_VIEW);
			break;
		case KEYBROADVIEW:
			if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH))
				WifiBluetoothMagService.sermsg.conn.blueConnector.sendMsg("LOAD PROFILE " + NUMPAD_VIEW);
			else if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI))
				WifiBluetoothMagService.sermsg.conn.wifiConnector.sendMsg("LOAD PROFILE " + NUMPAD_VIEW);
			break;
		case LASERPOINTVIEW:
			if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH))
				WifiBluetoothMagService.sermsg.conn.blueConnector.sendMsg("LOAD PROFILE " + LASER_VIEW);
			else if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI))
				WifiBluetoothMagService.sermsg.conn.wifiConnector.sendMsg("LOAD PROFILE " + LASER_VIEW);
			break;
		case MEDIAPLAYERVIEW:
			// With no player name known, the media window opens without a profile request.
			if (SetMsg.PlayerName != null) {
				if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH))
					WifiBluetoothMagService.sermsg.conn.blueConnector.sendMsg("LOAD PROFILE " + SetMsg.PlayerName);
				else if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI))
					WifiBluetoothMagService.sermsg.conn.wifiConnector.sendMsg("LOAD PROFILE " + SetMsg.PlayerName);
			}
			break;
		case WIM8VIEW:
			if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH))
				WifiBluetoothMagService.sermsg.conn.blueConnector.sendMsg("LOAD PROFILE " + WIN8_VIEW);
			else if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI))
				WifiBluetoothMagService.sermsg.conn.wifiConnector.sendMsg("LOAD PROFILE " + WIN8_VIEW);
			break;
		default:
			break;
		}
		// Visibility is set after the profile request, and a code with no window case changes
		// nothing here.
		setChangeVisible(num);
	}
	private void setChangeVisible(int num)
	{
		switch(num)
		{
		case MOUSEVIEW:
			winActivity.winMouse.ChangeVisible(true);
			break;
		case PPTVIEW:
			winActivity.winppt.ChangeVisible(true);
			break;
		case KEYBROADVIEW:
			winActivity.winKeyboard.ChangeVisible(true);
			break;
		case LASERPOINTVIEW:
			winActivity.winLaserpen.ChangeVisible(true);
			break;
		case MEDIAPLAYERVIEW:
			winActivity.winMedia.ChangeVisible(true);
			break;
		case WIM8VIEW:
			winActivity.win8.ChangeVisible(true);
			break;
		default:break;
		}
	}
	
	
}
