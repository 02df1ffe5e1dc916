/*
 * Draws a dial bitmap that the user turns with a finger, sending a key pair over the active remote
 * link for each 30 degrees of accumulated turning and showing a gray pointer plus fading blue
 * ticks on the rim. onTouchEvent measures the angle swept between successive move points, sums it
 * in postion and snaps the finger's direction to 5-degree steps; addCalcu then calls calculate one
 * or more times to fill gaps, and each call moves the pointer and appends a PaintLine tick. Ticks
 * are threads that fade their own alpha; after a lift a helper thread messages mHandler every 10
 * ms so the view redraws and drops finished ticks until none remain.
 */
package com.zalvirex.function.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalvirex.remote.control.R;
import com.zalvirex.remote.tools.SetMsg;
import com.zalvirex.remote.tools.WifiBluetoothMagService;

import java.util.ArrayList;

public class RotateView extends View
{
	private static final String TAG = "";

	private BitmapDrawable background;
	BitmapDrawable big_out;
	private BitmapDrawable imageINbackground;
	/**
	 * bg and bg_out both come from background's bitmap; bg sets the dial size and bg_out is drawn
	 * and gives the rim radius.
	 */
	private Bitmap bg_out;
	private Bitmap ind = null;
	private Bitmap bg = null;
	private final Paint mPaint;

	private float rotateAngle;

	/**
	 * Degrees swept since the last command was sent; crossing +30 or -30 triggers a send and
	 * resets it to 0.
	 */
	private double postion;

	private float moveX;

	private float moveY;

	/**
	 * Square from the origin with side radius; move events outside it are ignored.
	 */
	private RectF bounds;
	Resources resources = this.getContext().getResources();
	/**
	 * Width of the dial bitmap in pixels; OX and OY are half of it, the dial centre.
	 */
	private int radius;
	private float OX, OY;
	float mCenterY;
	float mCenterX;
	/**
	 * Angle of the touch point around the centre in screen coordinates, where y grows downward,
	 * snapped to 5-degree steps.
	 */
	float Degree = 90;
	private int mShowLine = 0;
	/**
	 * true while postion is positive, false while negative; chooses which gap-filling branch
	 * addCalcu uses.
	 */
	private boolean rotateDirect = true;
	/**
	 * Degree from the previous move, compared with the new one to decide how many ticks were
	 * skipped.
	 */
	float mLastDegree = 90;
	ArrayList<PaintLine> mArryPaintLine = new ArrayList<PaintLine>();
	/**
	 * Pointer endpoints; every calculate call overwrites them, so the pointer shows the last angle
	 * computed.
	 */
	float FirstStartX;
	float FirstStartY;
	float FirstEndX;
	float FirstEndY;
	/**
	 * Static, so it holds the context of the most recently constructed RotateView; calculate uses
	 * it for dp conversion.
	 */
	static Context mContext;
	private PaintFlagsDrawFilter dfd;
	/**
	 * Set for certain screen sizes reported by MainActivity; calculate then uses different pointer
	 * radii.
	 */
	private boolean Is1024x600 = false;

	public RotateView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		mContext = context;
		// Reads MainActivity.mainactivity, so that activity must already be set when this view is
		// inflated.
		if (MainActivity.mainactivity.getHEIGH() == 1024 & MainActivity.mainactivity.getWIDTH() == 600)
			Is1024x600 = true;

		else if (MainActivity.mainactivity.getHEIGH() == 976 & MainActivity.mainactivity.getWIDTH() == 600)
			Is1024x600 = true;
		else if (MainActivity.mainactivity.getHEIGH() == 1187 | MainActivity.mainactivity.getHEIGH() == 1205)
			Is1024x600 = true;

		// 摇杆背景

		background = (BitmapDrawable) resources.getDrawable(R.drawable.play_buttonbg);
		big_out = (BitmapDrawable) resources.getDrawable(R.drawable.play_buttonbg);

		imageINbackground = (BitmapDrawable) resources.getDrawable(R.drawable.play_cousre);

		bg = background.getBitmap();
		bg_out = background.getBitmap();
		ind = imageINbackground.getBitmap();

		radius = bg.getWidth();
		OX = radius / 2.0f;
		OY = radius / 2.0f;
		mCenterY = OY;
		mCenterX = OX;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		// 触摸线条效果

		bounds = new RectF(0, 0, radius, radius);

		dfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		// Degree starts at 90, so the first pointer is drawn at 270 degrees: cos 0 and sin -1 put
		// it straight above the centre.
		calculate(Degree + 180);

	}

	// 触摸画线效果跳动动画线程
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				postInvalidate();
				for (int i = 0; i < mArryPaintLine.size(); i++)
				{
					if (mArryPaintLine.get(i).index < 0)
					{
						mArryPaintLine.remove(i);
						i--;
					}
				}
			}

		};
	};
	// 触摸画线效果跳动动画线程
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

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// 设置画布
		canvas.setDrawFilter(dfd);
		// 构造背景
		canvas.drawBitmap(bg_out, 0.0F, 0.0F, mPaint);
		canvas.save();
		Paint firstPaint = new Paint();
		firstPaint.setColor(0xFF888888);
		firstPaint.setStrokeWidth(3.5f);
		firstPaint.setAntiAlias(true);
		if (mShowLine == 1)
		{
			canvas.drawLine(FirstStartX, FirstStartY, FirstEndX, FirstEndY, firstPaint);
			if (mArryPaintLine != null)
			{
				for (int i = mArryPaintLine.size() - 1; i >= 0; i--)
				{
					PaintLine _paintLine = mArryPaintLine.get(i);
					canvas.drawLine(_paintLine.StartX, _paintLine.StartY, _paintLine.EndX, _paintLine.EndY, _paintLine.paint);
				}
			}

		}
		else if (mShowLine == 0)
		{
			canvas.drawLine(FirstStartX, FirstStartY, FirstEndX, FirstEndY, firstPaint);
		}
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{

		// Both width and height are forced to exactly the bitmap width, whatever the parent asks
		// for.
		int spec = View.MeasureSpec.makeMeasureSpec(radius, View.MeasureSpec.EXACTLY);
		super.onMeasure(spec, spec);
	}

	/**
	 * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue)
	{
		// Adds 0.5 and truncates, so 10 dp at density 1.5 gives 15.5, then 15 px.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (ind == null)
			return super.onTouchEvent(event);

		float x = event.getX();
		float y = event.getY();
		switch (event.getAction())
		{
		case MotionEvent.ACTION_MOVE:

			// Only points inside the dial's square count; a move outside leaves moveX and moveY at
			// the last inside point.
			if (bounds.contains(x, y))
			{

				double thet1 = 0;
				double thet2 = 0;
				// atan of the slope gives each point's angle in -90..90 degrees around the centre;
				// a point with x equal to OX keeps angle 0.
				if (x - OX != 0)
				{
					thet1 = Math.atan((y - OY) / (x - OX));
				}
				if (moveX - OX != 0)
				{
					thet2 = Math.atan((moveY - OY) / (moveX - OX));
				}
				thet1 = Math.toDegrees(thet1);
				thet2 = Math.toDegrees(thet2);

				double delAngle;
				// Opposite signs take the sum, otherwise the difference: thet1 20 with thet2 10
				// gives 10, and thet1 20 with thet2 -10 also gives 10.
				if ((thet1 > 0) && (thet2 < 0) || ((thet2 > 0) && (thet1 < 0)))
				{
					delAngle = thet1 + thet2;
				}
				else
				{
					delAngle = thet1 - thet2;
				}

				postion += delAngle;

				if (postion > 0)
				{
					rotateDirect = true;
				}
				else if (postion < 0)
				{
					rotateDirect = false;
				}

				// Every 30 degrees of accumulated sweep sends a DN then UP pair, code 15 for
				// positive and 16 for negative, over Bluetooth or Wi-Fi per SetMsg.connectByWay,
				// then restarts the count.
				if (postion > 30)
				{

					postion = 0;
					if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH))
					{
						WifiBluetoothMagService.sermsg.conn.blueConnector.sendMsg("DN:15");
						WifiBluetoothMagService.sermsg.conn.blueConnector.sendMsg("UP:15");
					}
					else if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI))
					{
						WifiBluetoothMagService.sermsg.conn.wifiConnector.sendMsg("DN:15");
						WifiBluetoothMagService.sermsg.conn.wifiConnector.sendMsg("UP:15");
					}

				}
				else if (postion < -30)
				{

					postion = 0;
					if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYBLUETOOTH))
					{
						WifiBluetoothMagService.sermsg.conn.blueConnector.sendMsg("DN:16");
						WifiBluetoothMagService.sermsg.conn.blueConnector.sendMsg("UP:16");
					}
					else if (SetMsg.connectByWay.equals(SetMsg.CONNECT_BYWIFI))
					{
						WifiBluetoothMagService.sermsg.conn.wifiConnector.sendMsg("DN:16");
						WifiBluetoothMagService.sermsg.conn.wifiConnector.sendMsg("UP:16");
					}

				}
				rotateAngle += delAngle;
				rotateAngle %= 360;

				// atan2 of centre minus touch points from the finger to the centre; it is rounded
				// with a +2.5 bias to a multiple of 5 and turned by 180 to point from the centre
				// to the finger, e.g. -137.7 gives round(-27.04)*5 = -135, then 45.
				Degree = (float) Math.toDegrees(Math.atan2((mCenterY - y), (mCenterX - x)));

				Degree = Math.round((Degree + 2.5f) / 5) * 5;
				Degree = Degree + 180;

				// addCalcu reads mLastDegree, so it must run before mLastDegree is updated.
				addCalcu(Degree);

				mLastDegree = Degree;

				// 设定线条自动消跳动画
				for (int i = 0; i < mArryPaintLine.size(); i++)
				{
					// index 180 marks a tick that has never run, so each tick is started once.
					if (mArryPaintLine.get(i).isAlive() == false & mArryPaintLine.get(i).index == 180)
					{
						mArryPaintLine.get(i).start();
					}
					else if (mArryPaintLine.get(i).index == 0)
					{
						mArryPaintLine.get(i).interrupt();

						mArryPaintLine.remove(i);

					}
				}

				// Kept as the previous point for the next move's sweep.
				moveX = x;
				moveY = y;
				postInvalidate();
			}
			return super.onTouchEvent(event);
		case MotionEvent.ACTION_DOWN:
			// Enables tick drawing in onDraw; nothing here sets it back to 0, so ticks still show
			// while fading after a lift.
			mShowLine = 1;
			moveX = x;
			moveY = y;
			return true;
		case MotionEvent.ACTION_UP:
			// A new refresh thread is made only when ticks remain and the previous one has ended,
			// since a finished Thread cannot be restarted.
			if (mArryPaintLine.size() != 0 & MyInvalidateThread.isAlive() == false)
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
							if (mArryPaintLine.size() == 0)
								continue;
							mHandler.sendEmptyMessage(msg.what);
						}

					}
				};
				MyInvalidateThread.start();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:

			return true;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Two independent checks run on every call, one for positive and one for negative sweep; each
	 * fills a gap of 10 to 30 degrees with 5-degree ticks or adds one tick at pDegree. Positive
	 * example: last 90, new 110 gives count 4 and ticks at 90, 95, 100, 105, 110; across 0, last
	 * 355 and new 10 differ by -345, so count 3 and ticks at 355, 0, 5, 10.
	 */
	private void addCalcu(float pDegree)
	{
		if (this.rotateDirect & pDegree - mLastDegree >= 10 & (pDegree - mLastDegree <= 30))
		{
			int _lineCount = (int) ((pDegree - mLastDegree) / 5);
			for (int i = _lineCount; i >= 0; i--)
			{
				calculate(pDegree - 5 * i);
			}
		}
		else if (this.rotateDirect & (pDegree - mLastDegree <= -340) & (pDegree - mLastDegree >= -350))
		{
			int _lineCount = (int) ((pDegree - mLastDegree + 360) / 5);
			for (int i = _lineCount; i >= 0; i--)
			{
				calculate((pDegree + 360 - 5 * i) % 360);
			}
		}
		else
		{
			calculate(pDegree);
		}

		// Negative example: last 110, new 90 gives count 4 and ticks from 110 down to 90; from 10
		// to 355 the difference is 345, giving count 3 and ticks at 10, 5, 0, 355.
		if (!this.rotateDirect & (Math.abs(Degree - mLastDegree) >= 10 & (Math.abs(Degree - mLastDegree) <= 30)))
		{
			int _lineCount = (int) (Math.abs(pDegree - mLastDegree) / 5);
			for (int i = _lineCount; i >= 0; i--)
			{
				calculate(5 * i + pDegree);
			}
		}
		else if (!this.rotateDirect & (pDegree - mLastDegree >= 340) & (pDegree - mLastDegree <= 350))
		{
			int _lineCount = (int) ((360 - (pDegree - mLastDegree)) / 5);
			for (int i = _lineCount; i >= 0; i--)
			{
				calculate((pDegree + 360 + 5 * i) % 360);
			}
		}
		else
		{
			calculate(pDegree);
		}

	}

	public void calculate(float pCirclueAngle)
	{
		// Half the bitmap width, with integer division before conversion to float.
		float circlueradius = bg_out.getWidth() / 2;
		float LongLineRadius = circlueradius - dip2px(mContext, 10);// 长线外点半径
		float LongLineEndRaius = LongLineRadius - dip2px(mContext, 12);// 长线内点半径
		float LongLineStartRaius = LongLineRadius - dip2px(mContext, 40);// 长线点半径
		// On the flagged screen sizes the pointer runs from 25 dp to 55 dp inside the outer
		// radius, instead of from 40 dp to 12 dp.
		if (Is1024x600)
		{
			LongLineStartRaius = LongLineRadius - dip2px(mContext, 25);// 长线点半径
			LongLineEndRaius = LongLineRadius - dip2px(mContext, 55);// 长线内点半径
		}

		// Angles are in degrees in screen coordinates, so 0 points right and 90 points down from
		// the centre.
		FirstStartX = (float) (mCenterX + (LongLineStartRaius * Math.cos((pCirclueAngle * (Math.PI / 180)))));
		FirstStartY = (float) (mCenterY + (LongLineStartRaius * Math.sin((pCirclueAngle * (Math.PI / 180)))));
		FirstEndX = (float) (mCenterX + (LongLineEndRaius * Math.cos((pCirclueAngle * (Math.PI / 180)))));
		FirstEndY = (float) (mCenterY + (LongLineEndRaius * Math.sin((pCirclueAngle * (Math.PI / 180)))));
		// The tick spans from the rim to 12 dp inside it along the same angle.
		float StartY = (float) (mCenterY + circlueradius * Math.sin((pCirclueAngle * (Math.PI / 180))));
		float StartX = (float) (mCenterX + circlueradius * Math.cos((pCirclueAngle * (Math.PI / 180))));
		float circlueRadiusBiger = circlueradius - dip2px(mContext, 12);
		float EndY = (float) (mCenterY + circlueRadiusBiger * Math.sin((pCirclueAngle * (Math.PI / 180))));
		float EndX = (float) (mCenterX + circlueRadiusBiger * Math.cos((pCirclueAngle * (Math.PI / 180))));

		PaintLine mPaintLine = new PaintLine(StartX, StartY, EndX, EndY);

		mArryPaintLine.add(mPaintLine);
	}

	/**
	 * Blue tick that fades itself in run: alpha starts at 180 and falls by 8 every 18 ms until
	 * index reaches -4, about 0.4 s.
	 */
	class PaintLine extends Thread
	{
		// 线条起始坐标
		float StartX;
		float StartY;
		// 线条结束坐标
		float EndX;
		float EndY;
		int index = 180;
		Paint paint;
		boolean mIsRun = true;

		public PaintLine(float pStartX, float pStartY, float pEndX, float pEndY)
		{
			paint = new Paint();
			paint.setColor(0xFF00BFFF);
			// Integer arithmetic: density rounded to a whole number, times 25, divided by 10, so
			// density 2 gives 5 px and density 3 gives 7 px.
			paint.setStrokeWidth(((int) (getResources().getDisplayMetrics().density + 0.5f)) * 25 / 10);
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
