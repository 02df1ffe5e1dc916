package com.zalvirex.remote.tools;

import com.zalvirex.bluetooth.tools.BluetoothConector;
import com.zalvirex.wifi.tools.WifiConnector;

/**
 * The connectionStation facilitate connection by blueTooth or Wifi. use Blueconnector by blueTooth;use WifiConnector by wifi.
 *
 */


public class ConnectionStation {
	

	/**
	 * Message code sent to a screen's handler when a connection has to be reported as lost, for
	 * example after an auto-connect fails.
	 */
	public static final int DISCONECTTIPE = 0x17;// stipe that disconect when send data fail.
	
	public BluetoothConector blueConnector = new BluetoothConector();
	
    /**
     * The two numbers are passed straight to the WifiConnector constructor; both ends of the link
     * must agree on them.
     */
    public WifiConnector wifiConnector = new WifiConnector(9373,9473); // init connector for wifi
    
    
}
