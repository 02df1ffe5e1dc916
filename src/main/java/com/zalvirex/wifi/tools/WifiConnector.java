/*
 * Runs a session with a server over TCP and UDP. connect hands the address to its TcpConnector,
 * which posts the result to mHandler. On success a UDP socket is bound to udpPort, a receive
 * thread starts, and the device name is sent before a success message goes to whichever screen is
 * open. A failure goes to the auto-connect service or to a screen. Incoming datagrams are parsed
 * for a password or for slide titles and forwarded to the activities' handlers. The UDP socket ds
 * is shared by the receive loop, sendMsg and disConnectwifi, which closes it together with the TCP
 * side.
 */
package com.zalvirex.wifi.tools;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalvirex.function.ui.FunWindowMag;
import com.zalvirex.function.ui.MainActivity;
import com.zalvirex.remote.control.R;
import com.zalvirex.remote.tools.SetMsg;
import com.zalvirex.remote.tools.WifiBluetoothMagService;
import com.zalvirex.welcome.ui.DeviceAdapter;
import com.zalvirex.welcome.ui.SettingActivity;
import com.zalvirex.welcome.ui.UserActivity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class WifiConnector 
{
	private int tcpPort;
	private int udpPort;
	private String ip;
	/**
	 * Message codes that TcpConnector posts to mHandler after each connect attempt.
	 */
	public final int success = 1;
	public final int fail = 0;
	private DatagramSocket ds = null;
	private Thread thudp = null;
	public TcpConnector tcpConnect = null;
	
	public WifiConnector(int tcpPort,int udpPort)
	{
		this.tcpPort = tcpPort;
		this.udpPort = udpPort;
		tcpConnect = new TcpConnector(this,this.tcpPort);
	}
	
	public void connect(String ip)
	{
		this.ip = ip;
		tcpConnect.connect(ip);
	}
	
	/**
	 * Created with no Looper argument, so it binds to the constructing thread's Looper and
	 * connection results are handled there, whichever thread posted them.
	 */
	public Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case success:
				  	connectSuccess();
				  	// AutoConnect is cleared after either outcome, so it marks only the attempt in
				  	// flight.
				  	SetMsg.AutoConnect = false;
				  	break;
			case fail:
					// An automatic attempt reports failure to the service, and a manual one
					// reports it to a screen.
					if(SetMsg.AutoConnect)
						WifiBluetoothMagService.sermsg.AutoConnectFail();
					else
						connectFail();
					SetMsg.AutoConnect = false;
				    break;
			default:break;
			}
		}
	};
	
	private void connectSuccess()
	{
		try 
		{
			// If the port is taken, ds stays null: the receive loop exits at once and sendMsg
			// sends nothing, yet success is still shown.
			ds = new DatagramSocket(udpPort);
		} catch (SocketException e1) {
			e1.printStackTrace();
			Log.e(this.getClass().getSimpleName(), "udp port used!");
		}
		thudp = new Thread(new UDPThread());
		thudp.start();
		new Thread()
		{
			public void run()
			{
				sendSuccessMsg();
			}
		}.start();
	}
	
	private class UDPThread implements Runnable
	{
		byte[] buf = new byte[4096];

		@Override
		public void run() 
		{
			DatagramPacket dp;
			// disConnectwifi closes and clears ds, so either receive throws and the loop breaks,
			// or this check ends it.
			while(ds != null)
			{
				dp = new DatagramPacket(buf, buf.length);
				try 
				{
					ds.receive(dp);
				    // The whole 4096-byte buffer is decoded rather than only the packet's length,
				    // so parseMsg uses the braces to find the message.
				    parseMsg(buf);
				} 
				catch (IOException e) 
				{
					Log.e("read receive", "receive error");
					break;
				}
			}
		}
	}
	
	private void connectFail()
	{
		// The setting screen is preferred; with neither screen open, the failure is dropped.
		if(SettingActivity.setactivity != null)
		{
			Message msg;
			msg = Message.obtain();
			msg.obj = SettingActivity.setactivity.getResources().getString(R.string.conect_error);
			msg.what = FunWindowMag.FAIL;
			SettingActivity.setactivity.mHandler.sendMessage(msg);
		}
		else if(UserActivity.homeactivity != null)
		{
			Message msg;
			msg = Message.obtain();
			msg.obj = UserActivity.homeactivity.getResources().getString(R.string.conect_error);
			msg.what = FunWindowMag.FAIL;
			UserActivity.homeactivity.mHandler.sendMessage(msg);
		}
	}
	
	private void sendSuccessMsg()
	{
		// The name comes from the setting screen, or else the user screen, and goes out over UDP
		// before success is shown.
		if(SettingActivity.setactivity != null)
			sendMsg("PHONENAME:"+SettingActivity.setactivity.getDeviceName());
		else if(UserActivity.homeactivity != null)
			sendMsg("PHONENAME:"+UserActivity.homeactivity.getDeviceName());
		
		// SUCCESS goes to the first open screen, in the order setting, main, user.
		if(SettingActivity.setactivity != null)
			SettingActivity.setactivity.mHandler.sendEmptyMessage(FunWindowMag.SUCCESS);
		else if(MainActivity.mainactivity != null)
			MainActivity.mainactivity.mHandler.sendEmptyMessage(FunWindowMag.SUCCESS);
		else if(UserActivity.homeactivity != null)
			UserActivity.homeactivity.mHandler.sendEmptyMessage(FunWindowMag.SUCCESS);
	}
	
	public void parseMsg(byte[] buf)
    {
    	 String str;
    	 try 
    	 {
			 str = new String(buf,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			Log.e("read encodong", "encode error");
			e1.printStackTrace();
			return;
		}
    	 
    	 if(str != null)
    	 {
    		 // keep only the text between the first '{' and '}'
    		 try
    		 {
	    		 // For a packet holding "{PAGETITLE:a\nb}" followed by trailing bytes, str becomes
	    		 // "PAGETITLE:a\nb"; a '}' before the first '{' makes substring throw and the
	    		 // packet is dropped.
	    		 int start = str.indexOf("{") + 1;
	         	 int end = str.indexOf("}");
	         	 if(start != -1 && end != -1)
	         		 str = str.substring(start,end);
    		 }
    		 catch(StringIndexOutOfBoundsException e)
    		 {
    			 Log.e("wifiParseError", "error parse wiif data");
    			 e.printStackTrace();
    			 return;
    		 }
    	 }
         
     	 Message msg;
     	 // More than 10 characters are needed: "PASSWORD:1234" forwards "1234", while "PASSWORD:1"
     	 // is ignored, as is any text with neither prefix.
     	 if(str.length() > 10 && 0 == str.substring(0, 9).compareTo("PASSWORD:"))
     	 {
     		 // SetMsg.PassWordInterface picks the screen that asked; if that screen is not open,
     		 // the password is dropped.
     		 if(UserActivity.USERPASSWORD.equals(SetMsg.PassWordInterface) && UserActivity.homeactivity != null)
     		 {
	     	    msg = Message.obtain();
	 			msg.obj = str.substring(9);
	 			msg.what = UserActivity.HASPASSWORD;
	 			UserActivity.homeactivity.mHandler.sendMessage(msg);
     		 }
     		 else if(SettingActivity.SETTINGPASSWORD.equals(SetMsg.PassWordInterface) && SettingActivity.setactivity != null)
     		 {
	     	    msg = Message.obtain();
	 			msg.obj = str.substring(9);
	 			msg.what = SettingActivity.HASPASSWORD;
	 			SettingActivity.setactivity.mHandler.sendMessage(msg);
     		 }
     	 }
     	 else if(str.length() > 10 && 0 == str.substring(0, 10).compareTo("PAGETITLE:"))
     	 {
     		 // For "PAGETITLE:Intro\nEnd", loadPPtPage gets "Intro\nEnd".
     		 loadPPtPage(str.substring(10));
     	 }
    }
	
	/**
	 * Splits content on '\n' and sends each non-empty line as PPTITEMS with five leading spaces,
	 * then PPTPAGEVIEW to mark the end. For "a\n\nb", lines "a" and "b" are sent.
	 */
	private void loadPPtPage(String content)
	{
		while(content.length() != 0)
		{
			String onePage = content.substring(0, content.indexOf('\n') == -1 ? content.length() : content.indexOf('\n'));
			content = content.substring(content.indexOf('\n') == -1 ? content.length() : (content.indexOf('\n') + 1));
			if(onePage.length() != 0)
			{
				if(MainActivity.mainactivity != null)
				{
					Message msg;
					msg = Message.obtain();
					msg.what = FunWindowMag.PPTITEMS;
					msg.obj = "     " + onePage;
				    MainActivity.mainactivity.mHandler.sendMessage(msg);
				}
			}
		}
		
		// The end marker is sent even when no line was.
		if(MainActivity.mainactivity != null)
		{
			Message msg;
			msg = Message.obtain();
			msg.what = FunWindowMag.PPTPAGEVIEW;
		    MainActivity.mainactivity.mHandler.sendMessage(msg);
		}
	}
	
	public void disConnectwifi()
    {
		// Closing ds first ends the UDP receive loop before the TCP side is torn down.
		if(ds != null)
    	{
    		ds.close();
    		ds = null;
    	}
    	tcpConnect.disConnectwifi();
    	DeviceAdapter.resetConnectPos();
    	SetMsg.successConection = false;
    }
	
	public void sendMsg(final String str)
	{
		// With no bound UDP socket, the message is dropped.
		if(ds != null)
		{
			// Sending happens on a new thread, so the caller never blocks on the network.
			new Thread() 
		    {
		    	public void run() 
		    	{
		    		ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(baos);
					try 
					{
						dos.write(str.getBytes("UTF-8"));
						dos.flush();
					} 
					catch (IOException e1) 
					{
						e1.printStackTrace();
					}
					
					byte[] buf = baos.toByteArray();
					try {
						// Addressed to the server's IP at udpPort, the same port number bound
						// locally.
						DatagramPacket dp = new DatagramPacket(buf, buf.length,new InetSocketAddress(ip, udpPort));
						// Checked again because disConnectwifi may clear ds after the outer check.
						if(ds != null)
							ds.send(dp);
					} 
					catch (SocketException e) 
					{
						Log.e("udpmsg", e.getMessage());
						e.printStackTrace();
					}
					catch (IOException e) 
					{
						Log.e("udpmsg", e.getMessage());
						e.printStackTrace();
					}
		        }
		    }.start();
		}
	}
}
