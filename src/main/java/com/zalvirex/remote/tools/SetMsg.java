/*
 * Holds the app-wide static state that the activities and the connection service share. It has
 * fixed string tags for the connection way and for the screen in front, plus changeable fields for
 * addresses, the chosen way and the current screen. Readers compare stored values against these
 * tags with equals, so a tag's text must match what saved preferences hold.
 */
package com.zalvirex.remote.tools;

/**
 * @setMag It differ which connect way is. 
 * @interface swich If recive the connect succe return. 
 */
public class SetMsg {

	   
		public static final String CONNECT_BYBLUETOOTH = "blueConnected";

		public static final String CONNECT_BYWIFI = "wifiConnected";
	    
		public static final String  HOME_INTERFACE = "home_interface";
		
		public static final String SET_INTERFACE="setting_interface";
		
		public static final String FUNCTION_INTERFACE = "function_interface";
	
		public static final String ABOAT_INTERFACE = "aboat_interface";
	    
	    public static final String CLEARFI = "clearfi";

		public static final  String ITUNES = "itunes";
		
		public static final  String POWERDVD = "powerdvd";
		
		public static final  String YOUTUBE = "youtube";
	    
		public static final  String MEDIAPLAYER = "mediaplayer";

		   
		public static String  BlueToothAddress = null ;
		
		public static String lastblueToothAddress = null;
		
		public static String wifiIP = null;
		
		public static String lastWifiIP = null;
		
		public static String lastAdress = null;
		
		/**
		 * Set to one of the CONNECT_BY tags; connectAuto and the password screen's back handling
		 * branch on it.
		 */
		public static String connectByWay = null;
		
		public static String lastConnectByWay = null;
		
		public static boolean successConection = false;// if the conection is true.
		
		public static String PlayerName = null;
		
		public static String PassWordInterface = null;
		
		public static boolean AutoConnect = false;
     
		/**
		 * Each activity's onResume writes one of the INTERFACE tags here, and AutoConnectFail
		 * reads it to pick the screen that gets the disconnect message.
		 */
		public static String currentInterface = null;


	}
