/*
 * Shows a mousepad image while no finger is down, and otherwise draws a pointer bitmap under each
 * of the first two touch points. onTouchEvent stores the pointer count and coordinates in public
 * fields and requests a redraw; onDraw then reads those fields to choose what to paint.
 */
package com.zalvirex.function.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.zalvirex.remote.control.R;

public class TouchView extends View {
	public float first_x_down = 0;
	public float first_y_down = 0;
	public int mPointerCount = 0;
	public float second_X_down = 0;
	public float second_Y_down = 0;
	
	/**
	 * Only ever reset to NONE here, when a secondary pointer lifts.
	 */
	public int mode = NONE;
	
	public static final int NONE = 0;
	public static final int DRAG = 1;
	public static final int ZOOM = 2;
	
	/**
	 * Field initializers run after the View constructor, so getResources() already works here.
	 */
	public Bitmap firsttouchpicture = BitmapFactory.decodeResource(
			getResources(), R.drawable.mouse_point);
	
	public Bitmap secondtouchpicture = BitmapFactory.decodeResource(
			getResources(), R.drawable.mouse_point);

	public TouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		try{
			canvas.save();
			// The count is zero before any touch and after ACTION_UP, so the stretched pad image
			// shows whenever no finger is down.
			if(mPointerCount == 0){
				Drawable d = getResources().getDrawable(R.drawable.mousepad);
				d.setBounds(0,0,getWidth(),getHeight());
				d.draw(canvas);
				canvas.restore();
			}
			else if(mPointerCount == 1){
				// With a 40 px wide bitmap and a touch at (100, 200), the image's top-left lands
				// at (95, 175).
				canvas.drawBitmap(secondtouchpicture, first_x_down
						- firsttouchpicture.getWidth()+35, first_y_down
						- firsttouchpicture.getWidth()+15, null);
			}else if (mPointerCount==2) {
				canvas.drawBitmap(secondtouchpicture, first_x_down
						- firsttouchpicture.getWidth()+35, first_y_down
						- firsttouchpicture.getWidth()+15, null);
				canvas.drawBitmap(firsttouchpicture, second_X_down
						- firsttouchpicture.getWidth()+35, second_Y_down
						- firsttouchpicture.getWidth()+15, null);
			}
			
		}catch (Exception e) {
			Log.e("touchViewError", e.getMessage());
		}
		
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// getX(1)/getY(1) throw when only one pointer is down
		try {
			// The count and first pointer are read before getX(1), so they are still updated when
			// that call throws for a single pointer.
			mPointerCount = event.getPointerCount();
			first_x_down = event.getX();
			first_y_down = event.getY();
			second_X_down = event.getX(1);
			second_Y_down = event.getY(1);
		} catch (IllegalArgumentException e) {

			Log.e("animmsg", e.getMessage());
		}

		// Masking drops the pointer-index bits, so ACTION_POINTER_UP matches whichever pointer
		// lifted.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_UP: {
			mode = NONE;
			postInvalidate();
			break;

		}
		case MotionEvent.ACTION_MOVE: {
			postInvalidate();
			break;
		}
		case MotionEvent.ACTION_UP: {
			// Zeroing the count makes the next onDraw show the pad again.
			mPointerCount = 0;
			postInvalidate();
		}
		}
		// Later events of the gesture reach this view only if the base View returns true, which
		// depends on the view being clickable.
		return super.onTouchEvent(event);

	}

}
