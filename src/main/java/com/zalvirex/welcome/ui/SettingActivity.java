/*
 * A settings screen that finds remote devices over Wi-Fi and Bluetooth, lets the user connect to,
 * disconnect from or switch between them, and keeps its checkbox options and the last connection
 * in the SharedPreferences file SAVE_NAME. Wi-Fi devices come from UDP datagrams that a background
 * thread receives on port 9273. Bluetooth devices come from the bonded set and from discovery
 * broadcasts. Every source posts names to mHandler, which appends rows and rebuilds the list on
 * the main thread. Each search clears the rows, starts UDP listening at once, starts Bluetooth
 * discovery 3 s later and stops it at 8 s. A row click picks the Wi-Fi or Bluetooth path, and
 * mHandler's SUCCESS and FAIL cases then update the clicked row and save the last address, way and
 * name.
 */
package com.zalvirex.welcome.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvirex.function.ui.FunWindowMag;
import com.zalvirex.remote.control.R;
import com.zalvirex.remote.tools.ConnectionStation;
import com.zalvirex.remote.tools.SetMsg;
import com.zalvirex.remote.tools.WifiBluetoothMagService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SettingActivity extends Activity
{
    /**
     * Message codes for mHandler. The private codes can be sent only from this class, while
     * HASPASSWORD is public.
     */
    private static final int ADDDEVICE_ITEM = 3;
    private static final int CHANGE_BLUETOOTHCONNECT = 6;
    private static final int CHANGE_WIFICONNECT = 5;
    public static final int HASPASSWORD = 8;
    /**
     * Keys in the SAVE_NAME preferences file: five booleans written by the checkboxes, plus the
     * last connected address, its way and the device name.
     */
    public static final String KEY_CLOSEBLUTOOTH = "close_Bluetooth";
    public static final String KEY_CLOSEWIFI = "close_Wifi";
    public static final String KEY_CONECTLAST = "conect_Last";
    public static final String KEY_LASTADRSS = "last_adress";
    public static final String KEY_LASTCONNECTWAY = "lastconnect_way";
    public static final String KEY_LASTDEVICENAME = "lastconnect_name";
    public static final String KEY_OPENBLUTOOTH = "open_Bluetooth";
    public static final String KEY_OPENWIFI = "open_Wifi";
    public static final String SAVE_NAME = "seting_Status";
    private static final int SEARCH_BLUETOOTH = 9;
    public static final String SETTINGPASSWORD = "setting_pasw";
    private static final int STOP_SEARCHBLUETOOTH = 7;
    public static boolean openBluetooth = false;
    public static boolean openWifi = false;
    public static boolean closeBluetooth = false;
    public static boolean closeWifi = false;
    public static boolean conectLast = false;

    /**
     * deviceBluetoothAddress and deviceBluetoothName share indexes, as do deviceIP and
     * deviceWifiName. allDeviceName and deviceItems hold every shown row in display order and are
     * appended together, so a row position also indexes allDeviceName.
     */
    private List<String> deviceBluetoothAddress = new ArrayList<String>();
    private List<String> deviceBluetoothName = new ArrayList<String>();
    private List<String> deviceWifiName = new ArrayList<String>();
    private List<String> deviceIP = new ArrayList<String>();
    private List<String> allDeviceName = new ArrayList<String>();
    private List<HashMap<String, String>> deviceItems = new ArrayList<HashMap<String, String>>();

    public static SettingActivity setactivity;
    private BluetoothAdapter blueadapter = null;
    private DeviceReceiver mydevice = null;
    private boolean hasregister = false;
    private boolean bluetoothOpen = false;
    /**
     * Maps a Bluetooth list index to true for a bonded device and false for one found by
     * discovery. deviceCount is the next index to use and is reset together with pairFlag, so it
     * stays equal to pairFlag's size.
     */
    private HashMap<Integer, Boolean> pairFlag = new HashMap<Integer, Boolean>();
    private int deviceCount = 0;
    /**
     * Set by onActivityResult for any result code other than 11 or 12. onResume then starts a
     * Bluetooth search even when bluetoothOpen is false, and clears the flag.
     */
    private boolean pairback = false;
    /**
     * Name of the device being connected or last connected, compared with a clicked row's name to
     * choose between the disconnect and switch dialogs.
     */
    private String connectingName = null;
    /**
     * True from a confirmed connect until SUCCESS or FAIL arrives; while it is set, row clicks are
     * ignored.
     */
    private boolean connecting = false;
    private final int udpPort = 9273;
    /**
     * Socket bound to udpPort, shared by searchWifi, UDPThread and stopUDPThread. Null means not
     * open, and the receive loop stops when it becomes null.
     */
    private DatagramSocket ds = null;
    private DatagramPacket dp = null;
    private Thread thwifi;

    private DeviceAdapter adapter;
    private CheckBox setOpenBluetooth;
    private CheckBox setOpenWifi;
    private CheckBox setCloseBluetooth;
    private CheckBox setCloseWifi;
    private CheckBox setConectLast;
    private ImageButton btSearch;
    private ImageButton btBackHome;
    private ProgressBar wait_pro;
    private ListView deviceListview;
    /**
     * True while a refresh or reconnect search runs; STOP_SEARCHBLUETOOTH clears it, so a second
     * refresh tap within 8 s starts nothing.
     */
    private boolean clickSearch = false;
    /**
     * These row views are taken from the last clicked row in ItemMonitor and stay null until the
     * first click.
     */
    private ImageView blue_connect_icon;
    private ImageView wifi_connect_icon;
    private ProgressBar pros;
    private TextView connect_txt;
    private ImageView connect_status;

    /**
     * Built with no Looper argument as an activity field, so it runs on the main thread; list and
     * view changes from the UDP thread and the receiver all pass through here.
     */
    public Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case FunWindowMag.EMPTY:
                    if (msg.obj != null)
                    {
                        Toast.makeText(SettingActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Marks the link as up and sets the connected icons on the clicked row for the
                // active way. It then saves the address with its way and the device name, and
                // records the way in lastConnectByWay, which showConnectAnotherDialog reads later
                // to know which link to drop.
                case FunWindowMag.SUCCESS:
                    connecting = false;
                    adapter = new DeviceAdapter(getApplicationContext(), deviceItems);
                    deviceListview.setAdapter(adapter);
                    childitem(deviceListview);
                    SetMsg.successConection = true;
                    if (SetMsg.CONNECT_BYBLUETOOTH.equals(SetMsg.connectByWay))
                    {
                        connectBluetoothState();
                        saveLastAdress(SetMsg.BlueToothAddress, SetMsg.CONNECT_BYBLUETOOTH);
                        if (SetMsg.successConection)
                        {
                            WifiBluetoothMagService.sermsg.conn.blueConnector.startPing();
                        }
                    }
                    else if (SetMsg.CONNECT_BYWIFI.equals(SetMsg.connectByWay))
                    {
                        connectWifiState();
                        saveLastAdress(SetMsg.wifiIP, SetMsg.CONNECT_BYWIFI);
                    }
                    adapter.setConnectPos(connectingName);
                    saveLastName();
                    SetMsg.lastConnectByWay = SetMsg.connectByWay;
                    break;
                case FunWindowMag.FAIL:
                    connecting = false;
                    showFailConnect((String) msg.obj);
                    break;
                // Appends one row named msg.obj to both deviceItems and allDeviceName, keeping
                // them aligned. The adapter is rebuilt and childitem re-measures the full list
                // height for every added row.
                case ADDDEVICE_ITEM:
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("name", (String) msg.obj);
                    deviceItems.add(map);
                    allDeviceName.add((String) msg.obj);
                    adapter = new DeviceAdapter(getApplicationContext(), deviceItems);
                    deviceListview.setAdapter(adapter);
                    childitem(deviceListview);
                    break;
                // connect wifi
                case CHANGE_WIFICONNECT:
                    adapter = new DeviceAdapter(getApplicationContext(), deviceItems);
                    deviceListview.setAdapter(adapter);
                    childitem(deviceListview);

                    // arg1 is the index into deviceIP and deviceWifiName that
                    // showConnectAnotherDialog chose; this message is handled 2 s after it dropped
                    // the previous link.
                    SetMsg.wifiIP = deviceIP.get(msg.arg1);
                    connectingName = deviceWifiName.get(msg.arg1);
                    SetMsg.PassWordInterface = SETTINGPASSWORD;
                    connectWifi();
                    break;
                // connect bluetooth
                case CHANGE_BLUETOOTHCONNECT:
                    adapter = new DeviceAdapter(getApplicationContext(), deviceItems);
                    deviceListview.setAdapter(adapter);
                    childitem(deviceListview);

                    // arg1 is the index into the Bluetooth lists chosen in
                    // showConnectAnotherDialog, handled 2 s after the previous link was dropped.
                    SetMsg.BlueToothAddress = deviceBluetoothAddress.get(msg.arg1);
                    connectingName = deviceBluetoothName.get(msg.arg1);
                    SetMsg.PassWordInterface = SETTINGPASSWORD;
                    conectBluetooth();
                    break;
                // Ends a search 8 s after it started. It cancels any running discovery, hides the
                // spinner and allows the next refresh. UDP listening keeps running until
                // onDestroy.
                case STOP_SEARCHBLUETOOTH:
                    if (blueadapter != null)
                    {
                        if (blueadapter.isDiscovering())
                        {
                            blueadapter.cancelDiscovery();
                        }
                    }
                    wait_pro.setVisibility(View.GONE);
                    clickSearch = false;
                    break;
                // Relists bonded devices, then starts discovery. Devices it finds arrive through
                // DeviceReceiver as ACTION_FOUND broadcasts.
                case SEARCH_BLUETOOTH:
                    if (blueadapter != null)
                    {
                        findAvalibleDevice();
                        if (!blueadapter.isDiscovering())
                        {
                            blueadapter.startDiscovery();
                        }
                    }
                    break;
                // Opens PassWordActivity with msg.obj as the "password" extra. Result codes 11 and
                // 12 from it are handled in onActivityResult.
                case HASPASSWORD:
                    Intent intent = new Intent(SettingActivity.this, PassWordActivity.class);
                    intent.putExtra("password", (String) msg.obj);
                    startActivityForResult(intent, 11);
                    break;
                case ConnectionStation.DISCONECTTIPE:
                    disConectTipe();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settingview);
        setactivity = this;
        setSettingView();
        // Restores the saved device name, so that while a link is up a click on that row offers
        // disconnect rather than a switch. The row is marked connected only when the shared
        // success flag is set.
        connectingName = getLastName();
        if (connectingName != null)
        {
            if (SetMsg.successConection)
            {
                adapter.setConnectPos(connectingName);
            }
        }
    }

    /**
     * The ListView is sized to the total height of all its rows, so it never scrolls itself.
     * Example: 4 rows of 60 px with a 2 px divider give 4*60 + 3*2 = 246 px. With zero rows, the
     * result is 0.
     */
    public void childitem(ListView listView)
    {
        ListAdapter listadpter = listView.getAdapter();
        if (listadpter != null)
        {
            int totalHeight = 0;
            for (int i = 0; i < listadpter.getCount(); i++)
            {
                View listItem = listadpter.getView(i, null, listView);
                // measure(0, 0) passes UNSPECIFIED for both sides, so each row reports its natural
                // height.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * Math.max(listadpter.getCount() - 1, 0));
            ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
            listView.setLayoutParams(params);
        }
    }

    /**
     * Shown when the link is reported lost. It clears the success flag at once and shows a
     * non-cancelable dialog. Its only button drops the current way's link through the home
     * activity and resets the row icons. Unless a search is already running, it then starts a new
     * one on the same 3 s and 8 s schedule as the refresh button.
     */
    private void disConectTipe()
    {
        SetMsg.successConection = false;
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.disconect_hit);
        dialog.setMessage(R.string.connection_off_sure_server);
        dialog.setNegativeButton(R.string.connect, new android.content.DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH))
                {
                    UserActivity.homeactivity.disConnectBluetooth();
                    disconnectBluetoothState();
                }
                else if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI))
                {
                    UserActivity.homeactivity.disConnectWifi();
                    disconnectWifiState();
                }

                if (!clickSearch)
                {
                    clickSearch = true;
                    wait_pro.setVisibility(View.VISIBLE);
                    if (deviceItems.size() > 0)
                    {
                        deviceItems.clear();
                        allDeviceName.clear();
                    }
                    searchWifi();
                    mHandler.sendEmptyMessageDelayed(SEARCH_BLUETOOTH, 3 * 1000);
                    mHandler.sendEmptyMessageDelayed(STOP_SEARCHBLUETOOTH, 8 * 1000);
                }
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Uses the row views saved by the last row click without null checks, so it depends on SUCCESS
     * arriving after a click in this screen. It shows only the Bluetooth icon, in its connected
     * form, and swaps the spinner for the status icon.
     */
    private void connectBluetoothState()
    {
        wifi_connect_icon.setVisibility(View.GONE);
        blue_connect_icon.setVisibility(View.VISIBLE);
        connect_txt.setTextColor(Color.GREEN);
        blue_connect_icon.setBackgroundResource(R.drawable.set_bluetooth_ok);
        connect_status.setBackgroundResource(R.drawable.connected);
        connect_status.setVisibility(View.VISIBLE);
        pros.setVisibility(View.GONE);
    }

    public void disconnectBluetoothState()
    {
        // The row views are known only once a row was clicked in this screen.
        if (connect_txt == null)
            return;
        connect_txt.setTextColor(Color.WHITE);
        blue_connect_icon.setBackgroundResource(R.drawable.set_bluetooth);
        connect_status.setBackgroundResource(R.drawable.arrow);
    }

    /**
     * Wi-Fi counterpart of connectBluetoothState. It shows only the Wi-Fi icon, in its connected
     * form, and has the same reliance on a prior row click.
     */
    public void connectWifiState()
    {
        wifi_connect_icon.setVisibility(View.VISIBLE);
        blue_connect_icon.setVisibility(View.GONE);
        connect_txt.setTextColor(Color.GREEN);
        wifi_connect_icon.setBackgroundResource(R.drawable.set_wifi_ok);
        connect_status.setBackgroundResource(R.drawable.connected);
        connect_status.setVisibility(View.VISIBLE);
        pros.setVisibility(View.GONE);
    }

    public void disconnectWifiState()
    {
        if (connect_txt == null)
            return;
        connect_txt.setTextColor(Color.WHITE);
        wifi_connect_icon.setBackgroundResource(R.drawable.set_wifi);
        connect_status.setBackgroundResource(R.drawable.arrow);
    }

    /**
     * Each checkbox gets its own SettingMonitor, and each holds its own editor. setBluetooth fixes
     * blueadapter and bluetoothOpen before any search runs. The list starts empty, so childitem
     * sizes it to 0 plus margins.
     */
    private void setSettingView()
    {
        setOpenBluetooth = (CheckBox) findViewById(R.id.set_openBluetooth);
        setOpenWifi = (CheckBox) findViewById(R.id.set_openWify);
        setCloseBluetooth = (CheckBox) findViewById(R.id.set_closeBluetooth);
        setCloseWifi = (CheckBox) findViewById(R.id.set_closeWify);
        setConectLast = (CheckBox) findViewById(R.id.set_conectLast);
        setOpenBluetooth.setOnCheckedChangeListener(new SettingMonitor());
        setOpenWifi.setOnCheckedChangeListener(new SettingMonitor());
        setCloseBluetooth.setOnCheckedChangeListener(new SettingMonitor());
        setCloseWifi.setOnCheckedChangeListener(new SettingMonitor());
        setConectLast.setOnCheckedChangeListener(new SettingMonitor());
        btSearch = (ImageButton) findViewById(R.id.set_refresh);
        btSearch.setOnClickListener(new ClickMonitor());
        btBackHome = (ImageButton) findViewById(R.id.set_back);
        btBackHome.setOnClickListener(new ClickMonitor());
        wait_pro = (ProgressBar) findViewById(R.id.SetLoading);
        setBluetooth();
        deviceListview = (ListView) findViewById(R.id.connect_listView);
        adapter = new DeviceAdapter(getApplicationContext(), deviceItems);
        deviceListview.setAdapter(adapter);
        deviceListview.setOnItemClickListener(new ItemMonitor());
        childitem(deviceListview);
    }

    @Override
    protected void onStart()
    {
        // One receiver is registered for three filters: device found, discovery finished and
        // adapter state changed. hasregister stops repeated onStart calls from registering it
        // again, and the single unregisterReceiver in onDestroy removes all three.
        if (!hasregister)
        {
            hasregister = true;
            IntentFilter filterStart = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            IntentFilter filterEnd = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            IntentFilter filterOpen = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);

            mydevice = new DeviceReceiver();
            registerReceiver(mydevice, filterStart);
            registerReceiver(mydevice, filterEnd);
            registerReceiver(mydevice, filterOpen);
        }
        super.onStart();
    }

    /**
     * Clears only the Wi-Fi lists; callers clear deviceItems and allDeviceName themselves. The
     * socket is opened once and kept across searches. If the port is in use, ds stays null and the
     * new thread's loop exits at once.
     */
    private void searchWifi()
    {
        if (deviceIP.size() > 0)
        {
            deviceIP.clear();
            deviceWifiName.clear();
        }
        if (ds == null)
        {
            try
            {
                ds = new DatagramSocket(udpPort);
            }
            catch (SocketException se)
            {
                Log.e("receiveudpmsg", "port in use");
            }
        }
        // One receiver thread serves every search on this socket; a search starts one only when
        // none is running.
        if (thwifi == null || !thwifi.isAlive())
        {
            thwifi = new Thread(new UDPThread());
            thwifi.start();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Dispatches on resultCode alone. 11 resets the Bluetooth row state and 12 the Wi-Fi one, each
     * rebuilding the adapter. Any other result, including the return from Bluetooth settings
     * opened with request code 1, sets pairback for onResume.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == 11)
        {
            disconnectBluetoothState();
            adapter = new DeviceAdapter(getApplicationContext(), deviceItems);
            deviceListview.setAdapter(adapter);
        }
        else if (resultCode == 12)
        {
            disconnectWifiState();
            adapter = new DeviceAdapter(getApplicationContext(), deviceItems);
            deviceListview.setAdapter(adapter);
        }
        else
        {
            pairback = true;
        }
    }

    /**
     * Runs on every return to the screen. It marks the settings screen as current, reloads the
     * checkboxes and restarts a search. The Bluetooth part is skipped while Bluetooth is off,
     * unless the screen is returning from a pairing attempt. STOP_SEARCHBLUETOOTH is queued at 8 s
     * in both cases.
     */
    @Override
    protected void onResume()
    {
        SetMsg.currentInterface = SetMsg.SET_INTERFACE;
        // setChecked fires SettingMonitor whenever a box's state changes, and that writes the same
        // stored value back.
        getSetStatus();
        if (pairback)
        {
            wait_pro.setVisibility(View.VISIBLE);
            pairback = false;
            if (deviceItems.size() > 0)
            {
                deviceItems.clear();
                allDeviceName.clear();
            }
            searchWifi();
            mHandler.sendEmptyMessageDelayed(SEARCH_BLUETOOTH, 3 * 1000);
        }
        else
        {
            if (deviceItems.size() > 0)
            {
                deviceItems.clear();
                allDeviceName.clear();
            }
            searchWifi();
            if (bluetoothOpen)
            {
                mHandler.sendEmptyMessageDelayed(SEARCH_BLUETOOTH, 3 * 1000);
            }
        }
        mHandler.sendEmptyMessageDelayed(STOP_SEARCHBLUETOOTH, 8 * 1000);
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        // Closing the socket makes the blocked receive in UDPThread throw, which ends that thread.
        // Discovery is then cancelled and the receiver unregistered only if it was registered.
        stopUDPThread();
        setactivity = null;
        if (blueadapter != null)
        {
            if (blueadapter.isDiscovering())
            {
                blueadapter.cancelDiscovery();
            }
        }
        if (hasregister)
        {
            hasregister = false;
            unregisterReceiver(mydevice);
        }
        super.onDestroy();
    }

    /**
     * pros and connect_status are null until a row is clicked, hence the checks. The row goes back
     * to showing its status icon instead of the spinner.
     */
    private void showFailConnect(String msg)
    {
        if (pros != null)
        {
            pros.setVisibility(View.GONE);
        }
        if (connect_status != null)
        {
            connect_status.setVisibility(View.VISIBLE);
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.connect_fail);
        dialog.setMessage(msg);
        dialog.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * bluetoothOpen is true only if an adapter exists and is enabled when the screen is created;
     * later changes come through ACTION_STATE_CHANGED. With no adapter, blueadapter stays null and
     * a notice dialog is shown. The search, stop and destroy paths check for null.
     */
    private void setBluetooth()
    {
        blueadapter = BluetoothAdapter.getDefaultAdapter();
        if (blueadapter != null)
        {
            if (blueadapter.isEnabled())
            {
                bluetoothOpen = true;
            }
        }
        else
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(getResources().getString(R.string.bluetooth_notitle));
            dialog.setMessage(getResources().getString(R.string.bluetooth_nomsg));
            dialog.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                }
            });
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Rebuilds the Bluetooth lists from the bonded set and posts one ADDDEVICE_ITEM per device.
     * Rows already shown are not removed here. Example: two bonded devices get indexes 0 and 1,
     * flagged true, and a device discovered afterwards takes index 2, flagged false.
     */
    private void findAvalibleDevice()
    {
        // Callers run this only when setBluetooth found an adapter.
        Set<BluetoothDevice> device = blueadapter.getBondedDevices();
        if (pairFlag.size() > 0)
        {
            deviceCount = 0;
            pairFlag.clear();
        }
        if (deviceBluetoothAddress.size() > 0)
        {
            deviceBluetoothAddress.clear();
            deviceBluetoothName.clear();
        }
        if (device.size() > 0)
        {
            for (Iterator<BluetoothDevice> it = device.iterator(); it.hasNext();)
            {
                BluetoothDevice btd = it.next();
                deviceBluetoothName.add(btd.getName());
                deviceBluetoothAddress.add(btd.getAddress());
                pairFlag.put(deviceCount, true);
                deviceCount++;
                Message msg = Message.obtain();
                msg.what = ADDDEVICE_ITEM;
                msg.obj = btd.getName();
                mHandler.sendMessage(msg);
            }
        }
    }

    // the broadcast payload has the form "name(ip)"
    private void parseIPAddress(byte[] buf)
    {
        // Example: the bytes "Box(X)tail" are first cut after the first ")" to "Box(X)", then the
        // text between "(" and ")" gives the IP "X". Without any ")", the first cut yields an
        // empty string, the second substring throws, and the packet is dropped.
        String strWifi_NameIP = "";
        String strIP = "";
        try
        {
            strWifi_NameIP = new String(buf, "UTF-8");
        }
        catch (UnsupportedEncodingException e1)
        {
            e1.printStackTrace();
            Log.e("receiveudpmsg", "UnsupportedEncodingException");
        }
        if (strWifi_NameIP != null)
        {
            try
            {
                strWifi_NameIP = strWifi_NameIP.substring(0, strWifi_NameIP.indexOf(")") + 1);
            }
            catch (StringIndexOutOfBoundsException e)
            {
                Log.e("receiveudpmsg", "substring ip error" + e.getMessage());
                return;
            }
        }
        // The name is added together with its IP, so deviceWifiName and deviceIP stay
        // index-aligned. A repeated IP under a new name, or a name without an IP, adds nothing.
        if (!deviceWifiName.contains(strWifi_NameIP))
        {
            if (strIP != null)
            {
                try
                {
                    strIP = strWifi_NameIP.substring(strWifi_NameIP.indexOf("(") + 1, strWifi_NameIP.indexOf(")"));
                }
                catch (StringIndexOutOfBoundsException e)
                {
                    Log.e("receiveudpmsg", "substring ip error" + e.getMessage());
                    return;
                }
            }
            if (!deviceIP.contains(strIP))
            {
                deviceWifiName.add(strWifi_NameIP);
                deviceIP.add(strIP);
                Message msg = Message.obtain();
                msg.what = ADDDEVICE_ITEM;
                msg.obj = strWifi_NameIP;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Closing ds first matters: the blocked receive then fails and the loop ends, and the
     * interrupt alone does not unblock it. Both fields end as null.
     */
    private void stopUDPThread()
    {
        if (ds != null)
        {
            ds.close();
            ds = null;
        }
        if (thwifi != null && thwifi.isAlive())
        {
            thwifi.interrupt();
            thwifi = null;
        }
    }

    /**
     * Swaps the clicked row's status icon for its spinner, then passes the chosen address to the
     * shared Bluetooth connector. It needs a clicked row, since connect_status and pros are that
     * row's views.
     */
    private void conectBluetooth()
    {
        connect_status.setVisibility(View.GONE);
        pros.setVisibility(View.VISIBLE);
        WifiBluetoothMagService.sermsg.conn.blueConnector.conectBluetooth(SetMsg.BlueToothAddress);
    }

    /**
     * Same as conectBluetooth but for Wi-Fi: it passes the IP chosen by the click to the shared
     * Wi-Fi connector.
     */
    private void connectWifi()
    {
        connect_status.setVisibility(View.GONE);
        pros.setVisibility(View.VISIBLE);
        WifiBluetoothMagService.sermsg.conn.wifiConnector.connect(SetMsg.wifiIP);
    }

    /**
     * Overwrites the previous address and way. commit writes synchronously, and its result is
     * ignored.
     */
    private void saveLastAdress(String adress, String byway)
    {
        SharedPreferences setprefs = getSharedPreferences(SAVE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor setEditor = setprefs.edit();
        setEditor.putString(KEY_LASTADRSS, adress);
        setEditor.putString(KEY_LASTCONNECTWAY, byway);
        setEditor.commit();
    }

    private void saveLastName()
    {
        SharedPreferences setprefs = getSharedPreferences(SAVE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor setEditor = setprefs.edit();
        setEditor.putString(KEY_LASTDEVICENAME, connectingName);
        setEditor.commit();
    }

    /**
     * Returns null until a connection has succeeded once, since only saveLastName writes this key.
     */
    private String getLastName()
    {
        SharedPreferences setprefs = getSharedPreferences(SAVE_NAME, Context.MODE_PRIVATE);
        return setprefs.getString(KEY_LASTDEVICENAME, null);
    }

    /**
     * Any key that has never been saved reads as false, so every box starts unchecked.
     */
    private void getSetStatus()
    {
        SharedPreferences setprefs = getSharedPreferences(SAVE_NAME, Context.MODE_PRIVATE);
        setOpenBluetooth.setChecked(setprefs.getBoolean(KEY_OPENBLUTOOTH, false));
        setOpenWifi.setChecked(setprefs.getBoolean(KEY_OPENWIFI, false));
        setCloseBluetooth.setChecked(setprefs.getBoolean(KEY_CLOSEBLUTOOTH, false));
        setCloseWifi.setChecked(setprefs.getBoolean(KEY_CLOSEWIFI, false));
        setConectLast.setChecked(setprefs.getBoolean(KEY_CONECTLAST, false));
    }

    /**
     * Opens its editor once in the constructor and reuses it. Each change commits only the key of
     * the box that changed; an id not listed in the switch writes nothing.
     */
    private class SettingMonitor implements CompoundButton.OnCheckedChangeListener
    {
        private SharedPreferences setprefs = null;
        private SharedPreferences.Editor setEditor = null;

        public SettingMonitor()
        {
            setprefs = getSharedPreferences(SAVE_NAME, Context.MODE_PRIVATE);
            setEditor = setprefs.edit();
        }

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            switch (buttonView.getId())
            {
                case R.id.set_openBluetooth:
                    setEditor.putBoolean(KEY_OPENBLUTOOTH, isChecked);
                    setEditor.commit();
                    break;
                case R.id.set_openWify:
                    setEditor.putBoolean(KEY_OPENWIFI, isChecked);
                    setEditor.commit();
                    break;
                case R.id.set_closeBluetooth:
                    setEditor.putBoolean(KEY_CLOSEBLUTOOTH, isChecked);
                    setEditor.commit();
                    break;
                case R.id.set_closeWify:
                    setEditor.putBoolean(KEY_CLOSEWIFI, isChecked);
                    setEditor.commit();
                    break;
                case R.id.set_conectLast:
                    setEditor.putBoolean(KEY_CONECTLAST, isChecked);
                    setEditor.commit();
            }
        }
    }

    private class ClickMonitor implements View.OnClickListener
    {
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.set_back:
                    SettingActivity.this.finish();
                    break;
                // While discovery is running, a tap only cancels it. Otherwise it starts a full
                // search, unless one from an earlier tap is still within its 8 s window.
                case R.id.set_refresh:
                    if (blueadapter != null && blueadapter.isDiscovering())
                    {
                        blueadapter.cancelDiscovery();
                    }
                    else
                    {
                        if (!clickSearch)
                        {
                            clickSearch = true;
                            wait_pro.setVisibility(View.VISIBLE);
                            if (deviceItems.size() > 0)
                            {
                                deviceItems.clear();
                                allDeviceName.clear();
                            }
                            searchWifi();
                            mHandler.sendEmptyMessageDelayed(SEARCH_BLUETOOTH, 3 * 1000);
                            mHandler.sendEmptyMessageDelayed(STOP_SEARCHBLUETOOTH, 8 * 1000);
                        }
                    }
                    break;
            }
        }
    }

    private class ItemMonitor implements AdapterView.OnItemClickListener
    {
        /**
         * Clicks are ignored while a connect is pending or the search spinner shows. getChildAt
         * takes the position relative to the first visible row, so position 5 with first visible 3
         * is child 2. The row's views are kept in fields for the state methods called later.
         */
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id)
        {
            if (connecting || wait_pro.getVisibility() == View.VISIBLE)
            {
                return;
            }
            View v = adapterView.getChildAt(pos - adapterView.getFirstVisiblePosition());
            blue_connect_icon = (ImageView) v.findViewById(R.id.bluetooth_icon);
            wifi_connect_icon = (ImageView) v.findViewById(R.id.wifi_icon);
            connect_txt = (TextView) v.findViewById(R.id.connect_txt);
            connect_status = (ImageView) v.findViewById(R.id.connect_status);
            pros = (ProgressBar) v.findViewById(R.id.waiting_connect);
            // Wi-Fi is checked first, so a name present in both lists is treated as Wi-Fi. When
            // names repeat, the first match's index is used.
            String info_connect = allDeviceName.get(pos);
            int num = 0;
            if (deviceWifiName.contains(info_connect))
            {
                SetMsg.connectByWay = SetMsg.CONNECT_BYWIFI;
                // get position
                for (int n = 0; n < deviceWifiName.size(); n++)
                {
                    if (deviceWifiName.get(n).equals(info_connect))
                    {
                        num = n;
                        break;
                    }
                }
                // The IP is stored before any dialog; cancelling the confirm dialog sets it back
                // to null.
                SetMsg.wifiIP = deviceIP.get(num);
                if (!SetMsg.successConection)
                {
                    showConfirmConnectDialog(num);
                }
                else
                {
                    if (info_connect.equals(connectingName))
                    {
                        showDisconnectDialog();
                    }
                    else
                    {
                        showConnectAnotherDialog(num);
                    }
                }
            }
            else if (deviceBluetoothName.contains(info_connect))
            {
                SetMsg.connectByWay = SetMsg.CONNECT_BYBLUETOOTH;
                // Discovery is stopped before any connection attempt on this path.
                if (blueadapter.isDiscovering())
                {
                    blueadapter.cancelDiscovery();
                }
                for (int n = 0; n < deviceBluetoothName.size(); n++)
                {
                    if (deviceBluetoothName.get(n).equals(info_connect))
                    {
                        num = n;
                        break;
                    }
                }
                String blueAdress = deviceBluetoothAddress.get(num);
                // A false flag means the device came from discovery and is not bonded, so the user
                // is sent to pair it. The address is stored only for bonded devices.
                if (!pairFlag.get(num))
                {
                    showPairDialog();
                }
                else
                {
                    SetMsg.BlueToothAddress = blueAdress;
                    if (!SetMsg.successConection)
                    {
                        showConfirmConnectDialog(num);
                    }
                    else
                    {
                        if (info_connect.equals(connectingName))
                        {
                            showDisconnectDialog();
                        }
                        else
                        {
                            showConnectAnotherDialog(num);
                        }
                    }
                }
            }
        }

        /**
         * Opens system Bluetooth settings for a result with request code 1, and also asks for this
         * device to be discoverable for 200 s. Returning from settings reaches onActivityResult's
         * default branch, which sets pairback.
         */
        private void showPairDialog()
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(SettingActivity.this);
            dialog.setTitle(getResources().getString(R.string.conect_pairtitle));
            dialog.setMessage(getResources().getString(R.string.conect_pairmsg));
            dialog.setPositiveButton(getResources().getString(R.string.conect_pairbutton), new android.content.DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
                    startActivityForResult(intent, 1);
                    Intent in = new Intent("android.bluetooth.adapter.action.REQUEST_DISCOVERABLE");
                    in.putExtra("android.bluetooth.adapter.extra.DISCOVERABLE_DURATION", 200);
                    startActivity(in);
                }
            });
            dialog.setCancelable(false);
            dialog.create().show();
        }

        /**
         * pos indexes the name list of the current way. Confirming sets connecting, which blocks
         * row clicks until SUCCESS or FAIL, and records connectingName just after the connect
         * call. Cancelling clears the address or IP chosen by the click.
         */
        private void showConfirmConnectDialog(final int pos)
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(SettingActivity.this);
            dialog.setTitle(getResources().getString(R.string.conect_confinger));
            if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH))
            {
                dialog.setMessage(deviceBluetoothName.get(pos));
            }
            else if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI))
            {
                dialog.setMessage(deviceWifiName.get(pos));
            }
            dialog.setPositiveButton(R.string.connect, new android.content.DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    connecting = true;
                    SetMsg.PassWordInterface = SETTINGPASSWORD;
                    if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH))
                    {
                        conectBluetooth();
                        connectingName = deviceBluetoothName.get(pos);
                    }
                    else if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI))
                    {
                        connectWifi();
                        connectingName = deviceWifiName.get(pos);
                    }
                }
            });
            dialog.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH))
                    {
                        SetMsg.BlueToothAddress = null;
                    }
                    else if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI))
                    {
                        SetMsg.wifiIP = null;
                    }
                }
            });
            dialog.setCancelable(false);
            dialog.create().show();
        }

        /**
         * Drops the link of the current way through the home activity and resets the clicked row's
         * icons; connectingName keeps its value.
         */
        private void showDisconnectDialog()
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(SettingActivity.this);
            dialog.setTitle(R.string.disconnect_tipe);
            dialog.setMessage(R.string.disconnect_sure);
            dialog.setPositiveButton(R.string.disconnect, new android.content.DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH))
                    {
                        UserActivity.homeactivity.disConnectBluetooth();
                        disconnectBluetoothState();
                    }
                    else if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI))
                    {
                        UserActivity.homeactivity.disConnectWifi();
                        disconnectWifiState();
                    }
                }
            });
            dialog.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                }
            });
            dialog.setCancelable(false);
            dialog.create().show();
        }

        /**
         * Which link to drop depends on lastConnectByWay, the way of the link that is up, not on
         * the clicked row's way. Example: clicking a Wi-Fi row while Bluetooth is linked drops
         * Bluetooth and posts CHANGE_WIFICONNECT with the row index 2 s later.
         */
        private void showConnectAnotherDialog(final int pos)
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(SettingActivity.this);
            dialog.setTitle(R.string.connect_another);
            dialog.setMessage(R.string.connect_another_sure);
            dialog.setPositiveButton(R.string.sure, new android.content.DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    connecting = true;
                    if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH))
                    {
                        Message msg = Message.obtain();
                        msg.arg1 = pos;
                        msg.what = CHANGE_BLUETOOTHCONNECT;
                        if (SetMsg.CONNECT_BYBLUETOOTH.equals(SetMsg.lastConnectByWay))
                        {
                            UserActivity.homeactivity.disConnectBluetooth();
                            disconnectBluetoothState();
                            mHandler.sendMessageDelayed(msg, 2000);
                        }
                        else
                        {
                            UserActivity.homeactivity.disConnectWifi();
                            disconnectWifiState();
                            mHandler.sendMessageDelayed(msg, 2000);
                        }
                    }
                    else if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI))
                    {
                        Message msg = Message.obtain();
                        msg.arg1 = pos;
                        msg.what = CHANGE_WIFICONNECT;
                        if (SetMsg.CONNECT_BYWIFI.equals(SetMsg.lastConnectByWay))
                        {
                            UserActivity.homeactivity.disConnectWifi();
                            disconnectWifiState();
                            mHandler.sendMessageDelayed(msg, 2000);
                        }
                        else
                        {
                            UserActivity.homeactivity.disConnectBluetooth();
                            disconnectBluetoothState();
                            mHandler.sendMessageDelayed(msg, 2000);
                        }
                    }
                }
            });
            dialog.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                }
            });
            dialog.setCancelable(false);
            dialog.create().show();
        }
    }

    private class DeviceReceiver extends BroadcastReceiver
    {
        /**
         * Registered without a Handler, so onReceive runs on the main thread and can change the
         * lists directly.
         */
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action))
            {
                BluetoothDevice btd = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String blueName = btd.getName();
                String blueAdress = btd.getAddress();
                // Bonded devices are skipped because findAvalibleDevice already listed them, and so
                // are devices with an empty name or address.
                if ((btd.getBondState() != BluetoothDevice.BOND_BONDED) && (blueName != null) && (!blueName.isEmpty()) && (blueAdress != null)
                        && (!blueAdress.isEmpty()))
                {
                    deviceBluetoothName.add(blueName);
                    deviceBluetoothAddress.add(blueAdress);
                    pairFlag.put(deviceCount, false);
                    deviceCount++;
                    Message msg = Message.obtain();
                    msg.what = ADDDEVICE_ITEM;
                    msg.obj = btd.getName();
                    mHandler.sendMessage(msg);
                }
            }
            else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
            {
                // Bluetooth counts as open, and its bonded devices are listed, only once it is on.
                bluetoothOpen = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF) == BluetoothAdapter.STATE_ON;
                if (bluetoothOpen)
                    findAvalibleDevice();
                btSearch.setEnabled(true);
            }
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
            {
                // allDeviceName also counts Wi-Fi rows, so this toast shows only when no device of
                // either kind is listed.
                if (allDeviceName.size() == 0)
                {
                    Toast.makeText(SettingActivity.this, getResources().getString(R.string.bluetooth_noavilaable), 500).show();
                }
            }
        }
    }

    private class UDPThread implements Runnable
    {
        /**
         * One 1024-byte buffer is reused for every datagram; a longer datagram is cut to 1024
         * bytes by DatagramSocket.receive.
         */
        byte[] buf = new byte[1024];

        public void run()
        {
            // The loop ends when receive throws, which happens once stopUDPThread closes the
            // socket, or when ds is already null at the check.
            while (ds != null)
            {
                dp = new DatagramPacket(buf, buf.length);
                try
                {
                    ds.receive(dp);
                }
                catch (IOException e)
                {
                    Log.e("receiveudpmsg", "receive ip error " + e.toString());
                    e.printStackTrace();
                    return;
                }
                // Only the received bytes are parsed, on the UI thread, which also clears and
                // reads the device lists.
                final byte[] packet = Arrays.copyOf(buf, dp.getLength());
                mHandler.post(new Runnable()
                {
                    public void run()
                    {
                        parseIPAddress(packet);
                    }
                });
            }
        }
    }

    /**
     * Joins the manufacturer and model in the same name(value) shape the UDP payloads use; for
     * example maker M and model X1 give "M(X1)".
     */
    public String getDeviceName()
    {
        return Build.MANUFACTURER + "(" + Build.MODEL + ")";
    }
}
