/*
 * Turns phone motion into pointer messages for the computer. initGravitySensor picks an available
 * sensor and must run before registerMouse, which starts the sensor callbacks. onSensorChanged
 * filters small changes per axis and sends POSGSMO messages over the transport in
 * SetMsg.connectByWay. sendGravityMsg sends button down or up at the last stored position, so
 * mLastX and mLastY are shared by both paths.
 */
package com.zalvirex.function.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import com.zalvirex.remote.tools.SetMsg;
import com.zalvirex.remote.tools.WifiBluetoothMagService;

public class GravityMouse implements SensorEventListener{
	private SensorManager mSensorManager;
	private Sensor mSensor;
	/**
	 * Per-axis change threshold, set by chooseSensor to suit the chosen sensor's units.
	 */
	private float mEpsilon;
	private MainActivity mainactivity;
	private static final float EPSILON_GRAVITY = 0.0015f;
	private static final float EPSILON_ACCELEROMETER = 0.02f;
	boolean hasRegister = false;
	private float mLastX = 0.0f;
	private float mLastY = 0.0f;
	
	public GravityMouse(MainActivity activity) {
		mainactivity = activity;
		
	}
	
	public void initGravitySensor() {
		mSensorManager = (SensorManager) mainactivity.getSystemService(Context.SENSOR_SERVICE);
		chooseSensor();
	}
	
	public void registerMouse() {
		hasRegister = true;
		mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
	}
	
	public void unregisterMouse() {
		hasRegister = false;
		mSensorManager.unregisterListener(this);
	}
	
	/**
	 * Prefers the gyroscope (threshold 0.035), then gravity, then accelerometer; if none exists,
	 * mSensor stays null.
	 */
	private void chooseSensor() {
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (mSensor != null) {
            mEpsilon = 0.035f;
        } else {
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            mEpsilon = EPSILON_GRAVITY;
            if (mSensor == null) {
                mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                mEpsilon = EPSILON_ACCELEROMETER;
            }
        }
	}
	
	/**
	 * Only ACTION_DOWN and ACTION_UP send anything, as POSGSDN or POSGSUP with each coordinate
	 * followed by a colon.
	 */
	private void myMove(float x, float y, int action)
	{   
	    if(action == MotionEvent.ACTION_DOWN) //向服务器端发送本机的数据
	    {

		      if(SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH))
		          WifiBluetoothMagService.sermsg.conn.blueConnector.sendMsg("POSGSDN:"+x+":"+y+":");              
		      else if(SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI))
		          WifiBluetoothMagService.sermsg.conn.wifiConnector.sendMsg("POSGSDN:"+x+":"+y+":");

	    }
	    else if(MotionEvent.ACTION_UP == action)
	    {
	    
		      if(SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH))
		          WifiBluetoothMagService.sermsg.conn.blueConnector.sendMsg("POSGSUP:"+x+":"+y+":");             
		      else if(SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI))
		          WifiBluetoothMagService.sermsg.conn.wifiConnector.sendMsg("POSGSUP:"+x+":"+y+":");
	    
	    }
	}
	
	/**
	 * Uses the last stored coordinates rather than a fresh sensor reading.
	 */
	void sendGravityMsg(int action) {
		myMove(mLastX,mLastY,action);
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float newX = 0.0f;
		float newY = 0.0f;
		float deltaX = 0.0f;
		float deltaY = 0.0f;
		boolean receiveData = false;
		float[] values = event.values;
		
		// Gyroscope readings are sent as absolute values (negated z and x), while other sensors
		// send per-axis deltas (negated x and y).
		if(event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
			// use the form of absolute co-ordinate
			newX = -values[2];
			newY = -values[0];
			// Uses the same per-axis threshold as the branch below, but sends newX and newY
			// themselves rather than deltas.
			if(Math.abs(newX - mLastX) > mEpsilon) {
				deltaX = newX - mLastX;
				mLastX = newX;
				receiveData = true;
			}
			if(Math.abs(newY - mLastY) > mEpsilon) {
				deltaY = newY - mLastY;
				mLastY = newY;
				receiveData = true;
			}
			if(receiveData) {
				if(SetMsg.CONNECT_BYBLUETOOTH.equals(SetMsg.connectByWay)) {
					WifiBluetoothMagService.sermsg.conn.blueConnector.sendMsg("POSGSMO:"+newX+":"+newY+":");
				} else if(SetMsg.CONNECT_BYWIFI.equals(SetMsg.connectByWay)) {
					WifiBluetoothMagService.sermsg.conn.wifiConnector.sendMsg("POSGSMO:"+newX+":"+newY+":");					
				}
			} else {
				// When neither axis passes the threshold, both last values follow the reading, so
				// drift below the threshold is absorbed instead of building up.
				mLastX = newX;
				mLastY = newY;
			}
		} else {
			//use the form of relative co-ordinate
			newX = -values[0];
			newY = -values[1];
			// An axis updates its last value only when it moves past mEpsilon. With mEpsilon 0.02,
			// x going from 0.10 to 0.13 sends delta 0.03, while a y change of 0.01 sends 0 and
			// keeps the old mLastY, so that axis keeps building up until it crosses the threshold.
			if(Math.abs(newX - mLastX) > mEpsilon) {
				deltaX = newX - mLastX;
				mLastX = newX;
				receiveData = true;
			}
			if(Math.abs(newY - mLastY) > mEpsilon) {
				deltaY = newY - mLastY;
				mLastY = newY;
				receiveData = true;
			}
			if(receiveData) {
				if(SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH))
			          WifiBluetoothMagService.sermsg.conn.blueConnector.sendMsg("POSGSMO:"+deltaX+":"+deltaY+":");             
			    else if(SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI))
			          WifiBluetoothMagService.sermsg.conn.wifiConnector.sendMsg("POSGSMO:"+deltaX+":"+deltaY+":");
			} else {
				mLastX = newX;
				mLastY = newY;				
			}
		}
	}

}
