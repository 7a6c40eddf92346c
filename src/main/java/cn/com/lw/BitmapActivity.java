/*
 * Shows BitmapGalleryView in a window that blurs whatever lies behind it. The int "type" from the
 * launching intent and a new AppSettings are stored before the view is built. scaleWidth and
 * scaleRatio turn reference values into screen-relative ones, using the size stored through the
 * setters.
 */
package cn.com.lw;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import com.mobclick.android.MobclickAgent;

import unnamed.BitmapGalleryView;
import unnamed.AppSettings;

public class BitmapActivity extends Activity {
	
	private int screenWidth;
	private int screenHeight;
	private Display display;
	public int type;
	public AppSettings settings;
	
	public float scaleWidth(float src_width)
	{
		// Scales from a 480-pixel-wide reference: screenWidth 720 and src_width 100 give 150. The
		// result is 0 until setScreenWidth has stored a width.
		return (float) (screenWidth * src_width / 480.0);
	}
	
	public float scaleRatio(float src_ratio, float max)
	{
		// Maps a value on a 0–1024 scale onto 0..max: src_ratio 512 with max 255 gives 127.5.
		return (float) (src_ratio * max / 1024.0);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		// A missing extra gives type 0. type and settings are assigned before the gallery view
		// receives this activity.
		type = getIntent().getIntExtra("type", 0);
		settings = new AppSettings(this);
		setContentView(new BitmapGalleryView(this, this));
	}
	
	@Override
    public void onPause()
    {
		super.onPause();
		// Reports the pause to MobclickAgent after the framework call, and onResume mirrors this.
		MobclickAgent.onPause(this);
    }
	
	@Override
    public void onResume()
    {
		super.onResume();
		MobclickAgent.onResume(this);
    }
	
	/**
	 * Accessors let other classes read and write the private screen fields; each setter
	 * returns the value it stored.
	 */
	public int getScreenWidth() {
		return screenWidth;
	}

	public int setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public int setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
		return screenHeight;
	}

	public static Display getDisplay(BitmapActivity activity) {
		return activity.display;
	}

	public Display setDisplay(Display display) {
		this.display = display;
		return display;
	}
}
