package com.zalvirex.function.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame in R.layout.main that FunWindowMag fills with one function window at a time.
 */
public class WindowContainer extends FrameLayout {

	/**
	 * The two-argument constructor is the one that layout inflation calls.
	 */
	public WindowContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
