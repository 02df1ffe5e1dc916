/*
 * Turns vertical drags into scroll commands for a remote link and draws a striped strip with
 * fading highlight bars where the finger passed. On each move, onTouchEvent compares the new Y
 * with mLastTouchY to pick a direction, addLine and setLine append PaintLine bars to
 * mArryPaintLine, each new bar is started as its own thread that fades its alpha, and
 * "MOUSEROLLUP:" or "MOUSEROLLDN:" is sent over whichever link SetMsg.connectByWay names. After
 * the finger lifts, a helper thread messages mHandler every 10 ms so the view keeps redrawing and
 * dropping faded bars until the list is empty. The list is read and changed from the UI thread and
 * the helper threads.
 */
package com.zalvirex.function.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.zalvirex.remote.tools.SetMsg;
import com.zalvirex.remote.tools.WifiBluetoothMagService;

import java.util.ArrayList;

public class RollView extends View
{
	private MainActivity mMainActivity;
	private int mShowLine = 0;
	/**
	 * Y of the previous move event; 0 means there is no previous point in this gesture, so the
	 * first move after a lift or cancel gets no direction.
	 */
	private float mLastTouchY;
	/**
	 * 0 means no direction, 1 means the finger moved up (Y decreased), 2 means it moved down (Y
	 * increased); set on each move and read by addLine.
	 */
	private int rollDirect = 0;

	/**
	 * Bars on screen, appended by setLine and removed by mHandler or onTouchEvent once a bar's
	 * index has dropped to 0 or below.
	 */
	ArrayList<PaintLine> mArryPaintLine = new ArrayList<PaintLine>();

	public RollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setMainActivity(MainActivity pMainActivity)
	{
		mMainActivity = pMainActivity;
	}

	/**
	 * Created on the constructing thread, so handleMessage runs there; each what=1 message asks
	 * for a redraw and prunes finished bars, stepping i back after a removal so the next element
	 * is not skipped.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == 1)
			{
				postInvalidate();
				for (int i = 0; i < mArryPaintLine.size(); i++)
				{
					if (mArryPaintLine.get(i).index <= 0)
					{
						mArryPaintLine.get(i).mIsRun = false;
						mArryPaintLine.remove(i);
						i--;
					}
				}
			}

		};
	};

	Thread MyInvalidateThread = new Thread()
	{
		public void run()
		{
			Message msg = mHandler.obtainMessage();
			msg.what = 1;
			while (mArryPaintLine.size() > 0)
			{
				try
				{
					sleep(10);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				if (mArryPaintLine.size() == 0)
					continue;
				mHandler.sendEmptyMessage(msg.what);
			}

		}
	};

	/**
	 * HeightPix is the view height; _itemHeightPix and itemHeightPix are one 120th of it, with the
	 * cast applied before integer division, e.g. 1000 px gives 8; this unit spaces stripes and
	 * bars.
	 */
	float HeightPix;
	float _itemHeightPix;

	int itemHeightPix;

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Saved here for the restore at the end.
		canvas.save();
		// 设置画布
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		// 构造背景
		float _lineStartX = dip2px(getContext(), 7);
		float _lineEndX = getWidth() - dip2px(getContext(), 14);
		float _LineY = 0;
		float _lineStartY = 0;
		float _lineEndY = 0;
		// Stripes sit at every second unit from 26 to 108: with a 1200 px height the unit is 10,
		// so stripes run from y=260 to y=1080 in 20 px steps, each one unit thick.
		for (int i = 26; i <= 108; i = i + 2)
		{
			HeightPix = getHeight();
			_itemHeightPix = (int) HeightPix / 120;
			_LineY = (int) _itemHeightPix * i;
			_lineStartY = _LineY;
			_lineEndY = _LineY;
			Paint mPaint = new Paint();
			mPaint.setColor(0x7AFF);
			mPaint.setAlpha(30);
			mPaint.setStrokeWidth(_itemHeightPix);

			canvas.drawLine(_lineStartX, _lineStartY, _lineEndX, _lineEndY, mPaint);
		}

		if (mArryPaintLine != null)
		{
			for (int i = 0; i < mArryPaintLine.size(); i++)
			{
				PaintLine _paintLine = mArryPaintLine.get(i);
				// Bars at or above 24 units are not drawn, matching the band above the first
				// stripe.
				if (_paintLine.StartY <= (_itemHeightPix * 24))
					continue;
				canvas.drawLine(_paintLine.StartX, _paintLine.StartY, _paintLine.EndX, _paintLine.EndY, _paintLine.paint);
			}
		}

		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float _nowTouchX = event.getX();
		float _nowTouchY = event.getY();

		boolean _returnValue = true;
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			rollDirect = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			rollDirect = 0;
			mShowLine = 1;
			// A direction is chosen only when a previous Y exists; an unchanged Y leaves
			// rollDirect at 0, so no command is sent for that event.
			if (_nowTouchY < mLastTouchY & mLastTouchY != 0)
			{
				rollDirect = 1;
			}
			else if (_nowTouchY > mLastTouchY & mLastTouchY != 0)
			{
				rollDirect = 2;
			}
			addLine(_nowTouchX, _nowTouchY);

			// 设定线条自动消跳动画
			for (int i = 0; i < mArryPaintLine.size(); i++)
			{
				// A bar that has never run still has index 180, so it is started exactly once;
				// bars that finished fading are interrupted and dropped here as well as in
				// mHandler.
				if (mArryPaintLine.get(i).isAlive() == false & mArryPaintLine.get(i).index == 180)
				{
					mArryPaintLine.get(i).start();
				}
				else if (mArryPaintLine.get(i).index <= 0)
				{
					mArryPaintLine.get(i).interrupt();
					mArryPaintLine.remove(i);
					i--;
				}
			}

			// One command is sent per move event that had a direction, however many bars that
			// event added.
			if (1 == rollDirect)
			{
				if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH))
				{
					WifiBluetoothMagService.sermsg.conn.blueConnector.sendMsg("MOUSEROLLUP:");
				}
				else if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI))
				{
					WifiBluetoothMagService.sermsg.conn.wifiConnector.sendMsg("MOUSEROLLUP:");
				}
			}
			if (2 == rollDirect)
			{
				if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH))
				{
					WifiBluetoothMagService.sermsg.conn.blueConnector.sendMsg("MOUSEROLLDN:");
				}
				else if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI))
				{
					WifiBluetoothMagService.sermsg.conn.wifiConnector.sendMsg("MOUSEROLLDN:");
				}
			}

			postInvalidate();
			break;
		case MotionEvent.ACTION_UP:
			// Each lift builds a fresh thread because a Thread can be started only once; it posts
			// redraw messages every 10 ms until mHandler has pruned every bar.
			if (mArryPaintLine.size() != 0)
			{
				MyInvalidateThread = new Thread()
				{
					public void run()
					{
						Message msg = mHandler.obtainMessage();
						msg.what = 1;
						while (mArryPaintLine.size() > 0)
						{
							try
							{
								sleep(10);
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
							mHandler.sendEmptyMessage(msg.what);
						}

					}
				};
				MyInvalidateThread.start();
			}
			// Clearing the last Y makes the next gesture's first move direction-less.
			mLastTouchY = 0;
			rollDirect = 0;
			break;
		case MotionEvent.ACTION_CANCEL:
			Log.i("cancel", "cancel");
			mShowLine = 0;
			mLastTouchY = 0;
			rollDirect = 0;
			break;
		default:
			break;
		}
		return _returnValue;
	}

	private void addLine(float pNowTouchX, float pNowTouchY)
	{
		// Touches above 24/120 or below 100/120 of the height return early, leaving both the bars
		// and mLastTouchY unchanged.
		if (pNowTouchY < HeightPix / 120 * 24 | pNowTouchY > HeightPix / 120 * 100)
			return;

		// A downward jump of 2 to 30 units is filled: with unit 10, last Y 300 and new Y 350 give
		// a count of 5 and bars at 300, 310, ..., 350, oldest first; other jumps add one bar at
		// the touch point.
		if (rollDirect == 2 & (pNowTouchY - mLastTouchY >= _itemHeightPix * 2 & (pNowTouchY - mLastTouchY <= _itemHeightPix * 30)))
		{
			int _lineCount = (int) ((pNowTouchY - mLastTouchY) / _itemHeightPix);
			for (int i = _lineCount; i >= 0; i--)
			{
				setLine(pNowTouchX, pNowTouchY - _itemHeightPix * i);
			}
		}
		else if (rollDirect == 1 & Math.abs(pNowTouchY - mLastTouchY) >= _itemHeightPix * 2
				& (Math.abs(pNowTouchY - mLastTouchY) <= _itemHeightPix * 30))
		{
			// Mirrors the downward fill, placing bars from near the previous Y down to the new Y.
			int _lineCount = (int) ((mLastTouchY - pNowTouchY) / _itemHeightPix);
			for (int i = _lineCount; i >= 0; i--)
			{
				setLine(pNowTouchX, pNowTouchY + _itemHeightPix * i);
			}
		}
		else
		{
			setLine(pNowTouchX, pNowTouchY);
		}

		mLastTouchY = pNowTouchY;
	}

	public void setLine(float pLineX, float pLineY)
	{

		// The PaintLine constructor reads itemHeightPix for its stroke width, so the unit is
		// refreshed before any bar is built.
		HeightPix = getHeight();
		itemHeightPix = (int) HeightPix / 120;
		// Snaps Y down to a multiple of two units using integer division: with unit 10, Y 355
		// becomes 340.
		float lineStartY = (int) pLineY / (itemHeightPix * 2) * itemHeightPix * 2;
		float lineStartX = dip2px(getContext(), 7);
		float lineEndX = getWidth() - dip2px(getContext(), 14);
		float lineEndY = lineStartY;
		PaintLine mPaintLine = new PaintLine(lineStartX, lineStartY, lineEndX, lineEndY);

		// Slot one step above the snapped one, 320 in the same example.
		lineStartY = ((int) lineStartY / (itemHeightPix * 2) - 1) * itemHeightPix * 2;
		lineStartX = dip2px(getContext(), 7);
		lineEndX = getWidth() - dip2px(getContext(), 14);
		lineEndY = lineStartY;
		PaintLine dripPaintLine = new PaintLine(lineStartX, lineStartY, lineEndX, lineEndY);

		if (mArryPaintLine.contains(dripPaintLine) == false)
		{

			mArryPaintLine.add(mPaintLine);

		}
		mArryPaintLine.add(mPaintLine);
	}

	/**
	 * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue)
	{
		// Adds 0.5 and truncates, so 7 dp at density 1.5 gives 10.5 + 0.5 = 11 px.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Bar that fades itself: run lowers index, used as alpha, from 180 by 8 every 18 ms, giving 23
	 * alpha values from 180 down to 4 over about 0.4 s and ending with index at -4; an interrupt
	 * during sleep skips that step's decrement and the loop continues.
	 */
	class PaintLine extends Thread
	{
		boolean mIsRun = true;
		// 线条起始坐标
		float StartX;
		float StartY;
		// 线条结束坐标
		float EndX;
		float EndY;
		int index = 180;
		Paint paint;

		public PaintLine(float pStartX, float pStartY, float pEndX, float pEndY)
		{
			paint = new Paint();
			paint.setColor(0x7AFF);
			paint.setStrokeWidth(itemHeightPix);
			StartX = pStartX;
			StartY = pStartY;
			EndX = pEndX;
			EndY = pEndY;
		}

		@Override
		public void run()
		{
			while (index >= 0)
			{
				paint.setAlpha(index);
				try
				{
					sleep(18);
					index = index - 8;
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

}
