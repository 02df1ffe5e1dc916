/*
 * Full-screen overlay menu of six function buttons that fade in when shown and out when dismissed.
 * A tapped button shows its cursor image, sets that function's FunWindowMag code as the activity
 * result, and finishes shortly after. The home button fades everything out, returns RESULT_OK and
 * finishes. A release below the top third, or a rotation, also closes the menu. alphaAnimation
 * builds each fade with a per-button start offset so the buttons appear one after another.
 */
package com.zalvirex.welcome.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zalvirex.function.ui.FunWindowMag;
import com.zalvirex.remote.control.R;

/**
 * menu activity return which state is be choiced.
 */
public class MenuActivity extends Activity implements View.OnClickListener {

	/**
	 * Holds only the most recently built animation, because each alphaAnimation call replaces it.
	 */
	private Animation alphaAnimation;

	/**
	 * HEIGH is the display height, read in onCreate; onTouchEvent closes the menu on a release
	 * below its top third. WIDTH is not used.
	 */
	private int WIDTH, HEIGH;

	/**
	 * Both flags end false after onResume and after every click handler, so each onResume takes
	 * the fade-in branch.
	 */
	private Boolean isClick = false;

	private ImageButton button_Play, button_Key, button_Mouse, button_Window,
			button_PPT, button_Pen;
    public static final String CLOSE_MENU = "com.zalvirex.remote.control.finishMenu";

	private ImageView cursor_play, cursor_key, cursor_mouse, cursor_win8,
			cursor_ppt, cursor_laser;

	private Boolean onFling = false;

	private ImageView menu_button_home;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must come before setContentView, which fails otherwise.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menuview);
		// Height in pixels at creation. A rotation finishes the activity, so the value is not read
		// again.
		HEIGH = getWindowManager().getDefaultDisplay().getHeight();
		menu_button_home = (ImageView) findViewById(R.id.menu_button_home);
		button_Play = (ImageButton) findViewById(R.id.button_play);
		button_Key = (ImageButton) findViewById(R.id.button_key);
		button_Mouse = (ImageButton) findViewById(R.id.button_mouse);
		button_Window = (ImageButton) findViewById(R.id.button_window);
		button_PPT = (ImageButton) findViewById(R.id.button_ppt);
		button_Pen = (ImageButton) findViewById(R.id.button_pen);
		cursor_play = (ImageView) findViewById(R.id.cursor_play);
		cursor_key = (ImageView) findViewById(R.id.cursor_key);
		cursor_mouse = (ImageView) findViewById(R.id.cursor_mouse);
		cursor_win8 = (ImageView) findViewById(R.id.cursor_win8);
		cursor_ppt = (ImageView) findViewById(R.id.cursor_ppt);
		cursor_laser = (ImageView) findViewById(R.id.cursor_laser);
		// finish runs right after goBack starts the fades, not after they end.
		menu_button_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
				isClick = false;
				onFling = false;
				setResult(RESULT_OK);
				 finish();
			}
		});
		button_Play.setOnClickListener(this);
		button_Key.setOnClickListener(this);
		button_Mouse.setOnClickListener(this);
		button_PPT.setOnClickListener(this);
		button_Window.setOnClickListener(this);
		button_Pen.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		if (!isClick) {
			isClick = true;
			goOut();
			onFling = true;
		} else {
			goBack();
			isClick = false;
			onFling = false;
		}
		isClick = false;
		onFling = false;
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
       // Both orientations finish the menu, so a rotation closes it instead of laying it out
       // again. This method is called only for changes the manifest declares as handled.
       if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){ 
        	finish();
		 }
		else if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT){
			finish();
		 }
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	// the result code tells the caller which function was chosen
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_window:
			// invisible hides every button first, so the chosen cursor shows alone before finish.
			invisible();
			isClick = false;
			onFling = false;
			cursor_win8.setVisibility(View.VISIBLE);
			backFunction(FunWindowMag.WIM8VIEW);
			break;

		case R.id.button_mouse:
			invisible();
			isClick = false;
			onFling = false;
			cursor_mouse.setVisibility(View.VISIBLE);
			backFunction(FunWindowMag.MOUSEVIEW);
			break;

		case R.id.button_ppt:
			invisible();
			isClick = false;
			onFling = false;
			cursor_ppt.setVisibility(View.VISIBLE);
			backFunction(FunWindowMag.PPTVIEW);
			break;

		case R.id.button_key:
			invisible();
			isClick = false;
			onFling = false;
			cursor_key.setVisibility(View.VISIBLE);
			backFunction(FunWindowMag.KEYBROADVIEW);
			break;

		case R.id.button_pen:
			invisible();
			isClick = false;
			onFling = false;
			cursor_laser.setVisibility(View.VISIBLE);
			backFunction(FunWindowMag.LASERPOINTVIEW);
			break;

		case R.id.button_play:
			invisible();
			isClick = false;
			cursor_play.setVisibility(View.VISIBLE);
			onFling = false;
			backFunction(FunWindowMag.MEDIAPLAYERVIEW);
			break;
		}
	}

	void backFunction(int resultCode) {
		setResult(resultCode);
		// finish comes 100 ms later, so the cursor change made just before it is drawn first.
		getWindow().getDecorView().postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, 100);

	}

	private void goOut() {

		// Each button fades from clear to 0.8 alpha over 100 ms, with offsets of 50, 100, 110,
		// 120, 130 and 140 ms. The home button starts at 1 ms with a 50 ms fade.
		button_Play.startAnimation(alphaAnimation(0.0f, 0.8F, button_Play, 100,
				50));
		button_Key.startAnimation(alphaAnimation(0.0F, 0.8F, button_Key, 100,
				100));
		button_Mouse.startAnimation(alphaAnimation(0.0F, 0.8F, button_Mouse,
				100, 110));
		button_Window.startAnimation(alphaAnimation(0.0F, 0.8F, button_Window,
				100, 120));
		button_PPT.startAnimation(alphaAnimation(0.0F, 0.8F, button_PPT, 100,
				130));
		button_Pen.startAnimation(alphaAnimation(0.0F, 0.8F, button_Pen, 100,
				140));
		menu_button_home.startAnimation(alphaAnimation(0.0F, 0.8F,menu_button_home,50,1));
		// Visibility switches at once; the fades only change how the views are drawn.
		visible();

	}

	private void goBack() {
		// Runs in the reverse order of goOut: Pen starts at 50 ms and Play at 140 ms, each fading
		// from 1.0 to 0.1, and the home button starts at 0 ms.
		button_Pen.startAnimation(alphaAnimation(1.0F, 0.1F, button_Pen, 100,
				50));
		button_PPT.startAnimation(alphaAnimation(1.0F, 0.1F, button_PPT, 100,
				100));
		button_Window.startAnimation(alphaAnimation(1.0F, 0.1F, button_Window,
				100, 110));
		button_Mouse.startAnimation(alphaAnimation(1.0F, 0.1F, button_Mouse,
				100, 120));
		button_Key.startAnimation(alphaAnimation(1.0F, 0.1F,button_Key,100,130));
		button_Play.startAnimation(alphaAnimation(1.0F, 0.1F,
				button_Play,100,140));
		menu_button_home.startAnimation(alphaAnimation(1.0F, 0.1F,menu_button_home,100,0));
		invisible();
	}

	private void visible() {
		menu_button_home.setVisibility(View.VISIBLE);
		button_Pen.setVisibility(View.VISIBLE);
		button_PPT.setVisibility(View.VISIBLE);
		button_Window.setVisibility(View.VISIBLE);
		button_Mouse.setVisibility(View.VISIBLE);
		button_Key.setVisibility(View.VISIBLE);
		button_Play.setVisibility(View.VISIBLE);
	}

	private void invisible() {
		menu_button_home.setVisibility(View.INVISIBLE);
		button_Pen.setVisibility(View.INVISIBLE);
		button_PPT.setVisibility(View.INVISIBLE);
		button_Window.setVisibility(View.INVISIBLE);
		button_Mouse.setVisibility(View.INVISIBLE);
		button_Key.setVisibility(View.INVISIBLE);
		button_Play.setVisibility(View.INVISIBLE);
	}

	protected Animation alphaAnimation(float fromAlpha, float toAlpha,
			final Object button, long durationMillis, long setStartOffset) {
		// A new AlphaAnimation is built per call, so each view gets its own instance with its own
		// offset.
		alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);

		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				((View) button).clearAnimation();
			}
		});
		alphaAnimation.setDuration(durationMillis);
		alphaAnimation.setStartOffset(setStartOffset);
		return alphaAnimation;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// Integer division: a release below the top third of the display closes the menu.
			if (y > HEIGH / 3)
				finish();
		}
		// The super result is returned in every case; finish does not consume the event.
		return super.onTouchEvent(event);
	}

}
