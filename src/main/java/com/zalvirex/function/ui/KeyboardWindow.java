/*
 * Provides a remote-keyboard panel. At construction it loads a name-to-key-code map from the raw
 * keyboardkey XML, then inflates a layout with a text field and three buttons that share one click
 * handler. Typed text is sent as a single LANGUAGE message. Enter and delete either edit the local
 * text or, when the field is empty, send a key-down/key-up pair. Every send picks the Bluetooth or
 * Wi-Fi connector from SetMsg.connectByWay, and no click does anything unless
 * SetMsg.successConection is set.
 */
package com.zalvirex.function.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.zalvirex.remote.control.R;
import com.zalvirex.remote.tools.SetMsg;
import com.zalvirex.remote.tools.WifiBluetoothMagService;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class KeyboardWindow extends WindowBase {

	private final String KEY_ENTER="keyboard_enter";
	private final String KEY_DELETE="keyboard_delete";
	/**
	 * Filled once by ParseFile from keymap entries; enter and delete look up their codes under
	 * KEY_ENTER and KEY_DELETE.
	 */
	private HashMap<String,Integer>keyValue=new HashMap<String,Integer>();
	private EditText edit=null;
	private ImageButton sendServer=null;
	private ImageButton key_enter=null;
	private ImageButton key_delete=null;
	/**
	 * Set through ChangeVisible; while false, gaining focus does not bring up the soft keyboard.
	 */
	private boolean visible=false;
	private MainActivity mainactivity;

	public KeyboardWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		getViews();
	}

	public KeyboardWindow(Context context,MainActivity mainactivity) {
		super(context);
		this.mainactivity=mainactivity;
		getViews();
	}

	private void getViews(){
		// Parsing runs before the buttons get listeners, so keyValue is complete before any click
		// can read it.
		ParseFile();
		View view=LayoutInflater.from(getContext()).inflate(R.layout.keyboardview, null);
		edit=(EditText)view.findViewById(R.id.key_edittext);
		sendServer=(ImageButton)view.findViewById(R.id.key_upload);
		key_enter=(ImageButton)view.findViewById(R.id.key_enter);
		key_delete=(ImageButton)view.findViewById(R.id.key_delete);
		// Each button gets its own sendMonitor, and onClick tells them apart by comparing the view
		// with these fields.
		sendServer.setOnClickListener(new sendMonitor());
		key_enter.setOnClickListener(new sendMonitor());
		key_delete.setOnClickListener(new sendMonitor());
		addView(view);
	}

	/**
	 * Sends a key-down event to the remote side.
	 * @param key keyboard key code
	 * */
	private void keyPress(int key){
		// If connectByWay matches neither constant, nothing is sent; a code N goes out as "DN:N".
		if(SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH)){
			WifiBluetoothMagService.sermsg.conn.blueConnector.sendMsg("DN:"+key);
		}else if(SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI)){
			WifiBluetoothMagService.sermsg.conn.wifiConnector.sendMsg("DN:"+key);
		}
	}

	/**
	 * Sends a key-up event to the remote side.
	 * @param key keyboard key code
	 * */
	private void keyRelease(int key){
		if(SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH)){
			WifiBluetoothMagService.sermsg.conn.blueConnector.sendMsg("UP:"+key);
		}else if(SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI)){
			WifiBluetoothMagService.sermsg.conn.wifiConnector.sendMsg("UP:"+key);
		}
	}

	/**
	 * Sends the typed text to the server.
	 * @param msg text to send
	 * */
	private void parseWord(String msg){
		// The whole field goes out in one message, so text hi becomes "LANGUAGE:hi"; an empty
		// field still sends "LANGUAGE:".
		if(SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH)){
			WifiBluetoothMagService.sermsg.conn.blueConnector.sendMsg("LANGUAGE:"+msg);
		}else if(SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI)){
			WifiBluetoothMagService.sermsg.conn.wifiConnector.sendMsg("LANGUAGE:"+msg);
		}
	}

	@Override
	public void ChangeVisible(boolean b) {
		visible=b;
	}

	@Override 
	public void onWindowFocusChanged(boolean hasFocus) {
		if(SetMsg.successConection){
			if(visible){
				// Showing the soft keyboard is deferred 200 ms through hander rather than done
				// here.
				hander.sendEmptyMessageDelayed(0, 200);
			}
		}
	}

	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds the window; any message focuses the text field and asks the input method to show its
	 * keyboard.
	 */
	private Handler hander =new Handler(){

		@Override
		public void handleMessage(Message msg) {
			edit.setFocusable(true);
			edit.setFocusableInTouchMode(true);
			edit.requestFocus();
			InputMethodManager inputManager =(InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(edit, 0);
		}
	};

	/**
	 * Parse keyboardkey.xml
	 * */
	private void ParseFile(){
		try (InputStream keys=getResources().openRawResource(R.raw.keyboardkey)) {
			XmlPullParserFactory factory=XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser=factory.newPullParser();
			xmlPullParser.setInput(keys, "UTF-8");
			int eventype=xmlPullParser.getEventType();
			String key=null;
			int value=-10;
			// Each keyname and keyvalue text is held until the enclosing keymap closes, then
			// stored as one pair. nextText leaves the parser on that element's end tag, so the
			// next() below moves past it. A keymap that lacks one of the tags reuses the previous
			// key or value; value starts at -10.
			while(eventype!=XmlPullParser.END_DOCUMENT){
				try {
					String nodename=xmlPullParser.getName();
					switch(eventype){
					case XmlPullParser.START_TAG:
						if("keyname".equals(nodename)){
							key=xmlPullParser.nextText();
						}else if("keyvalue".equals(nodename)){
							value=Integer.parseInt(xmlPullParser.nextText());	
						}
						break;
					case XmlPullParser.END_TAG:
						if(nodename.equals("keymap")){
							keyValue.put(key, value);
						}
						break;
					}
					eventype=xmlPullParser.next();
				} catch (IOException e) {
					Log.e(getClass().getSimpleName(), e.getMessage());
					e.printStackTrace();
					break;
				}
			}
		} catch (XmlPullParserException | IOException e) {
			Log.e(getClass().getSimpleName(), e.getMessage());
			e.printStackTrace();
		}
	}

	private class sendMonitor implements OnClickListener{
		@Override
		public void onClick(View v) {
			if(SetMsg.successConection){
				if(v==sendServer){
					String str=edit.getText().toString();
					parseWord(str);
					edit.setText("");
				}else if(v==key_enter){
					String str=edit.getText().toString();
					// When there is text, enter only appends a newline locally and moves the
					// cursor to the end; the remote side gets the text only when upload is
					// pressed.
					if(!str.equals("")){
						str +="\n";
						edit.setText(str);
						edit.setSelection(str!=null?str.length():0);
					}else{
						keyPress(keyValue.get(KEY_ENTER));
						keyRelease(keyValue.get(KEY_ENTER));
					}
				}else if(v==key_delete){
					String str=edit.getText().toString();
					if(!str.equals("")){
						// Moving the cursor to the end first makes the delete below remove the
						// last character: abc with the cursor at 3 deletes range 2..3 and leaves
						// ab.
						edit.setSelection(str!=null?str.length():0);
						Editable editable=edit.getText();
						int charIndex= edit.getSelectionStart();
						if(editable!=null&&str.length()>0){
							editable.delete(charIndex-1,charIndex);
						}
					}else{
						// An empty field turns delete into a remote key press, so text can still
						// be erased on the other side.
						keyPress(keyValue.get(KEY_DELETE));
						keyRelease(keyValue.get(KEY_DELETE));
					}
				}
			}
		}
	}
}
