/*
 * Drives the pattern view from the activity's touch events and checks the finished pattern. Until
 * the old pattern is confirmed, a release compares it with the stored password; afterwards, a
 * release saves it as the new pattern. The checked field decides which branch runs.
 */
package cn.com.lw;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import unnamed.AppSettings;
import unnamed.PatternView;

/**
 * 设置图案(迷宫)密码。已保存图案密码时须先画出原图案; 以请求码9启动时原图案正确即返回RESULT_OK。
 * 新图案至少连接4个点, 以"maze"加各点序号保存。
 */
public class MazeActivity extends Activity {

	PatternView patternView;
	AppSettings settings;
	// 是否已通过原图案的核对
	boolean checked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = new AppSettings(this);
		patternView = new PatternView(this, 0);
		// A stored password without the maze prefix (for example a numeric one, or none) means
		// there is no old pattern, so the check is skipped.
		checked = !patternView.password.startsWith("maze");
		setTitle(checked ? "请绘制新的图案密码" : "请绘制原图案密码");
		setContentView(patternView);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Turns the activity touch point into view coordinates by subtracting the view's position
		// in the window.
		int[] location = new int[2];
		patternView.getLocationInWindow(location);
		patternView.touchX = event.getX() - location[0];
		patternView.touchY = event.getY() - location[1];
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Each new stroke starts from an empty selection with the error look cleared.
				patternView.selectedIndices.clear();
				patternView.drawing = true;
				patternView.showError = false;
				patternView.select(patternView.touchX, patternView.touchY);
				break;
			case MotionEvent.ACTION_MOVE:
				patternView.select(patternView.touchX, patternView.touchY);
				break;
			case MotionEvent.ACTION_UP:
				patternView.drawing = false;
				// A tap that hit no dot is not checked at all, so it raises no error.
				if (patternView.selectedIndices.size() > 0) {
					checkPattern(patternView.selectedPassword());
				}
				break;
		}
		patternView.invalidate();
		return super.onTouchEvent(event);
	}

	private void checkPattern(String input) {
		if (!checked) {
			if (!input.equals(patternView.password)) {
				patternView.showError = true;
				settings.makeToast("原图案密码错误").show();
			} else if (getCallingActivity() != null) {
				setResult(RESULT_OK);
				finish();
			} else {
				checked = true;
				patternView.selectedIndices.clear();
				setTitle("请绘制新的图案密码");
			}
		} else if (patternView.selectedIndices.size() < 4) {
			patternView.showError = true;
			settings.makeToast("最少连接4个点").show();
		} else {
			// commit writes to disk before returning, so the new pattern is in place when the
			// activity closes.
			settings.preferences.edit().putString(getString(settings.getResId("string", "password")), input).commit();
			settings.makeToast("设置图案密码成功").show();
			finish();
		}
	}
}
