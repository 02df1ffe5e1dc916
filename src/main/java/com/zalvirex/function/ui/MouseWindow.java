/*
 * Turns touches on an inflated touchpad layout into text commands for a remote host, sent over the
 * Bluetooth or Wi‑Fi connector chosen by SetMsg.connectByWay. onTouchEvent sorts each pointer by
 * which captured bound holds it. The left and right button areas send key down and up, using codes
 * read from a raw XML resource at construction. The pad area sends pointer down, move and up, and
 * Wi‑Fi moves are queued to a background thread. A second finger on the pad starts a gesture: its
 * first move classifies it as a pinch, which sends zoom commands, or a twist, which sends rotate
 * commands. Short taps become delayed clicks through a main-thread handler, and a seek bar sends a
 * sensitivity percentage and keeps it in the activity's preferences.
 */
package com.zalvirex.function.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.zalvirex.remote.control.R;
import com.zalvirex.remote.tools.SetMsg;
import com.zalvirex.remote.tools.WifiBluetoothMagService;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MouseWindow extends WindowBase {

	public MainActivity mainactivity;
	private SeekBar MouseSensorbar;
	private FrameLayout mouseroll;
	private TouchView mouseTouch;
	private ImageView mouseLeft;
	private ImageView mouseRight;
	private RollView mouseRollView;
	private ScaleAnimation anim_scale;
	private Handler mSocketHandler;
	private Rect rect_right;
	private Rect rect_left;
	private Rect rect_touch;
	private Rect rect_roll;
	private float startY;
	private float startX;
	private float endY;
	private float endX;
	private int mouseview_left;
	private int mouseview_right;
	private int mouseview_top;
	private int mouseview_bottom;
	private ImageView rec_image;

	private final String KEYMOUSELEFT = "touchpadLeft";
	private final String KEYMOUSERIGHT = "touchpadRight";
	/**
	 * Filled by ParseFile from the raw key map. keyPress and keyRelease take an int, so a name
	 * missing here unboxes null and throws.
	 */
	private HashMap<String, Integer> keyValue = new HashMap<String, Integer>();

	/**
	 * Message codes for mHandler; each is replayed as a press followed at once by a release.
	 */
	private final int MOUSELEFTMSG = 0;
	private final int MOUSERIGHTMSG = 1;

	/**
	 * Time of the last pad touch-down; an up within 200 ms of it counts as a tap.
	 */
	private long mouseInternalTime = 0;

	/**
	 * Last pad point sent or touched; move deltas and the 5-pixel move threshold are measured from
	 * it.
	 */
	private float lastTouchX = 0;
	private float lastTouchY = 0;

	private final float touchSpace = 10;
	private final float moveSpace = 5;

	private boolean hasInitRect = false;

	private boolean visible = false;

	/**
	 * Built without a looper argument, so it runs on the thread that constructs the view; it
	 * carries the clicks posted 100 ms after short taps.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MOUSELEFTMSG:
				keyPress(keyValue.get(KEYMOUSELEFT));
				keyRelease(keyValue.get(KEYMOUSELEFT));
				break;
			case MOUSERIGHTMSG:
				keyPress(keyValue.get(KEYMOUSERIGHT));
				keyRelease(keyValue.get(KEYMOUSERIGHT));
				break;
			}
		}
	};
	//Gesture--------------------------
	private boolean inTouchPad = false;
	/**
	 * Set once a second finger joins a finger already on the pad; while it is set, moves drive
	 * zoom and rotate instead of the pointer.
	 */
	private boolean showGestrue = false;
	/**
	 * Start time of the two-finger gesture; an up within 200 ms of it sends a right click.
	 */
	private long mouseRightTime = 0;
	/**
	 * Baseline finger spacing, reset each time a zoom command is sent.
	 */
	float oldDist = 1f;
	float oldRotation = 0;
	float lastChangeRotation = 0;
	float lastChangeScale = 0;
	/**
	 * True for pinch and false for twist; it is fixed by the first move of each gesture, while
	 * mJudgeAction is still false.
	 */
	private boolean mJudge;
	private boolean mJudgeAction = false;
	/**
	 * Degrees turned in the current direction since the last rotate command; a command fires once
	 * this passes 30.
	 */
	private float mOneDirectSum;
	private boolean mOneDirect = true;
	private static final float mThirtyDegree = 30;
	/**
	 * Used as a pixel distance: the finger spacing must move more than 30 from the baseline before
	 * a zoom is sent.
	 */
	private float scanMinValue = mThirtyDegree;

	public MouseWindow(Context context, MainActivity winActivity) {
		super(context);
		mainactivity = winActivity;
		setMouseView();
	}

	public MouseWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMouseView();
	}

	/**
	 * Key codes are parsed before any touch can arrive. The HandlerThread is started here and its
	 * looper is handed to CommandHandler, so Wi‑Fi move sends leave the UI thread.
	 */
	private void setMouseView() {
		ParseFile();
		View v = LayoutInflater.from(getContext()).inflate(
				R.layout.touchpadview, null);
		addView(v);
		MouseSensorbar = (SeekBar) v.findViewById(R.id.mouseSensor);
		MouseSensorbar.setOnSeekBarChangeListener(new SensorBarLis());
		mouseTouch = (TouchView) v.findViewById(R.id.mousetouch);
		mouseRollView = (RollView) v.findViewById(R.id.mouse_roll_t);
		mouseroll = (FrameLayout) v.findViewById(R.id.mouse_roll);
		mouseRollView.setMainActivity(mainactivity);
		mouseLeft = (ImageView) v.findViewById(R.id.mouseleft);
		mouseRight = (ImageView) v.findViewById(R.id.mouseright);
		// Shrinks a button to 80% about its centre for 50 ms as press feedback.
		anim_scale = new ScaleAnimation(1, 0.8f, 1, 0.8f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim_scale.setDuration(50);
		HandlerThread thread = new HandlerThread("Socket Thread");
		thread.start();
		mSocketHandler = new CommandHandler(thread.getLooper());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Bounds and pointer positions are copied on every event, before the connection check, so
		// TouchView has current data to draw even when nothing is sent.
		mouseview_left = mouseTouch.getLeft();
		mouseview_right = mouseTouch.getRight();
		mouseview_top = mouseTouch.getTop();
		mouseview_bottom = mouseTouch.getBottom();
		try {
			mouseTouch.mPointerCount = event.getPointerCount();
			mouseTouch.first_x_down = event.getX();
			mouseTouch.first_y_down = event.getY();
			// getX(1) throws when only one pointer exists; the catch absorbs it after the
			// first-pointer fields are already set.
			mouseTouch.second_X_down = event.getX(1);
			mouseTouch.second_Y_down = event.getY(1);
		} catch (IllegalArgumentException e) {
			// only one pointer is down
		}
		// Returning false declines the event; for a down event Android then stops delivering the
		// rest of that gesture to this view.
		if (!SetMsg.successConection) {
			return false;
		}
		// Button and pad bounds are captured once, on the first touch while connected, so later
		// layout changes are not picked up.
		if (hasInitRect == false) {
			hasInitRect = true;
			rect_left = new Rect(mouseLeft.getLeft(), mouseLeft.getTop(),
					mouseLeft.getRight(), mouseLeft.getBottom());
			rect_right = new Rect(mouseRight.getLeft(), mouseRight.getTop(),
					mouseRight.getRight(), mouseRight.getBottom());
			rect_touch = new Rect(mouseTouch.getLeft(), mouseTouch.getTop(),
					mouseTouch.getRight(), mouseTouch.getBottom());
			rect_roll = new Rect(mouseroll.getLeft(), mouseroll.getTop(),
					mouseroll.getRight(), mouseroll.getBottom());
		}
		final int action = event.getAction();
		float x0 = 0, y0 = 0;
		float x1 = 0, y1 = 0;
		final int pointCount = event.getPointerCount();
		switch (pointCount) {
		case 1:
			x0 = event.getX(0);
			y0 = event.getY(0);
			break;
		case 2:
			x0 = event.getX(0);
			y0 = event.getY(0);
			x1 = event.getX(1);
			y1 = event.getY(1);
			break;
		// Three or more fingers are ignored.
		default:
			return false;
		}
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// The first finger is routed to at most one area, checked in the order left button,
			// pad, right button.
			if (rect_left.contains((int) x0, (int) y0)) {
				mouseLeft.startAnimation(anim_scale);
				keyPress(keyValue.get(KEYMOUSELEFT));
			} else if (rect_touch.contains((int) x0, (int) y0)) {
				inTouchPad = true;
				// Action 0 sends POSDN. The recorded time and position start both tap detection
				// and move deltas.
				mouseEvent(0, 0, 0);
				mouseInternalTime = System.currentTimeMillis();
				lastTouchX = x0;
				lastTouchY = y0;
			} else if (rect_right.contains((int) x0, (int) y0)) {
				mouseRight.startAnimation(anim_scale);
				keyPress(keyValue.get(KEYMOUSERIGHT));
			}
			startY = y0;
			startX = x0;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Only the second pointer's position decides here.
			if (rect_touch.contains((int) x1, (int) y1)) {
				if (inTouchPad) {
					// Both fingers are on the pad, so the baseline spacing and angle that MOVE
					// compares against are recorded.
					showGestrue = true;
					mouseRightTime = System.currentTimeMillis();
					// 计算两个手指间的距离
					oldDist = spacing(event);
					oldRotation = rotation(event);
				} else {
					// The first finger is elsewhere, for example holding a button, so the second
					// finger becomes the moving pointer and tap timing restarts from it.
					mouseInternalTime = System.currentTimeMillis();
					lastTouchX = x1;
					lastTouchY = y1;
					mouseEvent(0, 0, 5);
				}
			} else if (rect_left.contains((int) x1, (int) y1)) {
				mouseLeft.startAnimation(anim_scale);
				keyPress(keyValue.get(KEYMOUSELEFT));
			}
			break;
		case MotionEvent.ACTION_MOVE:
			endY = y0;
			endX = x0;
			// getX and getY with no index read the first pointer and are used only to decide
			// whether to redraw.
			float mXX = event.getX(), mYY = event.getY();
			if (!showGestrue) {
				mouseMoveMotion(pointCount, x0, y0, x1, y1);
			} else {
				//计算旋转角度
				float newRotation = rotation(event);
				float changeRotation = newRotation - oldRotation;
				// Angles wrap at ±180°, so the turn is taken the short way round.
				if (changeRotation > 180) {
					changeRotation -= 360;
				} else if (changeRotation < -180) {
					changeRotation += 360;
				}
				//计算缩放倍数
				float newDist = spacing(event);
				// Ratio to the baseline: a spacing going from 200 to 230 pixels gives 1.15.
				float changeScale = newDist / oldDist;
				if (!mJudgeAction) {
					// Pinch wins if the relative spacing change is at least the turn divided by 90
					// degrees. With 200 to 230 pixels (0.15) and a 9 degree turn (0.1), the
					// gesture is a pinch.
					if (Math.abs((newDist - oldDist) / oldDist) >= Math
							.abs(changeRotation / 90)) {
						mJudge = true;
					} else {
						mJudge = false;
					}
					mJudgeAction = true;
				}
				// A zoom fires only when the ratio moved more than 0.025 since the last move and
				// the spacing moved more than 30 pixels from the baseline. The baseline then
				// resets, so the next step is measured from the current spacing.
				if ((Math.abs(lastChangeScale - changeScale) > 0.025)
						& mJudge) {
					if (Math.abs(newDist - oldDist) > scanMinValue) {
						oldDist = newDist;
						doJudge(mJudge, changeScale);
					}
				} else if ((!mJudge)
						& (Math.abs(lastChangeRotation - changeRotation) != 0)) {
					// When a positive change grows from the last move, the growth is added to the
					// running sum; once the sum passes 30, ROTATEOUT is sent and the angle is
					// rebased on the current one.
					if (changeRotation > 0) {
						if (changeRotation > lastChangeRotation) {
							Log.e("doJudge:", "正转");
							if (mOneDirect)
								mOneDirectSum += Math.abs(changeRotation
										- lastChangeRotation);
							else
								mOneDirectSum += Math.abs(changeRotation);
							if (mThirtyDegree < mOneDirectSum) {
								doPositiveAction();
								oldRotation = newRotation;
								lastChangeRotation = 0;
							}
						} else {
							// A shrinking change is treated as a reversal. Because
							// lastChangeRotation is zeroed first, the sum restarts at the
							// magnitude of the current change, and the angle is rebased.
							lastChangeRotation = 0;
							mOneDirect = false;
							mOneDirectSum = Math.abs(lastChangeRotation
									- changeRotation);
							if (mThirtyDegree < mOneDirectSum) {
								doNegativeAction();
							}
							oldRotation = newRotation;
						}
					} else if (changeRotation < 0) {
						// Mirror of the positive case: a growing magnitude adds to the sum, and
						// passing 30 sends ROTATEIN.
						if (Math.abs(changeRotation) > Math
								.abs(lastChangeRotation)) {
							if (mOneDirect)
								mOneDirectSum += Math.abs(changeRotation)
										- Math.abs(lastChangeRotation);
							else
								mOneDirectSum += Math.abs(changeRotation);
							if (mThirtyDegree < mOneDirectSum) {
								doNegativeAction();
								oldRotation = newRotation;
								lastChangeRotation = 0;
							}
						} else {
							lastChangeRotation = 0;
							mOneDirect = false;
							mOneDirectSum = Math.abs(lastChangeRotation
									- changeRotation);
							if (mThirtyDegree < mOneDirectSum) {
								doNegativeAction();
							}
							oldRotation = newRotation;
						}
					}
				}
				// Stored only after doJudge has run, so doJudge compares against the previous
				// move's ratio.
				lastChangeRotation = changeRotation;
				lastChangeScale = changeScale;
			}
			// The bounds test is strict, so a point exactly on the touch view's edge does not
			// count.
			boolean inPad = ((mXX < mouseview_right) & (mXX > mouseview_left))
					& ((mYY < mouseview_bottom) & (mYY > mouseview_top));
			if (inPad) {
				mouseTouch.postInvalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			mouseTouch.mPointerCount = 0;
			mouseTouch.postInvalidate();
			// Gesture state is cleared so the next two-finger touch is classified again as pinch
			// or twist.
			mJudgeAction = false;
			lastChangeScale = 0;
			lastChangeRotation = 0;
			oldRotation = 0;
			mOneDirectSum = 0;

			// A two-finger touch lifted within 200 ms of the second finger going down counts as a
			// right click, sent 100 ms later.
			if (showGestrue && System.currentTimeMillis() - mouseRightTime <= 200) {
				mHandler.sendEmptyMessageDelayed(MOUSERIGHTMSG, 100);
			}
			// Runs before showGestrue is cleared, so the final lift of a gesture does not also
			// count as a pad tap.
			mouseLastUpMotion((int) x0, (int) y0);
			inTouchPad = false;
			showGestrue = false;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mouseTouch.mode = TouchView.NONE;
			mouseTouch.postInvalidate();
			// The lifted finger decides, whichever index it has.
			float upX = event.getX(event.getActionIndex()), upY = event.getY(event.getActionIndex());
			if (rect_touch.contains((int) upX, (int) upY)) {
				mouseEvent(0, 0, 6);
			} else if (rect_left.contains((int) upX, (int) upY)) {
				keyRelease(keyValue.get(KEYMOUSELEFT));
			}
			// Clearing mJudgeAction makes the next gesture move classify pinch versus twist again.
			mJudgeAction = false;
			lastChangeScale = 0;
			lastChangeRotation = 0;
			break;
		}
		return true;
	}

	//Gesture--------------------
	private void doPositiveAction() {
		// Keeps only the part past each 30 degree step: a sum of 34 sends one command and leaves
		// 4.
		mOneDirectSum = mOneDirectSum % mThirtyDegree;
		mOneDirect = true;
		if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH)) {
			WifiBluetoothMagService.sermsg.conn.blueConnector
					.sendMsg("ROTATEOUT:");
		} else if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI)) {
			WifiBluetoothMagService.sermsg.conn.wifiConnector
					.sendMsg("ROTATEOUT:");
		}
	}

	private void doNegativeAction() {
		mOneDirectSum = mOneDirectSum % mThirtyDegree;
		mOneDirect = true;
		if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH)) {
			WifiBluetoothMagService.sermsg.conn.blueConnector
					.sendMsg("ROTATEIN:");
		} else if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI)) {
			WifiBluetoothMagService.sermsg.conn.wifiConnector
					.sendMsg("ROTATEIN:");
		}
	}

	/**
	 * Only pad positions move the pointer. With two fingers, the first is used if it is on the
	 * pad, otherwise the second.
	 */
	private void mouseMoveMotion(int pointCount, float x0, float y0, float x1,
			float y1) {
		if (pointCount == 1) {
			// The squared distance is compared with 5 squared: a step of (3, 4) is exactly 5 and
			// is not sent, while (4, 4) is sent.
			if (rect_touch.contains((int) x0, (int) y0)
					&& (Math.pow(Math.abs(x0 - lastTouchX), 2) + Math.pow(Math
							.abs(y0 - lastTouchY), 2)) > Math.pow(moveSpace, 2)) {
				sendMouseMoveEvent(x0, y0);
				Log.v("touch", "touch");
				lastTouchX = x0;
				lastTouchY = y0;
			}
		} else if (pointCount == 2) {
			if (rect_touch.contains((int) x0, (int) y0)) {
				if ((Math.pow(Math.abs(x0 - lastTouchX), 2) + Math.pow(Math
						.abs(y0 - lastTouchY), 2)) > Math.pow(moveSpace, 2)) {
					sendMouseMoveEvent(x0, y0);
					lastTouchX = x0;
					lastTouchY = y0;
				}
			} else if (rect_touch.contains((int) x1, (int) y1)
					&& (Math.pow(Math.abs(x1 - lastTouchX), 2) + Math.pow(Math
							.abs(y1 - lastTouchY), 2)) > Math.pow(moveSpace, 2)) {
				sendMouseMoveEvent(x1, y1);
				lastTouchX = x1;
				lastTouchY = y1;
			}
		}
	}

	/**
	 * Release is dispatched by where the first pointer lifts, which may differ from where it went
	 * down.
	 */
	private void mouseLastUpMotion(int x0, int y0) {
		if (rect_left.contains(x0, y0)) {
			mouseLeft.setBackgroundResource(R.drawable.mouse_left);
			keyRelease(keyValue.get(KEYMOUSELEFT));
		} else if (!showGestrue && rect_touch.contains(x0, y0)) {
			// Action 1 sends POSUP. An up within 200 ms of the down also posts a left click 100 ms
			// later.
			mouseEvent(0, 0, 1);
			if (System.currentTimeMillis() - mouseInternalTime <= 200)
				mHandler.sendEmptyMessageDelayed(MOUSELEFTMSG, 100);
		} else if (rect_right.contains(x0, y0)) {
			mouseRight.setBackgroundResource(R.drawable.mouse_right);
			keyRelease(keyValue.get(KEYMOUSERIGHT));
		}
	}

	/**
	 * The sign times the absolute delta gives the plain delta: a move from 100 to 110 sends 10.0,
	 * and no change sends 0.0. This must run before lastTouchX and lastTouchY are updated, which
	 * each caller does afterwards.
	 */
	private void sendMouseMoveEvent(float x, float y) {
		float xDir = x - lastTouchX == 0 ? 1 : (x - lastTouchX)
				/ Math.abs((x - lastTouchX));
		float yDir = y - lastTouchY == 0 ? 1 : (y - lastTouchY)
				/ Math.abs((y - lastTouchY));
		float xdetl = (float) Math.pow(Math.abs(x - lastTouchX), 1) * xDir;
		float ydetl = (float) Math.pow(Math.abs(y - lastTouchY), 1) * yDir;
		mouseEvent(xdetl, ydetl, 2);
	}

	/**
	 * Action 0 sends POSDN and 1 sends POSUP. Action 2 sends POSMO with the deltas as "dx:dy:",
	 * for example "10.0:-3.0:", and 255 sends POSUP over Bluetooth only.
	 */
	private void mouseEvent(float mouseX, float mouseY, int action) {
		String values = new StringBuilder(String.valueOf(mouseX)).append(":")
				.append(mouseY).toString();
		if (action == 0) {

			if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH)) {
				WifiBluetoothMagService.sermsg.conn.blueConnector
						.sendMsg("POSDN:");
			} else if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI)) {
				WifiBluetoothMagService.sermsg.conn.wifiConnector
						.sendMsg("POSDN:");
			}
		} else if (2 == action) {
			if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH)) {
				WifiBluetoothMagService.sermsg.conn.blueConnector
						.sendMsg("POSMO:" + values + ":");
			} else if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI)) {
				// Wi‑Fi moves go through the socket thread, which adds the POSMO prefix; Bluetooth
				// moves are sent from the calling thread.
				Message msg = mSocketHandler.obtainMessage(0, values);
				mSocketHandler.sendMessage(msg);
			}
		} else if (1 == action) {
			if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH)) {
				WifiBluetoothMagService.sermsg.conn.blueConnector
						.sendMsg("POSUP:");
			} else if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI)) {
				WifiBluetoothMagService.sermsg.conn.wifiConnector
						.sendMsg("POSUP:");
			}
		} else if (255 == action) {
			WifiBluetoothMagService.sermsg.conn.blueConnector
					.sendMsg("POSUP:");
		}
	}

	/**
	 * Sends "DN:" followed by the code; nothing is sent when connectByWay matches neither
	 * transport.
	 */
	private void keyPress(int keyCode) {
		if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH)) {
			WifiBluetoothMagService.sermsg.conn.blueConnector
					.sendMsg("DN:" + keyCode);
		} else if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI)) {
			WifiBluetoothMagService.sermsg.conn.wifiConnector
					.sendMsg("DN:" + keyCode);
		}
	}

	/**
	 * Counterpart of keyPress, using the "UP:" prefix.
	 */
	private void keyRelease(int keyCode) {
		if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH)) {
			WifiBluetoothMagService.sermsg.conn.blueConnector
					.sendMsg("UP:" + keyCode);
		} else if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI)) {
			WifiBluetoothMagService.sermsg.conn.wifiConnector
					.sendMsg("UP:" + keyCode);
		}
	}

	/**
	 * A ratio of exactly 1, or pJudge false, sends nothing. On either side of 1, the command is
	 * chosen by comparing with the previous move's ratio: 1.2 after 1.1 sends ZOOMOUT, and 1.1
	 * after 1.2 sends ZOOMIN.
	 */
	private void doJudge(boolean pJudge, float pScale) {
		if (pJudge) {
			if (pScale > 1) {
				if (pScale < lastChangeScale) {
					if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH)) {
						WifiBluetoothMagService.sermsg.conn.blueConnector
						.sendMsg("ZOOMIN:");
					} else if (SetMsg.connectByWay
							.equals(SetMsg.CONNECT_BYWIFI)) {
						WifiBluetoothMagService.sermsg.conn.wifiConnector
						.sendMsg("ZOOMIN:");
					}

				} else {
					if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH)) {
						WifiBluetoothMagService.sermsg.conn.blueConnector
						.sendMsg("ZOOMOUT:");
					} else if (SetMsg.connectByWay
							.equals(SetMsg.CONNECT_BYWIFI)) {
						WifiBluetoothMagService.sermsg.conn.wifiConnector
						.sendMsg("ZOOMOUT:");
					}
				}
			} else if (pScale < 1) {
				if (pScale < lastChangeScale) {
					if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH)) {
						WifiBluetoothMagService.sermsg.conn.blueConnector
						.sendMsg("ZOOMIN:");
					} else if (SetMsg.connectByWay
							.equals(SetMsg.CONNECT_BYWIFI)) {
						WifiBluetoothMagService.sermsg.conn.wifiConnector
						.sendMsg("ZOOMIN:");
					}

				} else {
					if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH)) {
						WifiBluetoothMagService.sermsg.conn.blueConnector
						.sendMsg("ZOOMOUT:");
					} else if (SetMsg.connectByWay
							.equals(SetMsg.CONNECT_BYWIFI)) {
						WifiBluetoothMagService.sermsg.conn.wifiConnector
						.sendMsg("ZOOMOUT:");
					}
				}
			}
		}
	}

	/** 计算两个手指间的距离 */
	private float spacing(MotionEvent event) {
		try {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			// Euclidean distance. With one pointer the catch returns the current baseline, so the
			// ratio becomes 1.
			return FloatMath.sqrt(x * x + y * y);
		} catch (IllegalArgumentException e) {
			return oldDist;
		}
	}

	/** 计算两个手指间的中点 */
	private void midPoint(PointF point, MotionEvent event) {
		// The average of the first two pointers is written into the caller's point.
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/** 计算两个手指间旋转的角度 */
	private float rotation(MotionEvent event) {
		try {
			double delta_x = (event.getX(0) - event.getX(1));
			double delta_y = (event.getY(0) - event.getY(1));
			// atan2 gives the angle of the line from pointer 1 to pointer 0, in degrees between
			// -180 and 180.
			double radians = Math.atan2(delta_y, delta_x);
			return (float) Math.toDegrees(radians);
		} catch (IllegalArgumentException e) {
			// With one pointer the baseline angle is returned, so the change reads as 0.
			return oldRotation;
		}
	}

	@Override
	public void ChangeVisible(boolean isVisible) {
		// Only stored here; onWindowFocusChanged reads it.
		this.visible = isVisible;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (SetMsg.successConection) {
			if (visible) {
				if (MouseSensorbar != null) {
					SharedPreferences prefs = mainactivity.getPreferences(Context.MODE_PRIVATE);
					// Restores the slider from the saved value, defaulting to 20 when none was
					// saved; the float is truncated to an int progress.
					float result = prefs.getFloat("MouseSensor", 20);
					MouseSensorbar.setProgress((int) result);
				}
			}
		}
	}

	private class SensorBarLis implements SeekBar.OnSeekBarChangeListener {
		private float result = 0;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (SetMsg.successConection) {
				float pro = seekBar.getProgress();
				// Progress is sent as a percent of the maximum: 30 of 60 gives 50.0, which is sent
				// as "MOUSESONSOR:50.0:" and saved under MouseSensor. commit writes synchronously.
				result = (pro / seekBar.getMax()) * 100;
				if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH)) {
					WifiBluetoothMagService.sermsg.conn.blueConnector
							.sendMsg("MOUSESONSOR:" + result + ":");
				} else if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI)) {
					WifiBluetoothMagService.sermsg.conn.wifiConnector
							.sendMsg("MOUSESONSOR:" + result + ":");
				}
				SharedPreferences prefs = mainactivity.getPreferences(Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putFloat("MouseSensor", result);
				editor.commit();
			}
		}

	}

	/**
	 * Runs on the "Socket Thread" looper. Each message's obj is the "dx:dy" string from
	 * mouseEvent, and the send always goes to the Wi‑Fi connector.
	 */
	private final class CommandHandler extends Handler {
		private CommandHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			String values = (String) msg.obj;

			WifiBluetoothMagService.sermsg.conn.wifiConnector
					.sendMsg("POSMO:" + values + ":");
		}
	}

	/**
	 * The keyname and keyvalue texts are held until a keymap end tag stores the pair, so a keymap
	 * with keyname touchpadLeft and keyvalue 1 maps that name to 1. The pair is not reset between
	 * keymaps, so a missing keyvalue stores the earlier value, or -10 if there was none.
	 */
	private void ParseFile() {
		// try-with-resources closes the raw stream however parsing ends.
		try (InputStream keys = getResources().openRawResource(R.raw.touchpadkey)) {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(keys, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			int mErrorValue = -10;
			String keyName = null;
			int keyValue = mErrorValue;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nodeName;
				try {
					nodeName = xmlPullParser.getName();
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if ("keyname".equals(nodeName)) {
							keyName = xmlPullParser.nextText();
						} else if ("keyvalue".equals(nodeName)) {
							keyValue = Integer.parseInt(xmlPullParser
									.nextText());
						}
						break;
					case XmlPullParser.END_TAG:
						if (nodeName.equals("keymap")) {
							this.keyValue
									.put(keyName, keyValue);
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
