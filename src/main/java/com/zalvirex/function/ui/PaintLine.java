/*
 * A thread that fades a line's paint: the constructor stores the endpoints and sets the colour and
 * a 3 dp stroke, and run lowers alpha by 9 every 20 ms.
 */
package com.zalvirex.function.ui;

import android.graphics.Paint;

class PaintLine extends Thread {
    float StartX;
    float StartY;
    float EndX;
    float EndY;
    /**
     * Alpha steps 180, 171, ..., 0: 21 steps, about 420 ms. An interrupt skips that decrement and
     * the step repeats.
     */
    int index = 180;
    boolean mIsRun = false;
    Paint paint = new Paint();
    float paintStrokeWidth;

    public PaintLine(float pStartX, float pStartY, float pEndX, float pEndY) {
        paint.setColor(31487);
        paintStrokeWidth=RotateView.dip2px(RotateView.mContext, 3);
        paint.setStrokeWidth(paintStrokeWidth);
        StartX = pStartX;
        StartY = pStartY;
        EndX = pEndX;
        EndY = pEndY;
    }

    @Override
    public void run() {
        mIsRun = true;
        while (index >= 0) {
            paint.setAlpha(index);
            try {
                Thread.sleep(20);
                index -= 9;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
