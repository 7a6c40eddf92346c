/*
 * Bound to the main looper, so any message, whatever its content or sending thread, applies the
 * activity's current summary to the points entry on the UI thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.com.lw.LockScreenPreferenceActivity;

/**
 * 积分刷新后在积分一项上显示summary。
 */
public class PreferenceHandler extends Handler {

	final LockScreenPreferenceActivity activity;

	public PreferenceHandler(LockScreenPreferenceActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.integralPreference.setSummary(activity.summary);
	}
}
