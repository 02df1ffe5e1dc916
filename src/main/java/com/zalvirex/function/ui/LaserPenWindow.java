/*
 * Drives a remote laser pointer in two ways. Dragging on the window sends JGOPEN and POSDN on
 * press and relative POSMO moves once the finger has travelled more than moveSpace. On release it
 * sends POSUP and JGCLOSE. Holding the laserNormal image instead hides the other controls, plays
 * an animation and lets a GravityMouse turn device motion into pointer movement until release. A
 * seek bar sets sensitivity: the value is sent as a MOUSESONSOR percentage, saved in the
 * activity's preferences under LaserSensor, and read back when the window regains focus while
 * visible.
 */
package com.zalvirex.function.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalvirex.remote.control.R;
import com.zalvirex.remote.tools.SetMsg;
import com.zalvirex.remote.tools.WifiBluetoothMagService;

public class LaserPenWindow extends WindowBase {

	/**
	 * Built and sensor-initialised in the LaserLis constructor; registered only while laserNormal
	 * is held down.
	 */
	private GravityMouse powerMouse;
	private ImageView laserIcon=null;
	private ImageView r,l=null;
	private float endY;
	private float startY;
	private LinearLayout sensorbg=null;
	/**
	 * Minimum finger travel, in touch coordinates, before a move is sent; compared as a square
	 * against the squared distance.
	 */
	private final float moveSpace=15.0f;
	private boolean laserOpen=true;
	/**
	 * Position of the last press or sent move; sendMouseMoveEvent measures its deltas from here.
	 */
	private float lastTouchX=0.0f;
	private float lastTouchY=0.0f;
	private AnimationDrawable animationDrawable=null;
	private MainActivity mainactivity;
	private boolean visible=false;
	private TextView laserLable=null;
	private ImageButton laserPenAnim=null;
	private ImageView laserPenNormal=null;
	private SeekBar laserSensorbar=null;

	public LaserPenWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		getViews();
	}

	public LaserPenWindow(Context context,MainActivity mainactivity) {
		super(context);
		this.mainactivity=mainactivity;
		getViews();
	}


	private void getViews(){
		View view=LayoutInflater.from(getContext()).inflate(R.layout.laserview, null);
		// The view is added before the lookups below, because laserAnim and laserNormal are found
		// through this window's own findViewById.
		addView(view);
		laserSensorbar=(SeekBar)view.findViewById(R.id.laserSensor);
		laserSensorbar.setOnSeekBarChangeListener(new SensorBarLis());
		sensorbg=(LinearLayout)view.findViewById(R.id.sensorbg);
		r=(ImageView)view.findViewById(R.id.laser_r);
		l=(ImageView)view.findViewById(R.id.laser_l);
		laserIcon=(ImageView)view.findViewById(R.id.laserIcon);
		laserLable=(TextView)view.findViewById(R.id.laserLable);
		laserPenAnim=(ImageButton)findViewById(R.id.laserAnim);
		// The button's background must be an AnimationDrawable for this cast; LaserLis starts and
		// stops it.
		animationDrawable=(AnimationDrawable)laserPenAnim.getBackground();
		laserPenNormal=(ImageView)findViewById(R.id.laserNormal);
		// Constructing LaserLis also creates powerMouse; with the MainActivity constructor,
		// mainactivity is already assigned at this point.
		laserPenNormal.setOnTouchListener(new LaserLis());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes the gesture only while connected; otherwise false passes the
		// touches on.
		if(SetMsg.successConection){
			float touchEventX=event.getX();
			float touchEventY=event.getY();
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				if(laserOpen){
					if(SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH)){
						WifiBluetoothMagService.sermsg.conn.blueConnector.sendMsg("JGOPEN");
					}else if(SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI)){
						WifiBluetoothMagService.sermsg.conn.wifiConnector.sendMsg("JGOPEN");
					}
					mouseEvent(0, 0,MotionEvent.ACTION_DOWN);
					lastTouchX=touchEventX;
					lastTouchY=touchEventY;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if(laserOpen){
					//Move
					double distance=Math.pow(Math.abs(touchEventX-lastTouchX), 2)
							+Math.pow(Math.abs(touchEventY-lastTouchY), 2);
					// Comparing squares avoids a square root. A move of (10, 10) gives 200, below
					// 225, and is held; (12, 10) gives 244 and is sent. The last position changes
					// only when a move is sent, so small steps add up until they cross the
					// threshold.
					if(distance>Math.pow(moveSpace, 2))
					{
						sendMouseMoveEvent(touchEventX,touchEventY);
						lastTouchX=touchEventX;
						lastTouchY=touchEventY;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if(laserOpen){
					if(SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH)){
						WifiBluetoothMagService.sermsg.conn.blueConnector.sendMsg("JGCLOSE");
					}else if(SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI)){
						WifiBluetoothMagService.sermsg.conn.wifiConnector.sendMsg("JGCLOSE");
					}
					mouseEvent(0, 0,MotionEvent.ACTION_UP);
				}
				break;
			}
			return true;
		}
		return false;
	}

	/**
	 * Handles holding the laserNormal image: motion-driven pointing replaces finger drags for as
	 * long as it is pressed.
	 */
	private class LaserLis implements OnTouchListener{
		public LaserLis() {
			powerMouse=new GravityMouse(mainactivity);
			powerMouse.initGravitySensor();
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(SetMsg.successConection){
				// Before each event it waits 20 ms on this listener's monitor, which blocks the
				// calling thread for that time.
				synchronized (this) {
					try {
						this.wait(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					laserPenAnim.setVisibility(View.VISIBLE);
					animationDrawable.start();
					laserIcon.setVisibility(View.INVISIBLE);
					laserLable.setVisibility(View.INVISIBLE);
					r.setVisibility(View.INVISIBLE);
					l.setVisibility(View.INVISIBLE);
					laserSensorbar.setVisibility(View.INVISIBLE);
					sensorbg.setVisibility(View.INVISIBLE);
					if(SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH)){
						WifiBluetoothMagService.sermsg.conn.blueConnector.sendMsg("JGOPEN");
					}else if(SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI)){
						WifiBluetoothMagService.sermsg.conn.wifiConnector.sendMsg("JGOPEN");
					}
					// hasRegister prevents the sensor listener from being registered twice if a
					// second down arrives before an up.
					if(!powerMouse.hasRegister){
						powerMouse.registerMouse();
						powerMouse.sendGravityMsg(MotionEvent.ACTION_DOWN);
					}
					break;
				case MotionEvent.ACTION_UP:
				// Cancel is handled like release, so the controls come back and the sensor is
				// unregistered even when the gesture is taken away.
				case MotionEvent.ACTION_CANCEL:
					laserPenAnim.setVisibility(View.INVISIBLE);
					animationDrawable.stop();
					laserIcon.setVisibility(View.VISIBLE);
					laserLable.setVisibility(View.VISIBLE);
					laserSensorbar.setVisibility(View.VISIBLE);
					l.setVisibility(View.VISIBLE);
					r.setVisibility(View.VISIBLE);
					sensorbg.setVisibility(View.VISIBLE);
					if(SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH)){
						WifiBluetoothMagService.sermsg.conn.blueConnector.sendMsg("JGCLOSE");
					}else if(SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI)){
						WifiBluetoothMagService.sermsg.conn.wifiConnector.sendMsg("JGCLOSE");
					}
					if(powerMouse.hasRegister){
						powerMouse.unregisterMouse();
						powerMouse.sendGravityMsg(MotionEvent.ACTION_UP);
					}
					break;
				}
				return true;
			}else{
				return false;
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(SetMsg.successConection){
			if(visible){
				if(laserSensorbar!=null){
					// The saved percentage, 20 by default, is used directly as progress, so it
					// restores the same thumb position when the bar's maximum is 100.
					float result=mainactivity.getPreferences(Context.MODE_PRIVATE).getFloat("LaserSensor", 20.0f);
					laserSensorbar.setProgress((int)result);
				}
			}
		}
	}

	private class SensorBarLis implements SeekBar.OnSeekBarChangeListener {

		private float result = 0;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Only the position at release is acted on; progress changes during the drag are
			// ignored.
			if(SetMsg.successConection){
				int pro=seekBar.getProgress();
				// Progress is scaled to 0..100: 30 on a bar with maximum 60 gives 50.0, which is
				// sent as "MOUSESONSOR:50.0:".
				result=(float)pro/seekBar.getMax()*100.0f;
				if(SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH)){
					WifiBluetoothMagService.sermsg.conn.blueConnector.sendMsg("MOUSESONSOR:"+result+":");
				}else if(SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI)){
					WifiBluetoothMagService.sermsg.conn.wifiConnector.sendMsg("MOUSESONSOR:"+result+":");
				}
				//save scrollbar value
				SharedPreferences preferences=mainactivity.getPreferences(Context.MODE_PRIVATE);
				SharedPreferences.Editor editor=preferences.edit();
				editor.putFloat("LaserSensor", result);
				// commit writes synchronously before returning.
				editor.commit();
			}
		}
	}

	private void sendMouseMoveEvent(float x,float y){
		/**
		 *  Let move speed meets our need（move pow(deltaLen, N)）:
		 *  N's value means sensitivity。
		 *  bigger Value Bigger sensitivity。
		 */
		float deltaX = x - lastTouchX;
		float deltaY = y - lastTouchY;

		// Direction is the sign of the delta, with zero counted as positive. Because the exponent
		// is 1, the move equals the raw delta: -12 gives direction -1 and distance -12. A larger
		// exponent would make long moves grow faster.
		float xDirection = (deltaX == 0 ? 1 : deltaX / Math.abs(deltaX));
		float yDirection = (deltaY == 0 ? 1 : deltaY / Math.abs(deltaY));
		float xMoveDistance = (float) (Math.pow(Math.abs(deltaX), 1) * xDirection);
		float yMoveDistance = (float) (Math.pow(Math.abs(deltaY), 1) * yDirection);

		mouseEvent(xMoveDistance, yMoveDistance, MotionEvent.ACTION_MOVE);
	}

	/**
	 * @param tch touch action, can be move, down or up
	 * */
	private void mouseEvent(float deltaX,float deltaY,int tch){
		// Float formatting gives strings such as "12.0:-3.0". Only moves use it, as
		// "POSMO:12.0:-3.0:"; down and up send the fixed POSDN: and POSUP: and ignore the deltas.
		String str=deltaX+":"+deltaY;
		if(tch==MotionEvent.ACTION_DOWN){
			if(SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH)){
				WifiBluetoothMagService.sermsg.conn.blueConnector.sendMsg("POSDN:");
			}else if(SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI)){
				WifiBluetoothMagService.sermsg.conn.wifiConnector.sendMsg("POSDN:");
			}
		}else if(MotionEvent.ACTION_MOVE==tch){
			if(SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH)){
				WifiBluetoothMagService.sermsg.conn.blueConnector.sendMsg("POSMO:"+str+":");
			}else if(SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI)){
				WifiBluetoothMagService.sermsg.conn.wifiConnector.sendMsg("POSMO:"+str+":");
			}
		}else if(MotionEvent.ACTION_UP==tch){
			if(SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH)){
				WifiBluetoothMagService.sermsg.conn.blueConnector.sendMsg("POSUP:");
			}else if(SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI)){
				WifiBluetoothMagService.sermsg.conn.wifiConnector.sendMsg("POSUP:");
			}
		}
	}

	@Override
	public void ChangeVisible(boolean b) {
		// Read by onWindowFocusChanged to decide whether to restore the saved seek bar value.
		visible=b;
	}


}
