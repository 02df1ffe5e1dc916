/*
 * Wraps the private preferences file named by NAME. Each put writes one key and commits through a
 * single editor kept for the object's life, and each get returns 0 or false when the key is
 * absent.
 */
package com.zalvirex.remote.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This class use for saving the setting of System. 
 */

public class StoreSetData {
	
	private SharedPreferences sp;
	
	private SharedPreferences.Editor editor;

	public static final String  NAME="setting";
	
	public StoreSetData(Context context)
	{
		sp = context.getSharedPreferences(NAME,Context.MODE_PRIVATE);
		editor=sp.edit();
	}
	public void putIntValue(String name,int value)
	{
		editor.putInt(name, value);
		// commit writes before returning, so a get right after sees the new value.
		editor.commit();
	}
	
	public int getIntValue(String name)
	{
		return sp.getInt(name, 0);
	}
	
	public void putBooleanValue(String name,boolean value)
	{
		editor.putBoolean(name, value);
		editor.commit();
		
	}
	public boolean getBooleanValue(String name)
	{
		return sp.getBoolean(name, false);
	}
	
	public void putLongValue(String name,long value)
	{
		editor.putLong(name, value);
		editor.commit();
	}
	public Long getLongValue(String name)
	{
		return sp.getLong(name, 0);
		
	}
}
