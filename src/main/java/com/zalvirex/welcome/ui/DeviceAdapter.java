package com.zalvirex.welcome.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvirex.remote.control.R;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of the PC list in SettingActivity: "name(ip)" for a Wi-Fi PC, the device name for a
 * Bluetooth one. The connected row is drawn the way SettingActivity.connectBluetoothState and
 * connectWifiState draw it.
 */
public class DeviceAdapter extends BaseAdapter {

	/**
	 * Name of the connected device. It is static because SettingActivity builds a new adapter for
	 * every device found, and the mark must stay.
	 */
	private static String connectName = null;

	private LayoutInflater inflater;
	private List<HashMap<String, String>> items;

	public DeviceAdapter(Context context, List<HashMap<String, String>> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	/**
	 * Marks the row whose full text equals name. The field is static, so every adapter sees the
	 * mark, but only this one redraws.
	 */
	public void setConnectPos(String name) {
		connectName = name;
		notifyDataSetChanged();
	}

	/**
	 * Clears the mark without redrawing. Rows already on screen keep their look until their next
	 * getView.
	 */
	public static void resetConnectPos() {
		connectName = null;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so no icon, colour or status from an earlier row
		// carries over.
		View v = inflater.inflate(R.layout.connect_item, parent, false);
		String name = items.get(position).get("name");
		// Wi-Fi rows have the "name(ip)" shape: ending in ")" with a "(" in them. Any other text
		// is drawn as Bluetooth.
		boolean wifi = name.endsWith(")") && name.contains("(");
		// equals with a null connectName is false, so no row is marked after resetConnectPos.
		boolean connected = name.equals(connectName);
		ImageView icon = (ImageView) v.findViewById(wifi ? R.id.wifi_icon : R.id.bluetooth_icon);
		v.findViewById(wifi ? R.id.bluetooth_icon : R.id.wifi_icon).setVisibility(View.GONE);
		if (connected) {
			icon.setBackgroundResource(wifi ? R.drawable.set_wifi_ok : R.drawable.set_bluetooth_ok);
		}
		TextView text = (TextView) v.findViewById(R.id.connect_txt);
		text.setText(name);
		text.setTextColor(connected ? Color.GREEN : Color.WHITE);
		v.findViewById(R.id.connect_status).setBackgroundResource(connected ? R.drawable.connected : R.drawable.arrow);
		return v;
	}
}
