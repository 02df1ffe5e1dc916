/*
 * Abstract FrameLayout base for control panels. Its visibility and focus hooks are empty, so a
 * subclass overrides only the ones it needs.
 */
package com.zalvirex.function.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class WindowBase extends FrameLayout {
	
	private LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	
	protected TextView title;
	
	
	
	public WindowBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This private getViews is separate from any subclass method of the same name and does
		// nothing.
		getViews();
	}

	public WindowBase(Context context) {
		super(context);
		getViews();
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		
	}
	
	private void getViews() {
	}
	
	
	
	public void ChangeVisible(boolean visible){
		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		
		
	}
	

}
