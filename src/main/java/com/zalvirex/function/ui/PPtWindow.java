/*
 * A presentation remote panel: it inflates a layout of buttons, loads key codes from a raw XML
 * resource into keyValue, and turns taps and horizontal swipes into "DN:"/"UP:" message pairs.
 * Each message goes over Bluetooth or Wi-Fi, whichever SetMsg.connectByWay names. The laser button
 * toggles laser_open, which switches touch handling from swipe detection to relative pointer
 * messages (POSDN/POSMO/POSUP) and makes the other buttons ignore taps. The pages button clears
 * pageItems and requests a page list, which callers fill through setPageItems. getPages then swaps
 * in a list whose selection sends SELECTPAGE and rebuilds the button panel through getViews.
 */
package com.zalvirex.function.ui;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvirex.remote.control.R;
import com.zalvirex.remote.tools.SetMsg;
import com.zalvirex.remote.tools.WifiBluetoothMagService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PPtWindow extends WindowBase {
	private ImageView ppt_prev, ppt_play, ppt_next, ppt_laser, ppt_exit,ppt_pages,ppt_right_anim,ppt_left_anim;
	private AnimationDrawable anim_drawale_right,anim_drawale_left;
	private ScaleAnimation anim_scale;
	private final String KEYPPTNEXT = "pptNext";
	private final String KEYPPTPREVIOUS = "pptPrevious";
	private final String KEYPPTPLAY = "pptPlay";
	private final String KEYPPTEXIT = "pptExit";

	private final String KEYPPTGETPAGE = "pptGetPage";

	/**
	 * Filled by ParseFile from keyname/keyvalue pairs; looking up a name missing from the resource
	 * yields null, which throws when unboxed into keyPress's int parameter.
	 */
	private HashMap<String, Integer> keyValue = new HashMap<String, Integer>();

	/**
	 * Page titles in arrival order; cleared on every pages-button tap and read live by the list
	 * adapter.
	 */
	private List<String> pageItems = new ArrayList<>();

	private ListView pptListview;
	private BaseAdapter adapter;
	private Button btBack;

	/**
	 * Swipe origin set on each ACTION_DOWN; ACTION_MOVE measures the horizontal offset from it.
	 */
	private float startX;
	private float endX;
	private boolean visible = false;
	/**
	 * Set during ACTION_MOVE and consumed on ACTION_UP, where each fires at most one key pair per
	 * gesture.
	 */
	private boolean moveLeft = false;
	private boolean moveRight = false;
	private MainActivity mainactivity;

	public PPtWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		getViews();
	}

	public PPtWindow(Context context, MainActivity mainactivity) {
		super(context);
		this.mainactivity = mainactivity;
		getViews();
	}

	/**
	 * 加载Views
	 */
	private void getViews() {
		// ParseFile runs before any button can be tapped, so keyValue is filled first; calling
		// getViews again re-parses, and put overwrites the same keys.
		ParseFile();
		View v = LayoutInflater.from(getContext()).inflate(R.layout.pptview,
				null);
		addView(v);
		ppt_prev = (ImageView) v.findViewById(R.id.pptPrevious);
		ppt_play = (ImageView) v.findViewById(R.id.pptPlay);
		ppt_next = (ImageView) v.findViewById(R.id.pptNext);
		ppt_laser = (ImageView) v.findViewById(R.id.pptLaser);
		ppt_exit = (ImageView) v.findViewById(R.id.pptExit);
		ppt_pages = (ImageView) v.findViewById(R.id.pptPages);
		// Every button gets its own listener instance, but they share no state and dispatch only
		// on the view id.
		ppt_prev.setOnClickListener(new PPtLis());
		ppt_play.setOnClickListener(new PPtLis());
		ppt_next.setOnClickListener(new PPtLis());
		ppt_exit.setOnClickListener(new PPtLis());
		ppt_laser.setOnClickListener(new PPtLis());
		ppt_pages.setOnClickListener(new PPtLis());
		// Looked up on the whole window after addView; the layout must give these views
		// AnimationDrawable backgrounds or the cast throws.
		ppt_right_anim=(ImageView)findViewById(R.id.ppt_right_anim);
		anim_drawale_right=(AnimationDrawable) ppt_right_anim.getBackground();
		ppt_left_anim=(ImageView)findViewById(R.id.ppt_left_anim);
		anim_drawale_left=(AnimationDrawable) ppt_left_anim.getBackground();

		
		// Shrinks to 80% about the view centre for 50 ms as press feedback; without fill-after the
		// view snaps back to full size.
		anim_scale = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim_scale.setDuration(50);

	}




	/**
	 * Built lazily on the first touch because the touchMove layout has bounds only after layout;
	 * getLeft/getTop are relative to that layout's parent.
	 */
	RectF rectppt=null;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disconnected means this view does not get the rest of the gesture.
        if (!SetMsg.successConection)
            return false;
     	if(null==rectppt){
    		RelativeLayout touchLayout= (RelativeLayout) findViewById(R.id.touchMove);
   		    float left_pointx=touchLayout.getLeft();
    	    float left_pointy=touchLayout.getTop();
    	    float righ_pointx=touchLayout.getRight();
    	    float righ_pointy=touchLayout.getBottom();    	    
    	    rectppt=new RectF(left_pointx, left_pointy, righ_pointx, righ_pointy);
    	}
         
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (laser_open) {
                        // The down message carries no coordinates; lastTouchX/Y anchor the
                        // relative moves that follow.
                        mouseEvent(0,0, MotionEvent.ACTION_DOWN);
                        lastTouchX = x;
                        lastTouchY = y;
                    }
                    // Recorded even in laser mode, so turning the laser off mid-gesture still has
                    // a swipe origin. Each gesture starts with no swipe.
                    startX = x;
                    PPtWindow.this.moveLeft = false;
                    PPtWindow.this.moveRight = false;
                    break;
                    
                case MotionEvent.ACTION_MOVE:
                    if (laser_open) {
                	 // Squared distance compared with 15 squared avoids a square root: a move of
                	 // (9, 12) gives 81 + 144 = 225, not over 225, so nothing is sent; (10, 12)
                	 // gives 244 and is sent.
                	 double dist = Math.pow(Math.abs(x - lastTouchX), 2) + Math.pow(Math.abs(y - lastTouchY), 2);
                        // 移动超过15像素才发送坐标
                        if (dist > Math.pow(15, 2)) {
                            sendMouseMoveEvent(x, y);
                            // The anchor moves only when a message is sent, so small moves add up
                            // until they pass the threshold.
                            lastTouchX = x;
                            lastTouchY = y;
                        }
                    } else {
                        endX = x;
                        
                        // Movement counts only inside the touch area. A move more than 10 px left
                        // of startX sets moveLeft; one more than 10 px right sets moveRight.
                        // Neither flag is cleared during the gesture.
                        if(rectppt.contains(x, y)){
                     	   if (x - startX < -10) {
                     		   ppt_left_anim.setVisibility(View.VISIBLE);
                     		   anim_drawale_left.start();
                         	  PPtWindow.this.moveLeft = true;
						   }else {
							   if (x - startX > 10) {
									ppt_right_anim.setVisibility(View.VISIBLE);
									anim_drawale_right.start();
								  PPtWindow.this.moveRight = true;
							   }
						   }
                        }

                    }
                    break;
                case MotionEvent.ACTION_UP:  {

                    // Hidden and stopped on every release in either mode, so an animation started
                    // in one gesture does not outlive it.
                    ppt_left_anim.setVisibility(View.INVISIBLE);
					ppt_right_anim.setVisibility(View.INVISIBLE);
					anim_drawale_right.stop();
					anim_drawale_left.stop();
                	if(laser_open){
                    	// In laser mode the release sends POSUP, and the break skips swipe
                    	// handling entirely.
                    	mouseEvent(0,0, MotionEvent.ACTION_UP);
                    	break;
                	}
                    // moveLeft is checked first, so if both flags were set, "previous" wins.
                    if (PPtWindow.this.moveLeft) {
                        PPtWindow.this.moveLeft = false;
                        keyPress(keyValue.get(KEYPPTPREVIOUS));
                        keyRelease(keyValue.get(KEYPPTPREVIOUS));

                    } else {
                        if (PPtWindow.this.moveRight) {
                            PPtWindow.this.moveRight = false;
                            keyPress(keyValue.get(KEYPPTNEXT));
                            keyRelease(keyValue.get(KEYPPTNEXT));

                        }
                    }

                }
                break;

            }
            return true;
        }


    private boolean laser_open = false;

    private float lastTouchX = 0, lastTouchY = 0;

    /**
     * 激光笔状态下发送鼠标移动的坐标
     *
     * @param x
     * @param y
     */
    private void sendMouseMoveEvent(float x, float y) {
        // Signed offset from the last sent point; xDir is the sign of disX with 0 mapped to 1, and
        // raising to power 1 leaves the value unchanged, so xMove equals disX (disX = -20 gives
        // xDir -1, xMove -20).
        float disX = x - lastTouchX;
        float disY = y - lastTouchY;
        float xDir = disX == 0 ? 1 : disX / Math.abs(disX);
        float yDir = disY == 0 ? 1 : disY / Math.abs(disY);

        float xMove = ((float) Math.pow(Math.abs(disX), 1)) * xDir;
        float yMove = ((float) Math.pow(Math.abs(disY), 1)) * yDir;

        mouseEvent(xMove,yMove, MotionEvent.ACTION_MOVE);
    }


    /**
     * 鼠标事件
     * @param mouseX
     * @param mouseY
     * @param moveAction
     */
    private void mouseEvent(float mouseX, float mouseY, int moveAction) {
    	// Built from float text, e.g. "-20.0:12.0", giving "POSMO:-20.0:12.0:"; down and up
    	// messages ignore it. If connectByWay matches neither transport, nothing is sent.
    	String location= mouseX +":"+ mouseY;
        if (moveAction == MotionEvent.ACTION_DOWN) {
			if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH)) {
				WifiBluetoothMagService.sermsg.conn.blueConnector.sendMsg("POSDN:");
			} else if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI)) {
				WifiBluetoothMagService.sermsg.conn.wifiConnector.sendMsg("POSDN:");
			}

        } else if (MotionEvent.ACTION_MOVE == moveAction) {
            if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH)) {
            	WifiBluetoothMagService.sermsg.conn.blueConnector.sendMsg("POSMO:" + location + ":");
			} else if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI)) {
				WifiBluetoothMagService.sermsg.conn.wifiConnector.sendMsg("POSMO:" + location + ":");
			}


        } else if (MotionEvent.ACTION_UP == moveAction) {
			if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH)) {
				WifiBluetoothMagService.sermsg.conn.blueConnector.sendMsg("POSUP:");
			} else if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI)) {
				WifiBluetoothMagService.sermsg.conn.wifiConnector.sendMsg("POSUP:");
			}

        }
    }


	private class PPtLis implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(!SetMsg.successConection){
				return;
			}
			switch (v.getId()) {
			// Only the laser case runs while laser_open is true; every other case checks it and
			// does nothing.
			case R.id.pptLaser:
				ppt_laser.startAnimation(anim_scale);
				laser_open = !laser_open;
				if (laser_open) {
					ppt_laser.setBackgroundResource(R.drawable.ppt_laserpress);
					if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH)) {
						WifiBluetoothMagService.sermsg.conn.blueConnector.sendMsg("JGOPEN");
					} else if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI)) {
						WifiBluetoothMagService.sermsg.conn.wifiConnector.sendMsg("JGOPEN");
					}

				} else {
					ppt_laser.setBackgroundResource(R.drawable.ppt_laser);
					if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH)) {
						WifiBluetoothMagService.sermsg.conn.blueConnector.sendMsg("JGCLOSE");
					} else if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI)) {
						WifiBluetoothMagService.sermsg.conn.wifiConnector.sendMsg("JGCLOSE");
					}

				}
				break;
			case R.id.pptPlay:
				if (!laser_open) {
					// Press and release go out back to back, so the remote side sees a complete
					// key stroke per tap.
					keyPress(keyValue.get(KEYPPTPLAY));
					keyRelease(keyValue.get(KEYPPTPLAY));
				}
				break;
			case R.id.pptPrevious:
				if (!laser_open) {
					keyPress(keyValue.get(KEYPPTPREVIOUS));
					keyRelease(keyValue.get(KEYPPTPREVIOUS));
				}
				break;
			case R.id.pptNext:
				if (!laser_open) {
					keyPress(keyValue.get(KEYPPTNEXT));
					keyRelease(keyValue.get(KEYPPTNEXT));
				}
				break;
			case R.id.pptExit:
				if (!laser_open) {
					ppt_exit.startAnimation(anim_scale);
					keyPress(keyValue.get(KEYPPTEXIT));
					keyRelease(keyValue.get(KEYPPTEXIT));
				}
				break;
			case R.id.pptPages:
				if (!laser_open) {
					ppt_pages.startAnimation(anim_scale);
                    // Cleared before the request so replies added through setPageItems start a
                    // fresh list instead of appending to the previous one.
                    if(pageItems.size()>0){
                        pageItems.clear();
                    }
					if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH)) {
						// A missing "pptGetPage" entry does not throw here: string concatenation
						// of a null Integer sends "GETPAGE:null".
						WifiBluetoothMagService.sermsg.conn.blueConnector
								.sendMsg("GETPAGE:" +keyValue.get(KEYPPTGETPAGE));
					} else if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI)) {
						WifiBluetoothMagService.sermsg.conn.wifiConnector
								.sendMsg("GETPAGE:" +keyValue.get(KEYPPTGETPAGE));
					}

				}

				break;

			}

		}
	}

	/**
	 * 发送选中页指令，并返回PPT view
	 */
	private class SelectMonitor implements View.OnClickListener,
			AdapterView.OnItemClickListener  {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 通知PPT页切换
			if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH)) {
				// position is the zero-based row in the list.
				WifiBluetoothMagService.sermsg.conn.blueConnector
						.sendMsg("SELECTPAGE:" + position);
			} else if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI)) {
				WifiBluetoothMagService.sermsg.conn.wifiConnector
						.sendMsg("SELECTPAGE:" + position);
			}

			// Sends before rebuilding the panel and, unlike the other handlers, does not check
			// SetMsg.successConection.
			backPPtView();
		}

		@Override
		public void onClick(View v) {
			backPPtView();
		}

	}
	
	/**
	 * 显示页数
	 */

	public void getPages() {
		// With no page titles it does nothing and the button panel stays; otherwise every child is
		// replaced, so the button fields point at detached views until backPPtView rebuilds them.
		if (pageItems.size() != 0) {
			this.removeAllViews();
			View v = LayoutInflater.from(getContext()).inflate(
					R.layout.pptpageview, null);
			this.addView(v);
			pptListview = (ListView) findViewById(R.id.pptlist);
			initItemAdapter();
			pptListview.setAdapter(adapter);
			pptListview.setOnItemClickListener(new SelectMonitor());
			btBack = (Button) findViewById(R.id.pptBack);
			btBack.setOnClickListener(new SelectMonitor());
		}
	}

	private void initItemAdapter() {
		// getCount reads pageItems on each call. getItem and getItemId return placeholders, which
		// works because selection uses only the row position.
		adapter = new BaseAdapter() {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// Inflates a new row each time instead of reusing convertView.
				View view = LayoutInflater.from(getContext()).inflate(
						R.layout.pptpage_items, null);
				TextView tv = (TextView) view.findViewById(R.id.pptitem_txt);
				tv.setText(pageItems.get(position));
				return view;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return pageItems.size();
			}
		};
	}

	/**
	 * 返回PPT view
	 */
	private void backPPtView() {

		// Rebuilds the panel from scratch with new listeners and a fresh ParseFile; laser_open and
		// the cached rectppt keep their values.
		this.removeAllViews();
		getViews();
	}
	

	/**
	 * 加入PPT页数
	 * @param item
	 */
	public void setPageItems(String item) {
		// Appends without checking for duplicates, so list order is the order of calls.
		pageItems.add(item);
	}

	/**
	 * 按压电脑操作指令
	 * @param key
	 */
	private void keyPress(int key) {
		// Sends "DN:" followed by the decimal code, e.g. key 34 gives "DN:34"; keyRelease sends
		// the matching "UP:".
		if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH)) {
			WifiBluetoothMagService.sermsg.conn.blueConnector
					.sendMsg("DN:" + key);
		} else if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI)) {
			WifiBluetoothMagService.sermsg.conn.wifiConnector
					.sendMsg("DN:" + key);
		}

	}

	/**
	 * 电脑操作指令离键
	 * @param key
	 */
	private void keyRelease(int key) {
		if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH)) {
			WifiBluetoothMagService.sermsg.conn.blueConnector
					.sendMsg("UP:" + key);
		} else if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI)) {
			WifiBluetoothMagService.sermsg.conn.wifiConnector
					.sendMsg("UP:" + key);
		}

	}

	/**
	 * 记录可见状态
	 */
	@Override
	public void ChangeVisible(boolean show) {
		// Only stores the flag; nothing in this class reads visible.
		visible = show;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {

	}

	
	/**
	 * 按720宽度基准换算为屏幕宽度
	 * @param value_w
	 * @return
	 */
	private int getValues_w(float value_w) {
		// Scales from a 720-pixel reference width using the static MainActivity.mainactivity
		// rather than the field: 360 on a 1080-wide screen gives 360 / 720 * 1080 = 540, with
		// fractions truncated.
		return (int) (value_w / 720f * (MainActivity.mainactivity.WIDTH));
	}

	/**
	 * 按1280高度基准换算为屏幕高度
	 * @param value_h
	 * @return
	 */
	private int getValues_h(float value_h) {
		// Same scaling against 1280: 640 on a 1920-high screen gives 960.
		return (int) (value_h / 1280f * (MainActivity.mainactivity.HEIGH));
	}

	/**
	 * 解析XML文件
	 */
	private void ParseFile() {
		// try-with-resources closes the stream on every exit path, including the early return
		// inside the loop.
		try (InputStream keys = this.getResources().openRawResource(R.raw.pptkey)) {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(keys, "UTF-8");
			int eventType = xmlPullParser.getEventType();

			// keyName and keyValues hold the latest values seen and are stored as a pair when a
			// keymap element closes. A keymap without its own keyvalue reuses the previous value,
			// or -10 before any is read.
			String keyName = null;
			int keyValues = -10;

			while (eventType != XmlPullParser.END_DOCUMENT) {

				try {
					// getName is null for text events, but only END_TAG uses it with equals, and
					// end tags always have a name.
					String nodeName = xmlPullParser.getName();
					switch (eventType) {
					case XmlPullParser.END_TAG:
						if(nodeName.equals("keymap")){
						    keyValue.put(keyName, keyValues);
                        }
						break;
					case XmlPullParser.START_TAG:
						if ("keyname".equals(nodeName)) {
							// nextText leaves the parser on the element's end tag, which the
							// following next() skips; only the keymap end tag matters.
							keyName = xmlPullParser.nextText();
						} else {
							if ("keyvalue".equals(nodeName)) {
								// A non-numeric keyvalue throws NumberFormatException, which
								// neither catch handles, so it propagates out of the constructor.
								keyValues = Integer.parseInt(xmlPullParser
										.nextText());
							}
						}
						break;
					}
					eventType = xmlPullParser.next();
				} catch (IOException e) {
					Log.e(getClass().getSimpleName(), e.getMessage());
					e.printStackTrace();
					return;
				}
			}
		} catch (XmlPullParserException | IOException e) {

			Log.e(getClass().getSimpleName(), e.getMessage());
			e.printStackTrace();
		}
	}
}
