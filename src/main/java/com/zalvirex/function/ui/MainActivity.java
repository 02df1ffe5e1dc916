/*
 * Shows one remote-control function screen at a time (mouse, keyboard, PowerPoint, laser pen,
 * media or Win8 charms) inside a window container, picked by an integer code. The code comes from
 * the launching intent on first creation, from the menu activity's result, or from the saved state
 * after recreation. matchView creates the chosen window if needed, hands it to FunWindowMag, sets
 * the orientation and drops its references to the other windows. mHandler turns incoming messages
 * into disconnect prompts, toasts, connection state updates and PowerPoint page updates. The
 * static mainactivity field exposes the live instance until onDestroy clears it.
 */
package com.zalvirex.function.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalvirex.remote.control.R;
import com.zalvirex.remote.tools.ConnectionStation;
import com.zalvirex.remote.tools.SetMsg;
import com.zalvirex.remote.tools.WifiBluetoothMagService;
import com.zalvirex.welcome.ui.MenuActivity;
import com.zalvirex.welcome.ui.SettingActivity;
import com.zalvirex.welcome.ui.UserActivity;

public class MainActivity extends Activity{
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null before creation and after
	 * destruction.
	 */
	public static MainActivity mainactivity = null;
	protected Win8Window win8;
	protected PPtWindow winppt;
	protected MediaWindow winMedia;
	protected LaserPenWindow winLaserpen;
	protected MouseWindow winMouse;  //mouse的界面
	protected KeyboardWindow winKeyboard;  //keyboard的界面
	
	protected RelativeLayout mainlayout;  //鼠标和键盘最底层布局，视为屏幕
	/**
	 * WIDTH and HEIGH are filled once by setdisplay in onCreate and are not refreshed on rotation.
	 */
	protected int WIDTH = 0;   //屏幕宽
	protected int HEIGH = 0;   //屏幕高
	
	float lasty = 0;
	float distance = 20;
	boolean touchin = false;
	
	/**
	 * Stays -1 until a positive code is matched; it is saved as "lastcode" so a recreated activity
	 * restores the same screen.
	 */
	private int currentFunctionFace = -1;
	
	private boolean AutoConnecting = true;
	
	private String strAddres;
	
	// layout for (back buttons and menu button)
	private RelativeLayout menu_layout;
	
	// menu button image
	private ImageButton menu_button_min;
	
	private FunWindowMag manage;
	private WindowContainer winContainer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		menu_layout = (RelativeLayout) findViewById(R.id.menuLayout);
		mainactivity = this;
		// set the width and height of the window 
		setdisplay();	
		// new windows managers
		manage = new FunWindowMag(this);
		
		// initial the main layout and the window container
		getView();
		
		// menu button image
		menu_button_min = (ImageButton) findViewById(R.id.menu_button);
		
		menu_button_min.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Blocks the UI thread for up to 200 ms on the listener object before the menu
				// opens.
				synchronized (this) {
					try {
						this.wait(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Intent in = new Intent(MainActivity.this, MenuActivity.class);
				// The menu's result code comes back through onActivityResult and is used as the
				// function code.
				startActivityForResult(in, 0);
			}
		});
				
		// Only on fresh creation; after recreation onRestoreInstanceState chooses the screen from
		// the saved code instead.
		if (savedInstanceState == null) {
			// choose the function list
			initChooseView();		
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			int n = savedInstanceState.getInt("lastcode");
			// The window fields start out null in a new instance, so matchView builds the saved
			// screen again; the menu bar is then hidden in landscape and shown in portrait.
			matchView(n);
			int type = getResources().getConfiguration().orientation;
			if (type == Configuration.ORIENTATION_LANDSCAPE) {
				menu_layout.setVisibility(View.GONE);
			}else if(type == Configuration.ORIENTATION_PORTRAIT){
				menu_layout.setVisibility(View.VISIBLE);
			}
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores -1 if no screen was ever matched, which matchView ignores through its default
		// case.
		outState.putInt("lastcode", currentFunctionFace);
		super.onSaveInstanceState(outState);
	}
	

	@SuppressWarnings("deprecation")
	private void getView() {
		mainlayout = (RelativeLayout) findViewById(R.id.mainLayout);
		winContainer = (WindowContainer) findViewById(R.id.winContainer);
		manage.setContainer(winContainer);
	}
	
	private void initChooseView() {
		Intent i = getIntent();
		if (i != null) {
			// Without a "code" extra the default -1 matches no case, so no window is shown.
			int n = i.getIntExtra("code", -1);
			matchView(n);		
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		// Marks the function interface as current in the shared SetMsg state each time this
		// activity comes to the front.
		SetMsg.currentInterface = SetMsg.FUNCTION_INTERFACE;
		super.onResume();
	}
	
	// tip connection off
	private void disConectTipe() {
		// The flag is cleared before the dialog appears; the dialog cannot be cancelled, so its
		// button is the only way out: it closes Bluetooth and Wi-Fi through
		// UserActivity.homeactivity and opens the settings screen.
		SetMsg.successConection = false; //set the state off connection 
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.disconect_hit);
		dialog.setMessage(R.string.connection_off_sure_server);
		dialog.setNegativeButton(
		R.string.connect,
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface,int which) {
				UserActivity.homeactivity.disConnectBluetooth(); //close bluetooth
				UserActivity.homeactivity.disConnectWifi();//close wifi
				Intent in = new Intent(MainActivity.this, SettingActivity.class);
				MainActivity.this.startActivity(in);
			}
		});
		dialog.setCancelable(false);
		dialog.show();//show dialog
			
	}
	
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			// Runs on the thread whose looper created this handler, so each case may touch views
			// directly.
			switch (msg.what) {
			//tip connection off
			case ConnectionStation.DISCONECTTIPE:
				disConectTipe();
				break;
			case FunWindowMag.EMPTY:
				if (msg.obj != null) {   //show the message text
					Toast.makeText(MainActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				}
				break;
				//the value 1 is the successful connection result by Bluetooth
			case FunWindowMag.SUCCESS: //bluetooth connect success
				SetMsg.successConection = true; //set the state of connection to successful
				// The ping only starts when the connection was made by Bluetooth.
				if (SetMsg.CONNECT_BYBLUETOOTH.equals(SetMsg.connectByWay)) { //Connect by bluetooth method
					WifiBluetoothMagService.sermsg.conn.blueConnector.startPing();  //new Ping
				}				
				break;
			
			case FunWindowMag.PPTITEMS:
					// PowerPoint messages are dropped when another screen is active, because
					// matchView sets winppt to null when it switches away.
					if (winppt != null) {
						String item = (String)msg.obj;
						winppt.setPageItems(item);
					}
				break;
			case FunWindowMag.PPTPAGEVIEW:
				if (winppt != null) {
					winppt.getPages();
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void matchView(int resultCode) {
		// Each case reuses an existing window of its kind or creates one, then clears the other
		// five references so only the shown window stays held here. Mouse and keyboard follow the
		// user's orientation; the other screens are locked to portrait.
		switch (resultCode) {
		case FunWindowMag.MOUSEVIEW: //Mouse
			if (winMouse == null) {
				winMouse = new MouseWindow(getApplicationContext(), this);
			}
			manage.showWindow(resultCode, winMouse);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			winKeyboard = null;
			winLaserpen = null;
			winMedia = null;
			win8 = null;
			winppt = null;
			break;
		case FunWindowMag.PPTVIEW:  //PowerPoint
			if (winppt == null) {
				winppt = new PPtWindow(getApplicationContext(), this);
			}
			manage.showWindow(resultCode, winppt);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Setting interface direction
			winMouse = null;
			winLaserpen = null;
			winMedia = null;
			win8 = null;
			winKeyboard = null;
			break;
		case FunWindowMag.KEYBROADVIEW: //Keyboard
			if (winKeyboard == null) {
				winKeyboard = new KeyboardWindow(getApplicationContext(), this);
			}
			manage.showWindow(resultCode, winKeyboard);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			winMouse = null;
			winLaserpen = null;
			winMedia = null;
			win8 = null;
			winppt = null;
			break;
		case FunWindowMag.LASERPOINTVIEW:   //LaserPen
			if (winLaserpen == null) {
				winLaserpen = new LaserPenWindow(getApplicationContext(), this);
			}
			manage.showWindow(resultCode, winLaserpen);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			winMouse = null;
			winppt = null;
			winMedia = null;
			win8 = null;
			winKeyboard = null;
			break;
		case FunWindowMag.MEDIAPLAYERVIEW:  //Media
			if (winMedia == null) {
				winMedia = new MediaWindow(getApplicationContext(), this);
			}
			manage.showWindow(resultCode, winMedia);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			winMouse = null;
			winppt = null;
			winLaserpen = null;
			win8 = null;
			winKeyboard = null;
			break;
		case FunWindowMag.WIM8VIEW:   //Win8-'s Charms and shortcut keys 
			if (win8 == null) {
				win8 = new Win8Window(getApplicationContext(), this);
			}
			manage.showWindow(resultCode, win8);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			winMouse = null;
			winppt = null;
			winLaserpen = null;
			winMedia = null;
			winKeyboard = null;
			break;
		default:
			break;
		}
		// A zero or negative code keeps the last screen code; a positive code with no matching
		// case is still recorded, although no window is shown for it.
		if (resultCode > 0) { //If resultCode is greater than 0
			currentFunctionFace = resultCode;  //resultCode value at this time is cardView by View value 2~8
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {	
			//when the value of resultCode -1, call finish()
			if (resultCode == -1) {
				finish();
			} else {
				matchView(resultCode);
				super.onActivityResult(requestCode, resultCode, data);
			}	
	}
	
	@Override
	protected void onDestroy() {
		// Cleared so that callers reading the static field do not reach a destroyed activity.
		mainactivity = null;
		super.onDestroy();
	}
	
	@SuppressWarnings("deprecation")
	private void setdisplay (){
		// The deprecated getters give the display size in the orientation current at creation
		// time.
		Display display = this.getWindowManager().getDefaultDisplay();
		WIDTH = display.getWidth();
		HEIGH = display.getHeight();
	}
	
	//Getter WIDTH 
	public int getWIDTH(){
		return WIDTH;
	}
	
	//Getter HEIGH 
	public int getHEIGH(){
		return HEIGH;
	}
	
}
