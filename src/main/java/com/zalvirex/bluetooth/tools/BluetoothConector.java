/*
 * Connects as an RFCOMM client to a Bluetooth device, then exchanges text with it. Outgoing
 * strings are written as raw UTF-8, and incoming ones arrive as length-prefixed frames.
 * conectBluetooth starts ConnectThread, which on success starts readThread. The reader opens the
 * shared input and output streams, announces the phone name, signals success to a screen, then
 * dispatches frames until the stream ends or the server sends QuitServer. sendMsg may be called
 * from other threads and fails until the reader has opened output; startPing runs a keep-alive
 * loop through mHandler that reports a disconnect when a send fails.
 */
package com.zalvirex.bluetooth.tools;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalvirex.function.ui.FunWindowMag;
import com.zalvirex.function.ui.MainActivity;
import com.zalvirex.remote.control.R;
import com.zalvirex.remote.tools.ConnectionStation;
import com.zalvirex.remote.tools.SetMsg;
import com.zalvirex.remote.tools.WifiBluetoothMagService;
import com.zalvirex.welcome.ui.DeviceAdapter;
import com.zalvirex.welcome.ui.SettingActivity;
import com.zalvirex.welcome.ui.UserActivity;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.UUID;

public class BluetoothConector {
	private final String Tag = "msg";

	/**
	 * Opened by the reader thread and cleared by shutdownClient; sendMsg treats a null output as
	 * not connected.
	 */
	private DataInputStream input;
	private OutputStream output;

	private ConnectThread clientConnectThread = null;
	private BluetoothSocket socket = null;
	private BluetoothDevice device = null;
	private readThread mreadThread = null;
	private BluetoothAdapter mBluetoothAdapter = null;

	private final int checkBlueTime = 5000;
	/**
	 * Each delivered message first schedules the next one 5 s later and only then pings, so a
	 * failed ping can cancel that just-queued message through removeMessages(0).
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			mHandler.sendEmptyMessageDelayed(0, checkBlueTime);
			pingBlueToothConnect();
		}
	};

	public BluetoothConector() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * sendMsg returns false both on a write error and when no stream is open yet, so a ping before
	 * the reader opens output also reports a disconnect and ends the loop.
	 */
	private void pingBlueToothConnect() {
		if(!sendMsg("NETDATA:")) {
			serverRefuseConnect();
			mHandler.removeMessages(0);
		}
	}

	/**
	 * The first ping comes after 2 s, and later ones come every checkBlueTime.
	 */
	public void startPing() {
		mHandler.sendEmptyMessageDelayed(0, 2000);
	}
	
	public void stopPing() {
		mHandler.removeMessages(0);
	}

	/**
	 * A null or invalid address is ignored silently, with no failure message to any screen.
	 */
	public void conectBluetooth(String address) {
		if (address != null && BluetoothAdapter.checkBluetoothAddress(address)) {
			device = mBluetoothAdapter.getRemoteDevice(address);
			clientConnectThread = new ConnectThread();
			clientConnectThread.start();
		}
	}

	private class ConnectThread extends Thread {
		public void run() {
			try {
				// The connect blocks this thread until it succeeds or throws, so the reader thread
				// is started only once a connected socket exists.
				socket = device
						.createRfcommSocketToServiceRecord(UUID
								.fromString("81403000-13df-b000-7cf4-350b4a2110ee")); // 连接服务端
				socket.connect();
				mreadThread = new readThread();
				mreadThread.start();
			} catch (IOException e) {
				// The socket that failed to connect is closed.
				shutdownClient();
				// During auto-connect the failure goes to the service. Otherwise a FAIL message
				// with the error text goes to the settings screen if it exists, else to the user
				// screen, and is logged.
				if (SetMsg.AutoConnect)
					WifiBluetoothMagService.sermsg.AutoConnectFail();
				else {
					if (SettingActivity.setactivity != null) {
						Message msg = Message.obtain();
						msg.obj = SettingActivity.setactivity
								.getResources().getString(
										R.string.conect_error);
						msg.what = FunWindowMag.FAIL;
						SettingActivity.setactivity.mHandler
								.sendMessage(msg);
					} else if (UserActivity.homeactivity != null) {
						Message msg = Message.obtain();
						msg.obj = UserActivity.homeactivity
								.getResources()
								.getString(R.string.conect_error);
						msg.what = FunWindowMag.FAIL;
						UserActivity.homeactivity.mHandler
								.sendMessage(msg);
					}
					Log.e(Tag, "Error blue connect thread " + e.getMessage());
				}
			}
		}
	}

	private class readThread extends Thread {
		public void run() {
			receiverThread();
		}
	}

	private void receiverThread() {
		final String strQuitServer = "QuitServer";
		byte[] b = new byte[1024 * 4];
		int bytes;
		String txt;
		try {
			input = new DataInputStream(socket.getInputStream());
			output = socket.getOutputStream();
		} catch (IOException e) {
			Log.e("bluemsg", "blue get stream error");
		}
		// Reaching here means the link is up, so a later failure is no longer treated as part of
		// auto-connect.
		SetMsg.AutoConnect = false;
		
		// The phone name is announced through the first of the settings or user screen that
		// exists. Success is signalled to only one screen, checked in the order settings, main,
		// user.
		if(SettingActivity.setactivity != null) {
			sendMsg("PHONENAME:" + SettingActivity.setactivity.getDeviceName());
		} else if(UserActivity.homeactivity != null) {
			sendMsg("PHONENAME:" + UserActivity.homeactivity.getDeviceName());
		} 
		
		if (SettingActivity.setactivity != null) {
			SettingActivity.setactivity.mHandler.sendEmptyMessage(FunWindowMag.SUCCESS);
		} else if (MainActivity.mainactivity != null) {
			MainActivity.mainactivity.mHandler.sendEmptyMessage(FunWindowMag.SUCCESS);
		} else if (UserActivity.homeactivity != null) {
			UserActivity.homeactivity.mHandler.sendEmptyMessage(FunWindowMag.SUCCESS);
		}
		try {
			// 每条消息前有4字节小端长度
			for (bytes = input.read(b, 0, 4); bytes > 0; bytes = input.read(b, 0, 4)) {
				// One read may return only part of the length prefix; the rest is read in full, and
				// a stream that ends before it throws EOFException.
				input.readFully(b, bytes, 4 - bytes);
				// Builds the value from b[3] down to b[0]: with b[0]=0x10, b[1]=0x01 and
				// b[2]=b[3]=0 the result is 0x0110 = 272.
				int totalBytes = 0;
				totalBytes = ((totalBytes |= b[3] & 0xFF) << 8);
				totalBytes = ((totalBytes |= b[2] & 0xFF) << 8);
				totalBytes = ((totalBytes |= b[1] & 0xFF) << 8);
				totalBytes = (totalBytes |= b[0] & 0xFF);
				// A set high bit in b[3] makes the value negative. Either bound rejects a frame
				// that would not fit the 4096-byte buffer, and the IOException ends the reader
				// through the handler below.
				if (totalBytes < 0 || totalBytes > b.length) {
					throw new IOException("message length out of range: " + totalBytes);
				}
				// The payload overwrites the prefix from offset 0 and is read in chunks of at most
				// 256 bytes; a 272-byte frame takes reads of 256 and 16 when each returns in full.
				bytes = 0;
				while (bytes < totalBytes) {
					int n = input.read(b, bytes, totalBytes - bytes > 256 ? 256 : totalBytes - bytes);
					if (n < 0) {
						throw new IOException("stream ended inside message");
					}
					bytes += n;
				}
				txt = new String(b, 0, bytes, "UTF-8");
				
				// Frames are matched by text prefix. CONECTDATA frames are dropped, and any
				// unmatched frame is ignored.
				if (txt.length() >= 11 && txt.substring(0, 11).compareTo("CONECTDATA:") == 0) {
					// 忽略CONECTDATA消息
				} else if (txt.length() >= 10 && txt.substring(0, 9).compareTo("PASSWORD:") == 0) {
					// The text after the prefix goes to whichever screen SetMsg.PassWordInterface
					// names, provided that screen exists.
					if(UserActivity.USERPASSWORD.equals(SetMsg.PassWordInterface)
							&& UserActivity.homeactivity != null) {
			            Message msg = Message.obtain();
			            msg.obj = txt.substring(9);
			            msg.what = UserActivity.HASPASSWORD;
			            UserActivity.homeactivity.mHandler.sendMessage(msg);
					} else if(SettingActivity.SETTINGPASSWORD.equals(SetMsg.PassWordInterface)
							&& SettingActivity.setactivity != null) {
						Message msg = Message.obtain();
			            msg.obj = txt.substring(9);
			            msg.what = SettingActivity.HASPASSWORD;
			            SettingActivity.setactivity.mHandler.sendMessage(msg);
					}
				} else if (txt.length() >= 10 && txt.substring(0, 10).compareTo("PAGETITLE:") == 0) {
					// Leaves the newline-separated page titles for loadPPtPage.
					txt = txt.substring(10);
					loadPPtPage(txt);
				} else if (txt.equals(strQuitServer)) {
					// QuitServer stops the ping, reports the disconnect and returns, so the
					// server-disconnected notice below is not sent.
					stopPing();
					serverRefuseConnect();
					return;
				}

			}
			// The loop ends when the prefix read returns -1 or 0. Only the main screen is told,
			// with EMPTY and the server-disconnected text.
			if (MainActivity.mainactivity != null) {
				Message msg = Message.obtain();
				msg.obj = MainActivity.mainactivity.getResources()
						.getString(R.string.conect_serverdis);
				msg.what = FunWindowMag.EMPTY;
				MainActivity.mainactivity.mHandler.sendMessage(msg);
			}
		} catch(SocketException e) {
			// A SocketException is only logged. Any other IOException, including the range and
			// truncation errors above, also clears successConection.
			Log.e("bluemsg","quit bluetooth connect");
		} catch (IOException e) {
			SetMsg.successConection = false;
			Log.e(Tag, "blue stream reading error" + e.getMessage());
		}
	}

	/**
	 * DISCONECTTIPE goes only to the handler of the screen named in currentInterface. An unmatched name
	 * sends nothing.
	 */
	private void serverRefuseConnect() {
		if (SetMsg.FUNCTION_INTERFACE.equals(SetMsg.currentInterface)) {
			MainActivity.mainactivity.mHandler.sendEmptyMessage(ConnectionStation.DISCONECTTIPE);
		} else if (SetMsg.HOME_INTERFACE
				.equals(SetMsg.currentInterface)) {
			UserActivity.homeactivity.mHandler
					.sendEmptyMessage(ConnectionStation.DISCONECTTIPE);
		} else if (SetMsg.SET_INTERFACE
				.equals(SetMsg.currentInterface)) {
			SettingActivity.setactivity.mHandler
					.sendEmptyMessage(ConnectionStation.DISCONECTTIPE);
		}
	}

	// 关闭客户端
	private void shutdownClient() {
		// Closes input, output, then socket, nulling each, so a second call finds nulls and does
		// nothing. An IOException from one close skips the closes after it.
		try {
			if (input != null) {
				input.close();
				input = null;
			}
			if (output != null) {
				output.close();
				output = null;
			}
			if (socket != null) {
				socket.close();
				socket = null;
			}
		} catch (IOException ie) {
			Log.e("bluemsg", "bluetooth close error");
		}
	}

	// 发送消息
	public boolean sendMsg(String msg) {
		boolean isConnect = false;
		// Before the reader thread opens the streams, or after disconnect, there is nothing to
		// write to.
		if (socket == null || output == null) {
			return isConnect;
		}
		try {
			// Written without a length prefix, unlike incoming frames, and flushed at once.
			output.write(msg.getBytes("UTF-8"));
			output.flush();
			isConnect = true;
		} catch (IOException e) {
			// A write error clears the connected flag and the stored device address.
			SetMsg.successConection = false;
			SetMsg.BlueToothAddress = null;
			Log.e("bluemsg", "bluetooth write error");
		}
		return isConnect;
	}

	/**
	 * Closes the streams and socket without stopping the ping loop, resets the selected device
	 * position and clears the connected flag.
	 */
	public void disconect() {
		shutdownClient();
		DeviceAdapter.resetConnectPos();
		SetMsg.successConection = false;
	}

	/**
	 * Splits on newlines and sends each non-empty line, indented by five spaces, as PPTITEMS to
	 * the main screen, then sends PPTPAGEVIEW once. For example, A, empty line, B yields the items
	 * "     A" and "     B".
	 */
	private void loadPPtPage(String txt) {
		String tempstr;
		for (; txt.length() != 0;) {
			tempstr = txt.substring(0,
					txt.indexOf('\n') == -1 ? txt.length() : txt
							.indexOf('\n'));
			// When no newline remains, the whole rest is taken and txt becomes empty, which ends
			// the loop; a trailing newline also leaves txt empty.
			txt = txt.substring(txt.indexOf('\n') == -1 ? txt
					.length() : txt.indexOf('\n') + 1);
			if (tempstr.length() != 0) {
				if (MainActivity.mainactivity != null) {
					Message msg = Message.obtain();
					msg.what = FunWindowMag.PPTITEMS;
					msg.obj = "     " + tempstr;
					MainActivity.mainactivity.mHandler
							.sendMessage(msg);
				}
			}
		}
		if (MainActivity.mainactivity != null) {
			Message msg = Message.obtain();
			msg.what = FunWindowMag.PPTPAGEVIEW;
			MainActivity.mainactivity.mHandler
					.sendMessage(msg);
		}
	}
}
