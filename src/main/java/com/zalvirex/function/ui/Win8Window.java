/*
 * Builds a panel of remote-control buttons and turns each click into a key stroke sent to the
 * connected host. While the panel is built, ParseFile fills a key-name-to-code map from a raw XML
 * resource. After that, each button's listener looks up its code and sends "DN:<code>" and then
 * "UP:<code>" over the Bluetooth or Wi-Fi connector chosen by SetMsg.connectByWay. Clicks do
 * nothing unless SetMsg.successConection is true. Several buttons also play a short shrink
 * animation when pressed.
 */
package com.zalvirex.function.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.zalvirex.remote.control.R;
import com.zalvirex.remote.tools.SetMsg;
import com.zalvirex.remote.tools.WifiBluetoothMagService;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Win8Window extends WindowBase {
	
	private ImageView win8_enter;
	private ImageView win8_right;
	private ImageView win8_left;
	private ImageView win8_up;
	private ImageView win8_down;
	private ImageView win8_tab;
	private ImageView win8_right_menu;
	private ImageView win8_bottom_menu;
	private ImageView win8_window;
	private ImageView win8_quit;
	private ImageView win8_search;
	
	private ScaleAnimation anim_scale;
	
	
	/**
	 * Each name must appear as a keyname in the raw resource, because the looked-up value is
	 * unboxed to int when it is passed to keyPress and keyRelease.
	 */
	private final String KEYWIN8UP="win8Up";
	private final String KEYWIN8LEFT="win8Left";
	private final String KEYWIN8DOWN="win8Down";
	private final String KEYWIN8RIGHT="win8Right";
	private final String KEYWIN8ENTER="win8Enter";
	private final String KEYWIN8_MENURIGHT="win8MenuRight";
	private final String KEYWIN8_MENUBOTTOM="win8MenuBottom";
	private final String KEYWIN8_WIN="win8Win";
	private final String KEYWIN8_QUIT="win8Exit";
	private final String KEYWIN8_DESK = "win8Desk";
	private final String KEYWIN8_TAB = "win8Tab";
	
	/**
	 * Filled once by ParseFile; a repeated keyname keeps the last value read.
	 */
	private HashMap<String, Integer> keyValue=new HashMap<String, Integer>();
	private MainActivity mainactivity;
	private boolean visible=false;

	
	public Win8Window(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Field initializers such as keyValue have run by this point, so ParseFile can write into
		// the map.
		getViews();
	}
	
	public Win8Window(Context context,MainActivity mainactivity) {
		super(context);
		this.mainactivity=mainactivity;
		getViews();
	}
	
	private void getViews() {
		// Parsing comes first so the map is full before any listener can fire.
		ParseFile();
		// Inflating with a null parent drops the root's layout_ attributes, so addView gives it
		// FrameLayout default params.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.win8view, null);
		this.addView(view);
		this.win8_enter=(ImageView) view.findViewById(R.id.win8ok);
		this.win8_right=(ImageView) view.findViewById(R.id.win8right);
		this.win8_left=(ImageView) view.findViewById(R.id.win8left);
		this.win8_up=(ImageView) view.findViewById(R.id.win8up);
		this.win8_down=(ImageView) view.findViewById(R.id.win8down);
		this.win8_tab=(ImageView) view.findViewById(R.id.win8tab);
		this.win8_right_menu=(ImageView) view.findViewById(R.id.win8rightmenu);
		this.win8_window=(ImageView) view.findViewById(R.id.win8win);
		this.win8_quit=(ImageView) view.findViewById(R.id.win8exit);
		this.win8_bottom_menu=(ImageView) view.findViewById(R.id.win8botommenu);
		this.win8_search = (ImageView) view.findViewById(R.id.win8search);
		
		// Every button gets its own listener instance, but all of them share the single switch on
		// the view id.
		this.win8_enter.setOnClickListener(new Win8Lis());
		this.win8_right.setOnClickListener(new Win8Lis());
		this.win8_left.setOnClickListener(new Win8Lis());
		this.win8_up.setOnClickListener(new Win8Lis());
		this.win8_down.setOnClickListener(new Win8Lis());
		this.win8_tab.setOnClickListener(new Win8Lis());
		this.win8_right_menu.setOnClickListener(new Win8Lis());
		this.win8_window.setOnClickListener(new Win8Lis());
		this.win8_quit.setOnClickListener(new Win8Lis());
		this.win8_bottom_menu.setOnClickListener(new Win8Lis());
		this.win8_search.setOnClickListener(new Win8Lis());
		
		// Scales from full size to 80% about the centre over 50 ms; the one instance is restarted
		// for whichever animated button is clicked.
		this.anim_scale = new ScaleAnimation(1f,0.8f,1.0f,0.8f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		anim_scale.setDuration(50);
	}
	
	@Override
	public void ChangeVisible(boolean visible) {
		this.visible=visible;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
	}
	
	private class Win8Lis implements OnClickListener{
		
		@Override
		public void onClick(View v) {
			// Without a connection, a click produces neither a message nor an animation.
			if(SetMsg.successConection){
				switch (v.getId()) {
				case R.id.win8ok:{
					// Press and release are sent back to back, so one click gives one complete key
					// stroke.
					keyPress(keyValue.get(KEYWIN8ENTER));
					keyRelease(keyValue.get(KEYWIN8ENTER));
				}
					break;
				case R.id.win8exit:{
					win8_quit.startAnimation(anim_scale);
					keyPress(keyValue.get(KEYWIN8_QUIT));
					keyRelease(keyValue.get(KEYWIN8_QUIT));
				}
					break;
				case R.id.win8rightmenu:{
					win8_right_menu.startAnimation(anim_scale);
					keyPress(keyValue.get(KEYWIN8_MENURIGHT));
					keyRelease(keyValue.get(KEYWIN8_MENURIGHT));
				}
					break;
				case R.id.win8win:{
					win8_window.startAnimation(anim_scale);
					keyPress(keyValue.get(KEYWIN8_WIN));
					keyRelease(keyValue.get(KEYWIN8_WIN));
				}
					break;
				case R.id.win8botommenu:{
					win8_bottom_menu.startAnimation(anim_scale);
					keyPress(keyValue.get(KEYWIN8_MENUBOTTOM));
					keyRelease(keyValue.get(KEYWIN8_MENUBOTTOM));
				}
					break;
				// The arrow and enter buttons send keys without animating.
				case R.id.win8up:
					keyPress(keyValue.get(KEYWIN8UP));
					keyRelease(keyValue.get(KEYWIN8UP));
					break;
				case R.id.win8left:
					keyPress(keyValue.get(KEYWIN8LEFT));
					keyRelease(keyValue.get(KEYWIN8LEFT));
					break;
				case R.id.win8down:
					keyPress(keyValue.get(KEYWIN8DOWN));
					keyRelease(keyValue.get(KEYWIN8DOWN));
					break;	
				case R.id.win8right:
					keyPress(keyValue.get(KEYWIN8RIGHT));
					keyRelease(keyValue.get(KEYWIN8RIGHT));
					break;
				case R.id.win8tab:
					win8_tab.startAnimation(anim_scale);
					keyPress(keyValue.get(KEYWIN8_TAB));
					keyRelease(keyValue.get(KEYWIN8_TAB));
					break;
				case R.id.win8search:
					win8_search.startAnimation(anim_scale);
					// The search button sends the code stored under "win8Desk".
					keyPress(keyValue.get(KEYWIN8_DESK));
					keyRelease(keyValue.get(KEYWIN8_DESK));
					
					break;
				default:
					break;
				}
			}
			
		}
	}
	
	private void keyPress(int value){
		// When connectByWay matches neither constant, nothing is sent.
		if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH)) {
			// A code of 5, for example, goes out as the text "DN:5".
			WifiBluetoothMagService.sermsg.conn.blueConnector
					.sendMsg("DN:"+value);
		} else if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI)) {
			WifiBluetoothMagService.sermsg.conn.wifiConnector
					.sendMsg("DN:"+value);
		}
	}
	
	/**
	 * Mirrors keyPress but uses the "UP:" prefix.
	 */
	private void keyRelease(int value){
		if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH)) {
			WifiBluetoothMagService.sermsg.conn.blueConnector
					.sendMsg("UP:"+value);
		} else if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI)) {
			WifiBluetoothMagService.sermsg.conn.wifiConnector
					.sendMsg("UP:"+value);
		}
	}
	
	// Reads the key name to key code mapping from res/raw/win8key
	private void ParseFile()
	{
		XmlPullParserFactory pullFactory;
		// try-with-resources closes the raw stream on every exit path, including the early return.
		try (InputStream keys = getResources().openRawResource(R.raw.win8key)) {
			pullFactory = XmlPullParserFactory.newInstance();
			XmlPullParser pullParser = pullFactory.newPullParser();
			pullParser.setInput(keys,"UTF-8");
			int eventType = pullParser.getEventType();
			String tagName;
			// These hold the most recent keyname and keyvalue and are stored together at each
			// closing keymap tag; a keymap with no keyvalue reuses the previous value, or -10 if
			// none was read yet.
			String tempkey=null;
			int tempvalue=-10;
			while(eventType!=XmlPullParser.END_DOCUMENT)
			{		
				try{
					// getName() is null for text events, but only the tag cases use it.
					tagName = pullParser.getName();
					switch(eventType)
					{
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							if ("keyname".equals(tagName)) {
								// nextText() leaves the parser on the element's end tag, so the
								// next() call skips past it and the switch never sees that tag.
								tempkey=pullParser.nextText();
							} else if ("keyvalue".equals(tagName)) {
								// Non-numeric text throws NumberFormatException, which neither
								// catch block handles, so it propagates out of construction.
								tempvalue=Integer.parseInt(pullParser.nextText());
							}
							break;
						case XmlPullParser.END_TAG:
							if(tagName.equals("keymap")){
								keyValue.put(tempkey, tempvalue);
							}
							break;
						}	
					eventType = pullParser.next();		
				}catch(IOException e)
				{
					Log.e(getClass().getSimpleName(), e.getMessage());
					e.printStackTrace();
					// An I/O error ends parsing early, but entries stored before it remain in the
					// map.
					return;
				}		
			}		
		} catch (XmlPullParserException | IOException e1) {
			// Malformed XML, thrown by next() as XmlPullParserException, lands here and likewise
			// keeps the entries read so far.
			Log.e(getClass().getSimpleName(), e1.getMessage());
			e1.printStackTrace();
		}

	}

}
