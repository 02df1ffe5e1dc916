/*
 * Keeps one TCP connection to a server and watches it. connect stores the address and opens the
 * socket on a background thread. On success that thread starts a receive thread and, 2000 ms
 * later, a ping loop driven by mHandler; in either case it reports success or fail to the owning
 * WifiConnector's handler. The receive thread reads length-prefixed messages, answers the server's
 * IsConnected check and stops on QuitServer. The ping loop writes a probe every 5000 ms and tells
 * the current screen once a write fails. The socket and streams are shared fields that
 * disConnectwifi closes and clears.
 */
package com.zalvirex.wifi.tools;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalvirex.function.ui.MainActivity;
import com.zalvirex.remote.tools.ConnectionStation;
import com.zalvirex.remote.tools.SetMsg;
import com.zalvirex.welcome.ui.SettingActivity;
import com.zalvirex.welcome.ui.UserActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

public class TcpConnector
{
	/**
	 * Delay in milliseconds between ping probes once the loop is running.
	 */
	private final int checkWifiTime = 5000;
	private int tcp_port;
	private String serverIP;
	private Socket s = null;
	private DataOutputStream dos = null;
	private DataInputStream dis = null;
	/**
	 * Set as soon as the socket exists; the connect thread's finally block reads it to choose
	 * between success and fail.
	 */
	private boolean bconn = false;
	private WifiConnector wifi;
	private Thread th;
	
	public TcpConnector(WifiConnector wifi,int tcpport)
	{
		this.wifi = wifi;
		this.tcp_port = tcpport;
	}
	
	public void stopPing()
	{
		// Dropping the queued message ends the loop, though a probe thread already started still
		// runs once.
		mHandler.removeMessages(0);
	}
	
	/**
	 * Self-rescheduling ping loop: each message queues the next one 5000 ms later before probing,
	 * so removeMessages(0) is the only way to stop it. The probe writes to the socket, so it runs
	 * on a thread of its own, off the UI thread that handles these messages.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			mHandler.sendEmptyMessageDelayed(0, checkWifiTime);
			new Thread()
			{
				public void run()
				{
					pingWifiConnect();
				}
			}.start();
		}
	};
	
	private void pingWifiConnect()
	{
		// The probe is written raw, with no length header, and a failed write is treated as a lost
		// connection.
		String strServer = "NETDATA:";
    	if(!sendMsg(strServer))
    	{
    		// Tells the visible screen, then cancels the ping that this message queued before
    		// starting the probe.
    		serverRefuseConect();
    		mHandler.removeMessages(0);
    	}
	}
	
	public void connect(String serverIP)
	{
		this.serverIP = serverIP;
		new ConnectThread().start();
	}
	
	private class ConnectThread extends Thread 
	{
		public void run() 
        {
			try 
		    {
				// Blocks until the server accepts, which is why this runs on its own thread; an
				// unknown or unreachable host lands in a catch with bconn still false.
				s = new Socket(serverIP, tcp_port);
				bconn = true;
				dis = new DataInputStream(s.getInputStream());
				dos = new DataOutputStream(s.getOutputStream());
				startReaceiveThread();
				// The first probe comes 2000 ms after connecting, and later ones 5000 ms apart.
				mHandler.sendEmptyMessageDelayed(0, 2000);
		    } 
		    catch (UnknownHostException e) 
		    {
		    	Log.e("tcpmsg", "can not find server");
		    	e.printStackTrace();
		    }catch (IOException e) 
		    {
		    	Log.e("tcpmsg", "getinputStream fail");
		    	e.printStackTrace();
		    } 
		    finally
		    {
		    	// Runs on every path, so the WifiConnector handler gets one of success or fail for
		    	// each connect call.
		    	if(bconn)
		    		wifi.mHandler.sendEmptyMessage(wifi.success);
		    	else
		    		wifi.mHandler.sendEmptyMessage(wifi.fail);
		    }
        }
	}
	
	private void startReaceiveThread()
	{
		th = new Thread(new TCPReceived());
		th.start();
	}
	
	private boolean sendMsg(String str)
	{
		boolean isConnect = false;
		// Read once: the ping thread can get here while disConnectwifi clears dos.
		DataOutputStream out = dos;
		// With no open stream nothing is written and false is returned.
		if(out != null)
		{
			try 
			{
				out.write(str.getBytes("UTF-8"));
				out.flush();
				isConnect = true;
			} 
			catch (IOException e) 
			{
				Log.e("tcpmsg", "writeOutputStream fail");
			}
		}
		return isConnect;
	}
	
	private class TCPReceived implements Runnable
	{
		/**
		 * Holds one message body, so any length above 1000 is rejected rather than read.
		 */
		byte[] buf = new byte[1000];
		String strServer = "IsConnected";
	    String strSendMsg = "YesIsConnected";
	    String strQuitServer = "QuitServer";
		int bytesRead =0;
		int dataSize = 0;
		public void run() 
		{
			try 
			{
		        if(dis != null)
		        {
		        	// First header read; -1 at end of stream skips the loop and the thread ends
		        	// without disconnecting.
		        	bytesRead = dis.read(buf, 0, 4);
		        }
				while(bytesRead > 0)
				{
					// One read may return only part of the header; the rest is read in full, and
					// a connection closed before it throws EOFException.
					dis.readFully(buf, bytesRead, 4 - bytesRead);
					// 4-byte little-endian length header
					dataSize=0;
		            dataSize|=buf[3]&0xff;   
		            dataSize<<=8;   
		            dataSize|=buf[2]&0xff;   
		            dataSize<<=8;   
		            dataSize|=buf[1]&0xff;   
		            dataSize<<=8;   
		            dataSize|=buf[0]&0xff; 
		            // Header bytes 05 00 00 00 give 5; a negative length or one above 1000 ends
		            // the session through the IOException branch.
		            if(dataSize < 0 || dataSize > buf.length)
		            {
		            	throw new IOException("invalid message length: " + dataSize);
		            }
		            int totalRead;
		            for(totalRead = 0; totalRead < dataSize; totalRead += bytesRead)
		            {
		            	// At most 256 bytes per call: a 600-byte body takes reads of up to 256,
		            	// 256 and 88, and totalRead advances by whatever each read returns.
		            	int counttemp = dataSize - totalRead > 256 ?256:dataSize - totalRead;
		            	bytesRead = dis.read(buf, totalRead, counttemp);
		            	if(bytesRead < 0)
		            	{
		            		throw new IOException("connection closed while reading message");
		            	}
		            }
					String str = new String(buf, 0, totalRead, "UTF-8");

					if(str.equals(strServer))
					{
						// The reply goes out raw, without a length header.
						dos.write(strSendMsg.getBytes("UTF-8"));
					    dos.flush();
					}
					else if(str.equals(strQuitServer))
					{
						// QuitServer stops pinging, tells the screen and leaves the loop; the
						// streams are not closed here.
						stopPing();
						serverRefuseConect();
						break;
					}
					// Next header; end of stream gives -1 and ends the loop.
					if(dis != null)
				        bytesRead = dis.read(buf,0,4);
				}
			}
			catch (SocketException e) 
		    {
				// Closing the socket, as disConnectwifi does, makes a blocked read throw
				// SocketException, which is only logged, so disConnectwifi is not called a second
				// time.
				Log.e("tcpmsg", "quit tcp connect");
		    	e.printStackTrace();
		    }
			catch (IOException e) 
			{
				// Any other read failure, a bad header included, marks the session down and closes
				// everything.
				SetMsg.successConection = false;
				disConnectwifi();
				Log.e("tcpmsg", "readMsg fail");
				e.printStackTrace();
			}
		}
	}
	
	public void disConnectwifi()
	{
		
	    try 
	    {
	    	if(th != null)
		    {
	    		bconn = false;
		    }
	    	// Each resource is closed and then nulled, so a repeat call skips it and sendMsg sees
	    	// no stream.
	    	if(dos != null)
	    	{
		    	dos.close();
		    	dos = null;
	    	}
	    	if(dis != null)
	    	{
	    		dis.close();
    		    dis = null;
	    	}
	    	if(s != null)
	    	{
    		    s.close();
    		    s = null;
	    	}
	    }
	    catch (IOException e1) 
		{
	    	Log.e("tcpmsg", "colose tcp fail");
			e1.printStackTrace();
		}
	}
	
	/**
	 * DISCONECTTIPE goes only to the activity named by SetMsg.currentInterface; other values send
	 * nothing.
	 */
	private void serverRefuseConect()
	{
		if(SetMsg.FUNCTION_INTERFACE.equals(SetMsg.currentInterface))
		  MainActivity.mainactivity.mHandler.sendEmptyMessage(ConnectionStation.DISCONECTTIPE);
		else if(SetMsg.HOME_INTERFACE.equals(SetMsg.currentInterface))
		  UserActivity.homeactivity.mHandler.sendEmptyMessage(ConnectionStation.DISCONECTTIPE);
		else if(SetMsg.SET_INTERFACE.equals(SetMsg.currentInterface))
		  SettingActivity.setactivity.mHandler.sendEmptyMessage(ConnectionStation.DISCONECTTIPE);
	}
}
