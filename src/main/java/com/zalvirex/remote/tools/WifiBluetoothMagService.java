/*
 * Android service that switches Bluetooth and Wi-Fi on when started and off when destroyed,
 * following static flags on SettingActivity. onCreate publishes the instance through sermsg and
 * builds a ConnectionStation, whose connectors connectAuto picks by SetMsg.connectByWay.
 * onStartCommand runs the switch-on step on every start. onDestroy runs the switch-off step,
 * releases the Wi-Fi lock, clears AutoConnect and drops sermsg. AutoConnectFail sends a disconnect
 * message to whichever screen SetMsg.currentInterface names.
 */
package com.zalvirex.remote.tools;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.widget.Toast;

import com.zalvirex.function.ui.MainActivity;
import com.zalvirex.remote.control.R;
import com.zalvirex.welcome.ui.SettingActivity;
import com.zalvirex.welcome.ui.UserActivity;

/**
 * Service use manage the WIFI and BLUETOOTH connect states. 
 *
 */

public class WifiBluetoothMagService extends Service {

	public ConnectionStation conn;

	private WifiManager mWifiManager;
	
	private WifiManager.WifiLock mWifiLock;
	
	private BluetoothAdapter blueadapter;

	/**
	 * Static handle that lets activities reach the running service; it is null before onCreate and
	 * after onDestroy.
	 */
	public static WifiBluetoothMagService sermsg = null;// getInstant 

	
	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound; returning null refuses binding.
		return null;
	}

	
	@Override
	public void onCreate() {
		
		sermsg = this;
		conn = new ConnectionStation();
		blueadapter = BluetoothAdapter.getDefaultAdapter();
		mWifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		super.onCreate();
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		openConnectSeting();		
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Auto-Connect fuction.
	 */
	public void connectAuto()
	{
		// A way other than the two CONNECT_BY tags starts no connection.
		if(SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH))
		{
			conn.blueConnector.conectBluetooth(SetMsg.BlueToothAddress);
		}
		else if(SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI))
		{
			conn.wifiConnector.connect(SetMsg.wifiIP);
		}
	}
	/**
	 *
	 * return disconnect when AutoConnect was fail.
	 */
	public void AutoConnectFail(){
		// The comparison runs from the constant side, so a null currentInterface matches neither
		// branch. Other screens get no message.
		if(SetMsg.FUNCTION_INTERFACE.equals(SetMsg.currentInterface))
		{
			MainActivity.mainactivity.mHandler.sendEmptyMessage(ConnectionStation.DISCONECTTIPE);
		}
		else if(SetMsg.HOME_INTERFACE.equals(SetMsg.currentInterface))
		{
			UserActivity.homeactivity.mHandler.sendEmptyMessage(ConnectionStation.DISCONECTTIPE);
		}
	}
	
    private void CreatWifiLock()
    {
    	if(mWifiManager != null)
    	{
    	    // The lock is created only at the moment Wi-Fi is switched on here. If Wi-Fi was
    	    // already on, no lock is taken; a lock from an earlier start is reused.
    	    if(mWifiLock == null)
    	    	mWifiLock = mWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "ArcClientWifiLock");
    	    mWifiLock.setReferenceCounted(true);
    	    if(!mWifiLock.isHeld())
    	   		mWifiLock.acquire();
        }	
    }
    
    private void releaseWifiLock()
    {
    	if(mWifiLock != null)
    	{
    		if(mWifiLock.isHeld())
    		{
    		   // Reference counting is switched off before release, so one release frees the lock
    		   // whatever count acquire built up.
    		   mWifiLock.setReferenceCounted(false);
               mWifiLock.release();
               // Nulling the field lets a later CreatWifiLock build a fresh lock.
               mWifiLock = null;
    		}
    	}
    }
	
	private void openConnectSeting(){
		
		if(SettingActivity.openBluetooth){			
			if(blueadapter != null)
			{			
				if(!blueadapter.isEnabled())
				{
				    blueadapter.enable();
				}
			}		
			else
			{	
			   Toast.makeText(getApplicationContext(), R.string.device_no_blutooth, 200).show(); 
			}

		}
		
		if(SettingActivity.openWifi){
			if((mWifiManager!= null) && (!mWifiManager.isWifiEnabled()))
			{
				mWifiManager.setWifiEnabled(true);
				
				CreatWifiLock();
			}
			else if(mWifiManager == null)
			{
			   Toast.makeText(getApplicationContext(), R.string.device_no_wifi, 200).show(); 
			}
			
		}
	}

	private void closeConnectSeting(){
		
		if(SettingActivity.closeBluetooth)
		{
	   	    if(blueadapter != null && blueadapter.isEnabled())
		    {
		         blueadapter.disable();
		         blueadapter = null;
		    }
		}
		
		if(SettingActivity.closeWifi)
		{
	   	    if(mWifiManager != null && mWifiManager.isWifiEnabled())
	   	    {
	   	         mWifiManager.setWifiEnabled(false);
	   	         mWifiManager = null;
	   	    }
		}	
	}
	@Override
	public void onDestroy() {
		closeConnectSeting();
		releaseWifiLock();
		SetMsg.AutoConnect = false;
		sermsg = null;
		super.onDestroy();
	}
	
}
