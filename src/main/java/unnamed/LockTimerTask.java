/*
 * Resets the pattern error count and error look, then posts a redraw from the timer thread.
 */
package unnamed;

import java.util.TimerTask;

import cn.com.lw.LockScreenActivity;

/**
 * 图案连续错误3次后的20秒锁定结束: 错误次数清零, 图案颜色还原。
 */
public class LockTimerTask extends TimerTask {

	final LockScreenActivity activity;

	public LockTimerTask(LockScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		PatternView view = activity.patternView;
		// Nothing to reset when the lock screen has no pattern view.
		if (view != null) {
			view.errorCount = 0;
			view.showError = false;
			view.postInvalidate();
		}
	}
}
