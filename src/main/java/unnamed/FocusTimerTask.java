/*
 * Runs once on a Timer thread, posts the soft-keyboard request for the password field to the UI
 * thread, then stops its timer.
 */
package unnamed;

import android.view.inputmethod.InputMethodManager;

import java.util.Timer;
import java.util.TimerTask;

import cn.com.lw.LockScreenActivity;

/**
 * 密码对话框出现后弹出软键盘。
 */
public class FocusTimerTask extends TimerTask {

	final LockScreenActivity activity;
	final Timer timer;

	public FocusTimerTask(LockScreenActivity activity, Timer timer) {
		this.activity = activity;
		this.timer = timer;
	}

	@Override
	public void run() {
		// Views may only be touched on the UI thread, so the request is posted there.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.inputMethodManager.showSoftInput(activity.passwordInput, InputMethodManager.SHOW_IMPLICIT);
			}
		});
		// Cancels the timer after this single run so its thread ends.
		timer.cancel();
	}
}
