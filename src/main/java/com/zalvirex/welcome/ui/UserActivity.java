/*
 * Runs the remote-control home screen: it shows the function buttons, tracks whether a Wi-Fi or
 * Bluetooth link to the server is up, and sends each tap to settings, about or the function
 * screen. Connection results arrive as Messages on mHandler, which swaps the setting and
 * setting-fail icons, updates SetMsg.successConection and closes the progress dialog opened by
 * isconnectLast. Function taps play a short scale animation, and AnimaLis then opens settings when
 * unconnected or MainActivity with the chosen funCode. onCreate publishes the live instance
 * through the static homeactivity; onDestroy clears it, closes both links, stops
 * WifiBluetoothMagService and resets the shared SetMsg addresses.
 */
package com.zalvirex.welcome.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalvirex.bluetooth.tools.BluetoothConector;
import com.zalvirex.function.ui.FunWindowMag;
import com.zalvirex.function.ui.MainActivity;
import com.zalvirex.remote.control.R;
import com.zalvirex.remote.tools.ConnectionStation;
import com.zalvirex.remote.tools.SetMsg;
import com.zalvirex.remote.tools.WifiBluetoothMagService;
import com.zalvirex.wifi.tools.WifiConnector;

/**
 * 首页 功能菜单
 */
public class UserActivity extends Activity {

    /**
     * Function code chosen by the latest tap in FunMonitor; AnimaLis passes it to MainActivity as
     * the "code" extra, and every click first resets it to 0.
     */
    private int funCode = 0;
    private WifiConnector wifiConnector;
    private BluetoothConector blueConnector;
    /**
     * Progress dialog shown while reconnecting to the last address; the SUCCESS and FAIL branches
     * dismiss it and set it to null, so a later result finds nothing to dismiss.
     */
    private ProgressDialog pd;
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no home screen exists.
     */
    public static UserActivity homeactivity;
    private ImageView funSet, funSetFail, funAboat;
    private ImageView funPlayer, funKeybard, funMouse, funWin8, funPPT,
            funLaserpen;// homeview按钮
    /**
     * Set by FunMonitor and cleared by AnimaLis, so one tap opens MainActivity at most once.
     */
    private boolean isclicked;
    private String strAddres;
    private ScaleAnimation anim_scale;
    public static final String USERPASSWORD = "user_pasw";
    /**
     * Message code for mHandler; msg.obj must be the password String that gets forwarded to
     * PassWordActivity.
     */
    public static final int HASPASSWORD = 8;

    // 使用Handler，实现更新界面
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HASPASSWORD:
                Intent intent = new Intent(UserActivity.this, PassWordActivity.class);
                intent.putExtra("password", (String) msg.obj);
                startActivity(intent);
                break;
            case FunWindowMag.EMPTY:
                // An EMPTY message without text is ignored rather than shown as an empty toast.
                if (msg.obj != null) {
                    Toast.makeText(UserActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                }
                break;
            case ConnectionStation.DISCONECTTIPE:// 提示用户服务器已断开
                disConectTipe();
                break;
            //连接建立成功
            case FunWindowMag.SUCCESS:
                funSet.setVisibility(View.VISIBLE);
                funSetFail.setVisibility(View.GONE);
                SetMsg.successConection = true;// 将连接状态改为true
                if (pd != null) {
                    pd.dismiss();
                    pd = null;
                }
                // Only a Bluetooth link gets its heartbeat started here; the Wi-Fi branch starts
                // no ping in this class.
                if (SetMsg.CONNECT_BYBLUETOOTH.equals(SetMsg.connectByWay)) {
                    WifiBluetoothMagService.sermsg.conn.blueConnector.startPing();
                }
                break;
            case FunWindowMag.FAIL:
                funSet.setVisibility(View.GONE);
                funSetFail.setVisibility(View.VISIBLE);
                SetMsg.successConection = false;// 将连接状态改为false
                if (pd != null) {
                    pd.dismiss();
                    pd = null;
                }
                // For FAIL, msg.obj is the reason text shown in the failure dialog.
                showFailConnect((String) msg.obj);
                break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homeview);
        // 首页配置
        setdisplay();
        setHomeView();
        homeactivity = this;
        // Both connectors are read from the service's static state, so
        // WifiBluetoothMagService.sermsg.conn must already be set when this activity is created.
        blueConnector = WifiBluetoothMagService.sermsg.conn.blueConnector;
        wifiConnector = WifiBluetoothMagService.sermsg.conn.wifiConnector;
        // Shrinks the view to 80% about its centre over 50 ms; the tapped function's action waits
        // until onAnimationEnd.
        anim_scale = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim_scale.setDuration(50);
        anim_scale.setAnimationListener(new AnimaLis());
        isconnectLast();
    }

    /**
     * Reads the "connectLast" extra from the launching intent: a Bluetooth or Wi-Fi value
     * reconnects to SetMsg.lastAdress, while no extras or any other value leaves the screen
     * unconnected and shows no dialog.
     */
    private void isconnectLast() {
        // 从启动界面发来的连接上一个连接的消息
        Bundle b = getIntent().getExtras();
        if (b != null) {
            String connectName = b.getString("connectLast");
            if (SetMsg.CONNECT_BYBLUETOOTH.equals(connectName)) {
                SetMsg.PassWordInterface = USERPASSWORD;
                // Indeterminate and not cancelable, so only a SUCCESS or FAIL message on mHandler
                // closes it.
                pd = ProgressDialog.show(this, getResources().getString(R.string.conectlasttitle),
                        getResources().getString(R.string.conectlastmsg), true, false);
                blueConnector.conectBluetooth(SetMsg.lastAdress);
            } else if (SetMsg.CONNECT_BYWIFI.equals(connectName)) {
                SetMsg.PassWordInterface = UserActivity.USERPASSWORD;
                pd = ProgressDialog.show(this, getResources().getString(R.string.conectlasttitle),
                        getResources().getString(R.string.conectlastmsg), true, false);
                wifiConnector.connect(SetMsg.lastAdress);
            }
        }
    }

    // homeactivity配置
    private void setHomeView() {
        funSet = (ImageView) findViewById(R.id.btn_setting);
        funSetFail = (ImageView) findViewById(R.id.btn_settingfail);
        funAboat = (ImageView) findViewById(R.id.btn_aboat);
        funPlayer = (ImageView) findViewById(R.id.fun_player);
        funKeybard = (ImageView) findViewById(R.id.fun_keyboard);
        funMouse = (ImageView) findViewById(R.id.fun_mouse);
        funWin8 = (ImageView) findViewById(R.id.fun_win8);
        funPPT = (ImageView) findViewById(R.id.fun_ppt);
        funLaserpen = (ImageView) findViewById(R.id.fun_laserpen);
        funSet.setOnClickListener(new FunMonitor());
        funSetFail.setOnClickListener(new FunMonitor());
        funAboat.setOnClickListener(new FunMonitor());
        funPlayer.setOnClickListener(new FunMonitor());
        funKeybard.setOnClickListener(new FunMonitor());
        funMouse.setOnClickListener(new FunMonitor());
        funWin8.setOnClickListener(new FunMonitor());
        funPPT.setOnClickListener(new FunMonitor());
        funLaserpen.setOnClickListener(new FunMonitor());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The link may have changed while other screens were in front, so the icons are re-synced from
     * SetMsg.successConection and the home screen is recorded as the current interface.
     */
    @Override
    protected void onResume() {
        SetMsg.currentInterface = SetMsg.HOME_INTERFACE;
        if (SetMsg.successConection) {
            funSet.setVisibility(View.VISIBLE);
            funSetFail.setVisibility(View.GONE);
        } else {
            funSet.setVisibility(View.GONE);
            funSetFail.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    /**
     * Request and result codes are ignored; any returning activity, such as SettingActivity opened
     * with code 11, just triggers a refresh of the icons.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (SetMsg.successConection) {
            funSet.setVisibility(View.VISIBLE);
            funSetFail.setVisibility(View.GONE);
        } else {
            funSet.setVisibility(View.GONE);
            funSetFail.setVisibility(View.VISIBLE);
        }
    }

    // 断开连接，提示选择重新连接
    private void disConectTipe() {
        // Marks the link as down before the dialog appears, so a tap that ends an animation
        // meanwhile goes to settings.
        SetMsg.successConection = false;
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.disconect_hit);
        dialog.setMessage(R.string.connection_off_sure_server);
        dialog.setNegativeButton(R.string.connect, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                disConnectBluetooth();
                disConnectWifi();
                funSet.setVisibility(View.GONE);
                funSetFail.setVisibility(View.VISIBLE);
                Intent in = new Intent(UserActivity.this, SettingActivity.class);
                startActivity(in);
            }
        });
        // Not cancelable and only one button, so the user must tear down both links and move on to
        // SettingActivity to reconnect.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shows the failure reason with a single button whose listener does nothing beyond closing the
     * dialog.
     */
    private void showFailConnect(String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.connect_fail);
        dialog.setMessage(msg);
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Reloads the saved close-Bluetooth and close-Wi-Fi choices into SettingActivity's static
        // flags before the quit dialog is shown.
        getSetState();
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.quit_title));
        dialog.setMessage(getResources().getString(R.string.quit_msg));
        dialog.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                disConnectBluetooth();
                disConnectWifi();
                finish();
            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Links are closed while the service's connectors are still reachable, before the service
        // is stopped and SetMsg is cleared.
        disConnectBluetooth();
        disConnectWifi();
        homeactivity = null;
        stopService(new Intent(this, WifiBluetoothMagService.class));
        SetMsg.currentInterface = "";
        SetMsg.connectByWay = null;
        SetMsg.BlueToothAddress = null;
        SetMsg.lastblueToothAddress = null;
        SetMsg.wifiIP = null;
        SetMsg.lastWifiIP = null;
        SetMsg.lastAdress = null;
        super.onDestroy();
    }

    private void getSetState() {
        // Absent keys read as false.
        SharedPreferences setprefs = getSharedPreferences(SettingActivity.SAVE_NAME, Activity.MODE_PRIVATE);
        SettingActivity.closeBluetooth = setprefs.getBoolean(SettingActivity.KEY_CLOSEBLUTOOTH, false);
        SettingActivity.closeWifi = setprefs.getBoolean(SettingActivity.KEY_CLOSEWIFI, false);
    }

    // 断开 蓝牙连接,停止发送心跳消息
    public void disConnectBluetooth() {
        // The heartbeat is stopped before the socket is closed; the addresses are cleared even
        // when no connector exists.
        if (WifiBluetoothMagService.sermsg.conn != null && WifiBluetoothMagService.sermsg.conn.blueConnector != null) {
            WifiBluetoothMagService.sermsg.conn.blueConnector.stopPing();
            blueConnector.disconect();
        }
        SetMsg.BlueToothAddress = null;// 清空地址
        SetMsg.lastblueToothAddress = null;
    }

    // 断开 Wifi连接,停止发送心跳消息
    public void disConnectWifi() {
        if (WifiBluetoothMagService.sermsg.conn != null && WifiBluetoothMagService.sermsg.conn.wifiConnector != null) {
            // The Wi-Fi heartbeat lives on the connector's tcpConnect object.
            WifiBluetoothMagService.sermsg.conn.wifiConnector.tcpConnect.stopPing();
            wifiConnector.disConnectwifi();
        }
        SetMsg.wifiIP = null;
        SetMsg.lastWifiIP = null;
    }

    private class AnimaLis implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {}

        @Override
        public void onAnimationRepeat(Animation animation) {}

        /**
         * When unconnected, any animated tap leads to SettingActivity with request code 11
         * instead. When connected, for example after a tap on the mouse button, funCode is
         * MOUSEVIEW and isclicked is true, so 50 ms later MainActivity starts with code MOUSEVIEW
         * and isclicked drops to false.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            if (!SetMsg.successConection) {
                Intent in = new Intent(UserActivity.this, SettingActivity.class);
                startActivityForResult(in, 11);
            } else {
                if (isclicked) {// 避免重复点击
                    isclicked = false;
                    Intent in = new Intent(UserActivity.this, MainActivity.class);
                    in.putExtra("code", funCode);
                    startActivity(in);
                }
            }
        }
    }

    // 首页按钮事件
    private class FunMonitor implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each tap resets the state so a stale code from an earlier tap is never reused.
            // Settings and about start their activity at once and leave isclicked true, but they
            // play no animation, so AnimaLis never consumes it.
            isclicked = false;
            funCode = 0;
            switch (v.getId()) {
            case R.id.btn_setting:
            case R.id.btn_settingfail:
                isclicked = true;
                funCode = FunWindowMag.SETVIEW;
                Intent in1 = new Intent(UserActivity.this, SettingActivity.class);
                startActivityForResult(in1, 11);
                break;
            case R.id.btn_aboat:
                isclicked = true;
                funCode = FunWindowMag.ABOATVIEW;
                Intent in2 = new Intent(UserActivity.this, AboatActivity.class);
                startActivity(in2);
                break;
            case R.id.fun_player:
                isclicked = true;
                funCode = FunWindowMag.MEDIAPLAYERVIEW;
                funPlayer.startAnimation(anim_scale);
                break;
            case R.id.fun_keyboard:
                isclicked = true;
                funCode = FunWindowMag.KEYBROADVIEW;
                funKeybard.startAnimation(anim_scale);
                break;
            case R.id.fun_mouse:
                isclicked = true;
                funCode = FunWindowMag.MOUSEVIEW;
                funMouse.startAnimation(anim_scale);
                break;
            case R.id.fun_win8:
                isclicked = true;
                funCode = FunWindowMag.WIM8VIEW;
                funWin8.startAnimation(anim_scale);
                break;
            case R.id.fun_ppt:
                isclicked = true;
                funCode = FunWindowMag.PPTVIEW;
                funPPT.startAnimation(anim_scale);
                break;
            case R.id.fun_laserpen:
                isclicked = true;
                funCode = FunWindowMag.LASERPOINTVIEW;
                funLaserpen.startAnimation(anim_scale);
                break;
            }
        }
    }

    private int WIDTH, HEIGH;

    /**
     * Stores the default display's width and height in pixels in WIDTH and HEIGH.
     */
    private void setdisplay() {
        Display display = getWindowManager().getDefaultDisplay();
        WIDTH = display.getWidth();
        HEIGH = display.getHeight();
    }

    /**
     * Joins manufacturer and model, e.g. manufacturer "Maker" and model "M1" give "Maker(M1)".
     */
    public String getDeviceName() {
        return Build.MANUFACTURER + "(" + Build.MODEL + ")";
    }
}
