/*
 * Splash screen shown at launch. On each start it starts WifiBluetoothMagService and copies saved
 * settings into static fields. If reconnecting is enabled and the last way's radio is on, it adds
 * a connectLast extra naming that way to the UserActivity intent. After the delay it opens
 * UserActivity and finishes.
 */
package com.zalvirex.welcome.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;

import com.zalvirex.remote.control.R;
import com.zalvirex.remote.tools.SetMsg;
import com.zalvirex.remote.tools.WifiBluetoothMagService;

/*
 * It is the activity on start.
 */
public class LoadingActivity extends Activity {

	private Handler mHandler = new Handler();

	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadingview);
        // Built once, so the extras WetherConnectLast adds travel with the delayed launch.
        intent = new Intent(getApplicationContext(), UserActivity.class);
	}

	@Override
	protected void onStart() {
		// The service's onStartCommand runs on the main thread after this callback returns, so the
		// flags getSetOption sets are in place when openConnectSeting reads them.
		startService(new Intent(LoadingActivity.this,WifiBluetoothMagService.class));
		getSetOption();
		WetherConnectLast();
        // The home screen opens after 3000 ms. onStop drops a launch still pending, so leaving
        // the splash opens nothing and a return queues the only one.
        mHandler.postDelayed(new Runnable() {
			public void run() {
				startActivity(intent);
				finish();
			}
		}, 3000);

		super.onStart();
	}

	@Override
	protected void onStop() {
		mHandler.removeCallbacksAndMessages(null);
		super.onStop();
	}
	
	/* get the share setting data and put into the staticsetMsg. */
	private void getSetOption()
	{
		SharedPreferences setprefs = getSharedPreferences(SettingActivity.SAVE_NAME,Context.MODE_PRIVATE);
		
		SettingActivity.openBluetooth = setprefs.getBoolean(SettingActivity.KEY_OPENBLUTOOTH, false);
		SettingActivity.openWifi = setprefs.getBoolean(SettingActivity.KEY_OPENWIFI, false);
		SettingActivity.conectLast = setprefs.getBoolean(SettingActivity.KEY_CONECTLAST,false);
		// Defaults to null when nothing was saved, and WetherConnectLast then marks no reconnect.
		SetMsg.lastAdress = setprefs.getString(SettingActivity.KEY_LASTADRSS, null);
		SetMsg.lastConnectByWay = setprefs.getString(SettingActivity.KEY_LASTCONNECTWAY, null);
		
	}

	private void WetherConnectLast()
	{
		if(SettingActivity.conectLast)
		{		
	        BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
	        WifiManager mWifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        	// Checks the radio's state as it is now, not after the service switches it on. With
        	// the radio off, no reconnect is marked and connectByWay is left unchanged.
        	if(SetMsg.CONNECT_BYBLUETOOTH.equals(SetMsg.lastConnectByWay))
        	{        		
        	     if(blueadapter != null && blueadapter.isEnabled())
        	    	if((SetMsg.lastAdress != null ))
                    {   
	        	    	  SetMsg.lastblueToothAddress = SetMsg.lastAdress;
			    	      Bundle b = new Bundle();
			    	      b.putString("connectLast", SetMsg.lastConnectByWay);
			    	      intent.putExtras(b);
			    	      SetMsg.connectByWay = SetMsg.lastConnectByWay;
        	      }
        	}
        	else if(SetMsg.CONNECT_BYWIFI.equals(SetMsg.lastConnectByWay))
    		{     
    			 if(mWifiManager != null && SetMsg.lastAdress != null && mWifiManager.isWifiEnabled()){
    			       SetMsg.lastWifiIP = SetMsg.lastAdress;
    			       Bundle b = new Bundle();
    			       b.putString("connectLast", SetMsg.lastConnectByWay);
    			       intent.putExtras(b);
    			       SetMsg.connectByWay = SetMsg.lastConnectByWay;	            		
                 }
    		}
		}
	}
}
