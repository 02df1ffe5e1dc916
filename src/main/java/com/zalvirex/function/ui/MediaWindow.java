/*
 * Turns a container view into a remote control for several media players, sending key codes to
 * another device over Bluetooth or Wi‑Fi. ChoosePlayer shows a chooser layout, and
 * PlayerChooseMonitor swaps in one of four player layouts and sends a "LOAD PROFILE" message
 * naming that player. Each player layout loads its name-to-code map from a raw XML resource the
 * first time it is needed. A button click looks up a code in that map and sends a press then a
 * release. The layout's listing button returns to the chooser, so the chooser and player layouts
 * take turns as the only child of this view.
 */
package com.zalvirex.function.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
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

/**
 * Only one layout is attached at a time: each view-building method starts with removeAllViews, so
 * the button fields of a layout that is not showing still point at detached views.
 */
public class MediaWindow extends WindowBase {
	/**
	 * Stays null when the view is built from XML through the AttributeSet constructor.
	 */
	private MainActivity mainactivity;
	private boolean visible;
	/**
	 * Fullscreen toggle for the layout built by getItunesView; it is shared by all ItunesMonitor
	 * instances because it lives on the outer class.
	 */
	private boolean isfullscreen;
	
	/**
	 * Key names matched against the keyname text in the raw XML files; a click looks one up to
	 * find the code to send.
	 */
	private final String KEY_MEDIAPLAYER_PLAY = "mediaplayer_play";
	private final String KEY_MEDIAPLAYER_NEXT = "mediaplayer_next";
	private final String KEY_MEDIAPLAYER_PRIVIOUS = "mediaplayer_privious";
	private final String KEY_MEDIAPLAYER_SPEED = "mediaplayer_speed";
	private final String KEY_MEDIAPLAYER_SPEEDBACK = "mediaplayer_speedback";
	private final String KEY_MEDIAPLAYER_STOP = "mediaplayer_stop";
	private final String KEY_MEDIAPLAYER_LOOP = "mediaplayer_repeat";
	private final String KEY_MEDIAPLAYER_RANDOM = "mediaplayer_random";
	private final String KEY_MEDIAPLAYER_FULLSCREEN = "mediaplayer_fullscreen";
	private final String KEY_MEDIAPLAYER_SILENT = "mediaplayer_silent";

	/**
	 * Names looked up only in clearfiPlayerkeyValue, which ParseFile fills from R.raw.clearfikey.
	 */
	private final String KEY_MEDIACLEARFI_PLAY = "mediaclearfi_play";
	private final String KEY_MEDIACLEARFI_NEXT = "mediaclearfi_next";
	private final String KEY_MEDIACLEARFI_PRIVIOUS = "mediaclearfi_privious";
	private final String KEY_MEDIACLEARFI_STOP = "mediaclearfi_stop";
	private final String KEY_MEDIACLEARFI_SILENT = "mediaclearfi_silent";

	/**
	 * Names looked up in otherPlayerkeyValue, shared by the layouts from getItunesView and
	 * getPowerdvdView.
	 */
	private final String KEY_MEDIA_PLAY= "media_play";
	private final String KEY_MEDIA_NEXT = "media_next";
	private final String KEY_MEDIA_PRIVIOUS = "media_privious";
	private final String KEY_MEDIA_SPEED = "media_speed";
	private final String KEY_MEDIA_SPEEDBACK = "media_speedback";
	private final String KEY_MEDIA_STOP = "media_stop";
	private final String KEY_MEDIA_LOOP = "media_repeat";
	private final String KEY_MEDIA_RANDOM = "media_random";
	private final String KEY_MEDIA_FULLSCREEN = "media_fullscreen";
	private final String KEY_MEDIA_EXITSCREEN = "media_exitscreen";
	private final String KEY_MEDIA_SILENT = "mediaplayer_silent";
	private final String KEY_MEDIA_FIRST = "media_playfirst";
	private final String KEY_MEDIA_END = "media_playend";

	/**
	 * Filled once, from R.raw.mediaplayerkey, the first time getMediaPlayerView runs.
	 */
	private HashMap<String, Integer> mediaPlayerkeyValue = new HashMap<String, Integer>();
	/**
	 * Filled from R.raw.otherplayerkey by whichever of getItunesView or getPowerdvdView runs
	 * first; the other then reuses it.
	 */
	private HashMap<String, Integer> otherPlayerkeyValue = new HashMap<String, Integer>();
	/**
	 * Filled once, from R.raw.clearfikey, the first time getClearfiView runs.
	 */
	private HashMap<String, Integer> clearfiPlayerkeyValue = new HashMap<String, Integer>();

	private ImageView play_mediaplayer; 
	private ImageView play_clearfi; 
	private ImageView play_itunes; 
	private ImageView play_powerdvd; 
	
	private ImageButton mediaplayer_play_randomplay;
	private ImageButton mediaplayer_play_refresh;
	private ImageButton mediaplayer_play_fullscreen;
	private ImageButton mediaplayer_play_speedback;
	private ImageButton mediaplayer_play_stop;
	private ImageButton mediaplayer_play_speed;
	private ImageButton mediaplayer_play_nextbefore;
	private ImageButton mediaplayer_play_pause;
	private ImageButton mediaplayer_play_next;
	private ImageButton mediaplayer_play_soundoff;
	private ImageButton mediaplayer_play_listing;

	private ImageButton clearfi_play_stop;
	private ImageButton clearfi_play_nextbefore;
	private ImageButton clearfi_play_pause;
	private ImageButton clearfi_play_next;
	private ImageButton clearfi_play_soundoff;
	private ImageButton clearfi_play_listing;

	private ImageButton itunes_play_fullscreen;
	private ImageButton itunes_play_speedback;
	private ImageButton itunes_play_stop;
	private ImageButton itunes_play_speed;
	private ImageButton itunes_play_nextbefore;
	private ImageButton itunes_play_pause;
	private ImageButton itunes_play_next;
	private ImageButton itunes_play_soundoff;
	private ImageButton itunes_play_listing;

	private ImageButton youtobe_play_forefront;
	private ImageButton youtobe_play_fullscreen;
	private ImageButton youtobe_play_speedback;
	private ImageButton youtobe_play_last;
	private ImageButton youtobe_play_speed;
	private ImageButton youtobe_play_pause;
	private ImageButton youtobe_play_soundoff;
	private ImageButton youtobe_play_listing;
	
	private ImageButton powerdvd_play_repeat;
	private ImageButton powerdvd_play_speedback;
	private ImageButton powerdvd_play_stop;
	private ImageButton powerdvd_play_speed;
	private ImageButton powerdvd_play_nextbefore;
	private ImageButton powerdvd_play_pause;
	private ImageButton powerdvd_play_next;
	private ImageButton powerdvd_play_soundoff;
	private ImageButton powerdvd_play_listing;
	private ImageButton powerdvd_play_randomplay;
	
	/**
	 * One animation object shared by every animated button; it is rebuilt each time ChoosePlayer
	 * runs.
	 */
	private ScaleAnimation anim_scale;

	/**
	 * Used when the view is inflated from a layout; it opens on the player chooser.
	 */
	public MediaWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		isfullscreen = visible = false;
 	
		getViews();
	}

	/**
	 * Used when code builds the view; it keeps the activity reference and opens on the player
	 * chooser.
	 */
	public MediaWindow(Context context,  MainActivity mainactivity) {
		super(context);
		visible = isfullscreen = false;

		this.mainactivity = mainactivity;

		getViews();
	}
	
	private void getViews() {
		ChoosePlayer();
	}

	/**
	 * Shows the chooser with four images, each wired to a PlayerChooseMonitor that builds the
	 * matching player layout.
	 */
	private void ChoosePlayer() {
		removeAllViews();
   
		View v = LayoutInflater.from(getContext()).inflate(R.layout.playerview, null);
		addView(v);

		play_mediaplayer = (ImageView) v.findViewById(R.id.play_mediaplayer);
		play_clearfi = (ImageView) v.findViewById(R.id.play_clearfi);
	    play_itunes = (ImageView) v.findViewById(R.id.play_itunes);
	    play_powerdvd = (ImageView) v.findViewById(R.id.play_powerdvd);
	    
	    play_mediaplayer.setOnClickListener(new PlayerChooseMonitor());
	    play_clearfi.setOnClickListener(new PlayerChooseMonitor());
	    play_itunes.setOnClickListener(new PlayerChooseMonitor());
	    play_powerdvd.setOnClickListener(new PlayerChooseMonitor());

		// Shrinks a button to 80% of its width and height around its own center, over 50 ms, as
		// click feedback.
		anim_scale = new ScaleAnimation(
				1f, 0.8f, 1f, 0.8f,
				Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim_scale.setDuration(50);
	}
	
	/**
	 * Builds the layout whose buttons use MediaPlayLis, then tells the remote side which profile
	 * to load.
	 */
	private void getMediaPlayerView() {
		removeAllViews();
		
		// An empty map means the XML has not been read yet; if parsing failed it stays empty, so
		// the next visit tries again.
		if (mediaPlayerkeyValue.size() == 0) {
   		    ParseFile(R.raw.mediaplayerkey);
		}
   
		View v = LayoutInflater.from(getContext()).inflate(R.layout.player_mediaplayer, null);
		addView(v);
	    mediaplayer_play_randomplay = (ImageButton) v.findViewById(R.id.mediaplayer_play_randomplay);
	    mediaplayer_play_refresh = (ImageButton) v.findViewById(R.id.mediaplayer_play_refresh);
	    mediaplayer_play_fullscreen = (ImageButton) v.findViewById(R.id.mediaplayer_play_fullscreen);
	    mediaplayer_play_speedback = (ImageButton) v.findViewById(R.id.mediaplayer_play_speedback);
	    mediaplayer_play_stop = (ImageButton) v.findViewById(R.id.mediaplayer_play_stop);
	    mediaplayer_play_speed = (ImageButton) v.findViewById(R.id.mediaplayer_play_speed);
	    mediaplayer_play_nextbefore = (ImageButton) v.findViewById(R.id.mediaplayer_play_nextbefore);
	    mediaplayer_play_pause = (ImageButton) v.findViewById(R.id.mediaplayer_play_pause);
	    mediaplayer_play_next = (ImageButton) v.findViewById(R.id.mediaplayer_play_next);
	    mediaplayer_play_soundoff = (ImageButton) v.findViewById(R.id.mediaplayer_play_soundoff);
	    mediaplayer_play_listing = (ImageButton) v.findViewById(R.id.mediaplayer_play_listing);

	    mediaplayer_play_randomplay.setOnClickListener(new MediaPlayLis());
	    mediaplayer_play_refresh.setOnClickListener(new MediaPlayLis());
	    mediaplayer_play_fullscreen.setOnClickListener(new MediaPlayLis());
	    mediaplayer_play_speedback.setOnClickListener(new MediaPlayLis());
	    mediaplayer_play_stop.setOnClickListener(new MediaPlayLis());
	    mediaplayer_play_speed.setOnClickListener(new MediaPlayLis());
	    mediaplayer_play_nextbefore.setOnClickListener(new MediaPlayLis());
	    mediaplayer_play_pause.setOnClickListener(new MediaPlayLis());
	    mediaplayer_play_next.setOnClickListener(new MediaPlayLis());
	    mediaplayer_play_soundoff.setOnClickListener(new MediaPlayLis());
	    mediaplayer_play_listing.setOnClickListener(new MediaPlayLis());

		// The shared SetMsg.PlayerName is set before the message so that the text sent names the
		// player just chosen.
		SetMsg.PlayerName = SetMsg.MEDIAPLAYER;
	   	// Nothing is sent when connectByWay matches neither Bluetooth nor Wi‑Fi.
	   	if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH)) {
            WifiBluetoothMagService.sermsg.conn.blueConnector.sendMsg("LOAD PROFILE " + SetMsg.PlayerName);
		} else if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI)) {
            WifiBluetoothMagService.sermsg.conn.wifiConnector.sendMsg("LOAD PROFILE " + SetMsg.PlayerName);
	    }
	}

	/**
	 * Same steps as getMediaPlayerView, for the layout whose buttons use ClearfiMonitor and map
	 * clearfiPlayerkeyValue.
	 */
	private void getClearfiView() {
		removeAllViews();
		
		if (clearfiPlayerkeyValue.size() == 0) {
 		    ParseFile(R.raw.clearfikey);
		}
 
		View v = LayoutInflater.from(getContext()).inflate(R.layout.player_clearfi, null);
		addView(v);
   	    clearfi_play_stop = (ImageButton) v.findViewById(R.id.clearfi_play_stop);
	    clearfi_play_nextbefore = (ImageButton) v.findViewById(R.id.clearfi_play_nextbefore);
	    clearfi_play_pause = (ImageButton) v.findViewById(R.id.clearfi_play_pause);
	    clearfi_play_next = (ImageButton) v.findViewById(R.id.clearfi_play_next);
	    clearfi_play_soundoff = (ImageButton) v.findViewById(R.id.clearfi_play_soundoff);
	    clearfi_play_listing = (ImageButton) v.findViewById(R.id.clearfi_play_listing);

	    clearfi_play_stop.setOnClickListener(new ClearfiMonitor());
	    clearfi_play_nextbefore.setOnClickListener(new ClearfiMonitor());
	    clearfi_play_pause.setOnClickListener(new ClearfiMonitor());
	    clearfi_play_next.setOnClickListener(new ClearfiMonitor());
	    clearfi_play_soundoff.setOnClickListener(new ClearfiMonitor());
	    clearfi_play_listing.setOnClickListener(new ClearfiMonitor());

	    SetMsg.PlayerName = SetMsg.CLEARFI;
	   	if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH)) {
            WifiBluetoothMagService.sermsg.conn.blueConnector.sendMsg("LOAD PROFILE " + SetMsg.PlayerName);
		} else if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI)) {
            WifiBluetoothMagService.sermsg.conn.wifiConnector.sendMsg("LOAD PROFILE " + SetMsg.PlayerName);
	    }
	}

	/**
	 * Builds the layout whose buttons use ItunesMonitor; creating those listeners resets
	 * isfullscreen to false each time this layout opens.
	 */
	private void getItunesView() {
		removeAllViews();
		
		if (otherPlayerkeyValue.size() == 0) {
  		    ParseFile(R.raw.otherplayerkey);
		}
  
		View v = LayoutInflater.from(getContext()).inflate(R.layout.player_itunes, null);
		addView(v);
   	    itunes_play_fullscreen = (ImageButton) v.findViewById(R.id.itunes_play_fullscreen);
	    itunes_play_speedback = (ImageButton) v.findViewById(R.id.itunes_play_speedback);
	    itunes_play_stop = (ImageButton) v.findViewById(R.id.itunes_play_stop);
	    itunes_play_speed = (ImageButton) v.findViewById(R.id.itunes_play_speed);
	    itunes_play_nextbefore = (ImageButton) v.findViewById(R.id.itunes_play_nextbefore);
	    itunes_play_pause = (ImageButton) v.findViewById(R.id.itunes_play_pause);
	    itunes_play_next = (ImageButton) v.findViewById(R.id.itunes_play_next);
	    itunes_play_soundoff = (ImageButton) v.findViewById(R.id.itunes_play_soundoff);
	    itunes_play_listing = (ImageButton) v.findViewById(R.id.itunes_play_listing);

	    itunes_play_fullscreen.setOnClickListener(new ItunesMonitor());
	    itunes_play_speedback.setOnClickListener(new ItunesMonitor());
	    itunes_play_stop.setOnClickListener(new ItunesMonitor());
	    itunes_play_speed.setOnClickListener(new ItunesMonitor());
	    itunes_play_nextbefore.setOnClickListener(new ItunesMonitor());
	    itunes_play_pause.setOnClickListener(new ItunesMonitor());
	    itunes_play_next.setOnClickListener(new ItunesMonitor());
	    itunes_play_soundoff.setOnClickListener(new ItunesMonitor());
	    itunes_play_listing.setOnClickListener(new ItunesMonitor());
	
	    SetMsg.PlayerName = SetMsg.ITUNES;
	   	if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH)) {
            WifiBluetoothMagService.sermsg.conn.blueConnector.sendMsg("LOAD PROFILE " + SetMsg.PlayerName);
		} else if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI)) {
            WifiBluetoothMagService.sermsg.conn.wifiConnector.sendMsg("LOAD PROFILE " + SetMsg.PlayerName);
	    }
	}
	
	/**
	 * Builds the layout whose buttons use PowerdvdMonitor, drawing codes from the same map as
	 * getItunesView.
	 */
	private void getPowerdvdView() {
		removeAllViews();
		
		if (otherPlayerkeyValue.size() == 0) {
  		    ParseFile(R.raw.otherplayerkey);
		}
  
		View v = LayoutInflater.from(getContext()).inflate(R.layout.player_powerdvd, null);
		addView(v);
   	    powerdvd_play_repeat = (ImageButton) v.findViewById(R.id.powerdvd_play_repeat);
   	    powerdvd_play_speedback = (ImageButton) v.findViewById(R.id.powerdvd_play_speedback);
   	    powerdvd_play_stop = (ImageButton) v.findViewById(R.id.powerdvd_play_stop);
   	    powerdvd_play_speed = (ImageButton) v.findViewById(R.id.powerdvd_play_speed);
   	    powerdvd_play_nextbefore = (ImageButton) v.findViewById(R.id.powerdvd_play_nextbefore);
   	    powerdvd_play_pause = (ImageButton) v.findViewById(R.id.powerdvd_play_pause);
   	    powerdvd_play_next = (ImageButton) v.findViewById(R.id.powerdvd_play_next);
   	    powerdvd_play_soundoff = (ImageButton) v.findViewById(R.id.powerdvd_play_soundoff);
   	    powerdvd_play_listing = (ImageButton) v.findViewById(R.id.powerdvd_play_listing);
   	    powerdvd_play_randomplay = (ImageButton) v.findViewById(R.id.powerdvd_play_randomplay);

   	    powerdvd_play_repeat.setOnClickListener(new PowerdvdMonitor());
	    powerdvd_play_speedback.setOnClickListener(new PowerdvdMonitor());
	    powerdvd_play_stop.setOnClickListener(new PowerdvdMonitor());
	    powerdvd_play_speed.setOnClickListener(new PowerdvdMonitor());
	    powerdvd_play_nextbefore.setOnClickListener(new PowerdvdMonitor());
	    powerdvd_play_pause.setOnClickListener(new PowerdvdMonitor());
	    powerdvd_play_next.setOnClickListener(new PowerdvdMonitor());
	    powerdvd_play_soundoff.setOnClickListener(new PowerdvdMonitor());
	    powerdvd_play_listing.setOnClickListener(new PowerdvdMonitor());
	    powerdvd_play_randomplay.setOnClickListener(new PowerdvdMonitor());
	
	    SetMsg.PlayerName = SetMsg.POWERDVD;
	   	if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH)) {
            WifiBluetoothMagService.sermsg.conn.blueConnector.sendMsg("LOAD PROFILE " + SetMsg.PlayerName);
		} else if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI)) {
            WifiBluetoothMagService.sermsg.conn.wifiConnector.sendMsg("LOAD PROFILE " + SetMsg.PlayerName);
	    }
	}

	/**
	 * Only stores the flag; nothing in this class reads it back.
	 */
	@Override
	public void ChangeVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {

	}

	/**
	 * Sends "DN:" plus the code, so code 32 goes out as "DN:32", over whichever link connectByWay
	 * names.
	 */
	private void  keyPress(int data){
		if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH)) {
            WifiBluetoothMagService.sermsg.conn.blueConnector.sendMsg("DN:" + data);
		} else if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI)) {
            WifiBluetoothMagService.sermsg.conn.wifiConnector.sendMsg("DN:" + data);
		}
	}
	
	/**
	 * Sends "UP:" plus the code; each button calls keyPress then keyRelease with the same code to
	 * send one full keystroke.
	 */
	private void  keyRelease(int data){
		if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH)) {
            WifiBluetoothMagService.sermsg.conn.blueConnector.sendMsg("UP:" + data);
		} else if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI)) {
            WifiBluetoothMagService.sermsg.conn.wifiConnector.sendMsg("UP:" + data);
		}
	}

	/**
	 * Reads a raw XML resource of keymap entries and puts each keyname/keyvalue pair into the map
	 * chosen by the resource id, so the id must be one of the three key files or nothing is
	 * stored.
	 */
	private void ParseFile(int file) {
     	// These carry over from one keymap to the next, so a keymap without a keyname or keyvalue
     	// reuses the previous entry's value, or null and -10 if it is the first.
     	String name = null;
     	int value = -10;
 
	    // try-with-resources closes the raw stream whether parsing succeeds or throws.
	    try (InputStream keys = getResources().openRawResource(file)) { 
	     //创建XmlPullParser实例 
	     XmlPullParserFactory factory = XmlPullParserFactory.newInstance(); 
	     XmlPullParser xmlPullParser = factory.newPullParser(); 
	     //为Pull解析器设置要解析的XML数据 
	     xmlPullParser.setInput(keys,"UTF-8" ); 
	      
	     int eventType = xmlPullParser.getEventType(); 
	     // Pull parsing: the loop looks at one event at a time and advances with next() at the
	     // bottom.
	     while (eventType != XmlPullParser.END_DOCUMENT) { 
	       String nodeName= xmlPullParser.getName(); 
	       switch (eventType) { 
	          //开始解析某个节点 
	       case XmlPullParser.START_TAG: 
	          if( "keyname".equals(nodeName)) { 
	            // nextText reads the element's text and leaves the parser on its end tag, which
	            // the loop then passes over.
	            name = xmlPullParser.nextText(); 
	          } else if( "keyvalue".equals(nodeName)) { 
	            // A keyvalue that is not an integer throws NumberFormatException, which neither
	            // catch below handles, so it propagates out to the view-building method that
	            // called ParseFile.
	            value = Integer.parseInt(xmlPullParser.nextText());
	          } 
	          break;
	      case XmlPullParser.END_TAG: 
	    	  // An entry is stored only when its closing keymap tag is reached; for example a
	    	  // keymap holding keyname media_play and keyvalue 32 puts media_play → 32. A repeated
	    	  // keyname overwrites the earlier code.
	    	  if (nodeName.equals( "keymap")) {
			       if(R.raw.otherplayerkey == file) {
			    	   otherPlayerkeyValue.put(name, value);
			       } else if(R.raw.clearfikey == file) {
			    	   clearfiPlayerkeyValue.put(name, value);
			       } else if(R.raw.mediaplayerkey == file) {
			    	   mediaPlayerkeyValue.put(name, value);
			       } 
	    	  }
	    	  break;
	      default:
	      }
	        eventType= xmlPullParser.next(); 
	     } 
	   } catch (XmlPullParserException e) { 
		  Log.e(this.getClass().getSimpleName(), e.getMessage());
	     e.printStackTrace(); 
	   } catch (IOException e) { 
		  Log.e(this.getClass().getSimpleName(), e.getMessage());
	      e.printStackTrace(); 
	   }
	}
	
	/**
	 * Each button sends the code found under its key name in mediaPlayerkeyValue; every name used
	 * must be in that map, because a null from get cannot be unboxed to the int that keyPress
	 * takes.
	 */
	private class MediaPlayLis implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mediaplayer_play_randomplay:
				keyPress(mediaPlayerkeyValue.get(KEY_MEDIAPLAYER_RANDOM));
				keyRelease(mediaPlayerkeyValue.get(KEY_MEDIAPLAYER_RANDOM));
				
				mediaplayer_play_randomplay.startAnimation(anim_scale);
				break;
			case R.id.mediaplayer_play_refresh:
				keyPress(mediaPlayerkeyValue.get(KEY_MEDIAPLAYER_LOOP));
				keyRelease(mediaPlayerkeyValue.get(KEY_MEDIAPLAYER_LOOP));
				
				mediaplayer_play_refresh.startAnimation(anim_scale);
				break;
			case R.id.mediaplayer_play_fullscreen:
				keyPress(mediaPlayerkeyValue.get(KEY_MEDIAPLAYER_FULLSCREEN));
				keyRelease(mediaPlayerkeyValue.get(KEY_MEDIAPLAYER_FULLSCREEN));

				mediaplayer_play_fullscreen.startAnimation(anim_scale);
				break;
			case R.id.mediaplayer_play_speedback:
				keyPress(mediaPlayerkeyValue.get(KEY_MEDIAPLAYER_SPEEDBACK));
				keyRelease(mediaPlayerkeyValue.get(KEY_MEDIAPLAYER_SPEEDBACK));
				
				mediaplayer_play_speedback.startAnimation(anim_scale);
				break;
			case R.id.mediaplayer_play_stop:
				keyPress(mediaPlayerkeyValue.get(KEY_MEDIAPLAYER_STOP));
				keyRelease(mediaPlayerkeyValue.get(KEY_MEDIAPLAYER_STOP));

				mediaplayer_play_stop.startAnimation(anim_scale);
				break;
			case R.id.mediaplayer_play_speed:
				keyPress(mediaPlayerkeyValue.get(KEY_MEDIAPLAYER_SPEED));
				keyRelease(mediaPlayerkeyValue.get(KEY_MEDIAPLAYER_SPEED));
				
				mediaplayer_play_speed.startAnimation(anim_scale);
				break;
			case R.id.mediaplayer_play_nextbefore:
				keyPress(mediaPlayerkeyValue.get(KEY_MEDIAPLAYER_PRIVIOUS));
				keyRelease(mediaPlayerkeyValue.get(KEY_MEDIAPLAYER_PRIVIOUS));
				
				mediaplayer_play_nextbefore.startAnimation(anim_scale);
				break;
			case R.id.mediaplayer_play_pause:
				keyPress(mediaPlayerkeyValue.get(KEY_MEDIAPLAYER_PLAY));
				keyRelease(mediaPlayerkeyValue.get(KEY_MEDIAPLAYER_PLAY));
				
				mediaplayer_play_pause.startAnimation(anim_scale);
				break;
			case R.id.mediaplayer_play_next:
				keyPress(mediaPlayerkeyValue.get(KEY_MEDIAPLAYER_NEXT));
				keyRelease(mediaPlayerkeyValue.get(KEY_MEDIAPLAYER_NEXT));
				
				mediaplayer_play_next.startAnimation(anim_scale);
				break;
			// The mute button sends its code without the click animation.
			case R.id.mediaplayer_play_soundoff:
				keyPress(mediaPlayerkeyValue.get(KEY_MEDIAPLAYER_SILENT));
				keyRelease(mediaPlayerkeyValue.get(KEY_MEDIAPLAYER_SILENT));
				break;
			// Returns to the chooser, replacing this layout; the maps stay loaded, so coming back
			// does not parse again.
			case R.id.mediaplayer_play_listing:
				ChoosePlayer();
				
				break;
			}
		}
	}
	/**
	 * Same pattern as MediaPlayLis, with codes from clearfiPlayerkeyValue.
	 */
	private class ClearfiMonitor implements OnClickListener {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.clearfi_play_stop:
				keyPress(clearfiPlayerkeyValue.get(KEY_MEDIACLEARFI_STOP));
				keyRelease(clearfiPlayerkeyValue.get(KEY_MEDIACLEARFI_STOP));

				clearfi_play_stop.startAnimation(anim_scale);
				break;
			case R.id.clearfi_play_nextbefore:
				keyPress(clearfiPlayerkeyValue.get(KEY_MEDIACLEARFI_PRIVIOUS));
				keyRelease(clearfiPlayerkeyValue.get(KEY_MEDIACLEARFI_PRIVIOUS));
				
				clearfi_play_nextbefore.startAnimation(anim_scale);
				break;
			case R.id.clearfi_play_pause:
				keyPress(clearfiPlayerkeyValue.get(KEY_MEDIACLEARFI_PLAY));
				keyRelease(clearfiPlayerkeyValue.get(KEY_MEDIACLEARFI_PLAY));
				
				clearfi_play_pause.startAnimation(anim_scale);
				break;
			case R.id.clearfi_play_next:
				keyPress(clearfiPlayerkeyValue.get(KEY_MEDIACLEARFI_NEXT));
				keyRelease(clearfiPlayerkeyValue.get(KEY_MEDIACLEARFI_NEXT));
				
				clearfi_play_next.startAnimation(anim_scale);
				break;
			case R.id.clearfi_play_soundoff:
				keyPress(clearfiPlayerkeyValue.get(KEY_MEDIACLEARFI_SILENT));
				keyRelease(clearfiPlayerkeyValue.get(KEY_MEDIACLEARFI_SILENT));
				break;
			case R.id.clearfi_play_listing:
				ChoosePlayer();
				
				break;
			}
		}
	}
	
	/**
	 * Codes come from otherPlayerkeyValue; the fullscreen button alternates between two codes
	 * instead of sending one.
	 */
	private class ItunesMonitor implements OnClickListener {
		/**
		 * Runs for each of the nine instances created in getItunesView, so the toggle always
		 * starts from not-fullscreen when that layout is built.
		 */
		public ItunesMonitor() {
			isfullscreen = false;
		}
    
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.itunes_play_fullscreen:
				// The flag is flipped before the check, so from a fresh layout the first click
				// sends media_fullscreen and the second sends media_exitscreen.
				isfullscreen = !isfullscreen;
				if(isfullscreen) {
					keyPress(otherPlayerkeyValue.get(KEY_MEDIA_FULLSCREEN));
					keyRelease(otherPlayerkeyValue.get(KEY_MEDIA_FULLSCREEN));
				}else {
					keyPress(otherPlayerkeyValue.get(KEY_MEDIA_EXITSCREEN));
					keyRelease(otherPlayerkeyValue.get(KEY_MEDIA_EXITSCREEN));
				}
				
				itunes_play_fullscreen.startAnimation(anim_scale);
				break;
			case R.id.itunes_play_speedback:			
				keyPress(otherPlayerkeyValue.get(KEY_MEDIA_SPEEDBACK));
				keyRelease(otherPlayerkeyValue.get(KEY_MEDIA_SPEEDBACK));
				
				itunes_play_speedback.startAnimation(anim_scale);
				break;
			case R.id.itunes_play_stop:
				keyPress(otherPlayerkeyValue.get(KEY_MEDIA_STOP));
				keyRelease(otherPlayerkeyValue.get(KEY_MEDIA_STOP));
				
				itunes_play_stop.startAnimation(anim_scale);
				break;
			case R.id.itunes_play_speed:
				keyPress(otherPlayerkeyValue.get(KEY_MEDIA_SPEED));
				keyRelease(otherPlayerkeyValue.get(KEY_MEDIA_SPEED));
				
				itunes_play_speed.startAnimation(anim_scale);
				break;
			case R.id.itunes_play_nextbefore:
				keyPress(otherPlayerkeyValue.get(KEY_MEDIA_PRIVIOUS));
				keyRelease(otherPlayerkeyValue.get(KEY_MEDIA_PRIVIOUS));
				
				itunes_play_nextbefore.startAnimation(anim_scale);
				break;
			case R.id.itunes_play_pause:
				keyPress(otherPlayerkeyValue.get(KEY_MEDIA_PLAY));
				keyRelease(otherPlayerkeyValue.get(KEY_MEDIA_PLAY));
				
				itunes_play_pause.startAnimation(anim_scale);
				break;
			case R.id.itunes_play_next:
				keyPress(otherPlayerkeyValue.get(KEY_MEDIA_NEXT));
				keyRelease(otherPlayerkeyValue.get(KEY_MEDIA_NEXT));
				
				itunes_play_next.startAnimation(anim_scale);
				break;
			// The mute code is looked up in otherPlayerkeyValue under KEY_MEDIAPLAYER_SILENT.
			case R.id.itunes_play_soundoff:
				keyPress(otherPlayerkeyValue.get(KEY_MEDIAPLAYER_SILENT));
				keyRelease(otherPlayerkeyValue.get(KEY_MEDIAPLAYER_SILENT));
				break;
			case R.id.itunes_play_listing:
				ChoosePlayer();
				
				break;
			}
		}
		
	}
		
	/**
	 * Same pattern with codes from otherPlayerkeyValue, adding random and repeat buttons and a
	 * plain fullscreen-free set.
	 */
	private class PowerdvdMonitor implements OnClickListener {
		    
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.powerdvd_play_randomplay:
						keyPress(otherPlayerkeyValue.get(KEY_MEDIA_RANDOM));
						keyRelease(otherPlayerkeyValue.get(KEY_MEDIA_RANDOM));
						
						powerdvd_play_randomplay.startAnimation(anim_scale);
						break;
					case R.id.powerdvd_play_repeat:
						keyPress(otherPlayerkeyValue.get(KEY_MEDIA_LOOP));
						keyRelease(otherPlayerkeyValue.get(KEY_MEDIA_LOOP));
						
						powerdvd_play_repeat.startAnimation(anim_scale);
						break;
					case R.id.powerdvd_play_speedback:			
						keyPress(otherPlayerkeyValue.get(KEY_MEDIA_SPEEDBACK));
						keyRelease(otherPlayerkeyValue.get(KEY_MEDIA_SPEEDBACK));
						
						powerdvd_play_speedback.startAnimation(anim_scale);
						break;
					case R.id.powerdvd_play_stop:
						keyPress(otherPlayerkeyValue.get(KEY_MEDIA_STOP));
						keyRelease(otherPlayerkeyValue.get(KEY_MEDIA_STOP));
						
						powerdvd_play_stop.startAnimation(anim_scale);
						break;
					case R.id.powerdvd_play_speed:
						keyPress(otherPlayerkeyValue.get(KEY_MEDIA_SPEED));
						keyRelease(otherPlayerkeyValue.get(KEY_MEDIA_SPEED));
						
						powerdvd_play_speed.startAnimation(anim_scale);
						break;
					case R.id.powerdvd_play_nextbefore:
						keyPress(otherPlayerkeyValue.get(KEY_MEDIA_PRIVIOUS));
						keyRelease(otherPlayerkeyValue.get(KEY_MEDIA_PRIVIOUS));
						
						powerdvd_play_nextbefore.startAnimation(anim_scale);
						break;
					case R.id.powerdvd_play_pause:
						keyPress(otherPlayerkeyValue.get(KEY_MEDIA_PLAY));
						keyRelease(otherPlayerkeyValue.get(KEY_MEDIA_PLAY));
						
						powerdvd_play_pause.startAnimation(anim_scale);
						break;
					case R.id.powerdvd_play_next:
						keyPress(otherPlayerkeyValue.get(KEY_MEDIA_NEXT));
						keyRelease(otherPlayerkeyValue.get(KEY_MEDIA_NEXT));
						
						powerdvd_play_next.startAnimation(anim_scale);
						break;
					case R.id.powerdvd_play_soundoff:
						keyPress(otherPlayerkeyValue.get(KEY_MEDIAPLAYER_SILENT));
						keyRelease(otherPlayerkeyValue.get(KEY_MEDIAPLAYER_SILENT));
						break;
					case R.id.powerdvd_play_listing:
						ChoosePlayer();
						
						break;
				}
			}
		}
	
	/**
	 * Routes a click on one of the four chooser images to the method that builds that player's
	 * layout, loads its key map if needed and announces its profile.
	 */
	private class PlayerChooseMonitor implements OnClickListener {
		    
		@Override
		public void onClick(View view) {
		  switch(view.getId()) {
		  case R.id.play_mediaplayer:
			  getMediaPlayerView();
			  break;
		  case R.id.play_clearfi:
			  getClearfiView();
			  break;
		  case R.id.play_itunes:
			  getItunesView();
		      break;
		  case R.id.play_powerdvd:
			  getPowerdvdView();
		      break;
		  }
		}
	}
}
