/*
 * Saves false under the given key in the settings file when clicked.
 */
package unnamed;

import android.content.DialogInterface;

import cn.com.lw.LockScreenPreferenceActivity;

/**
 * "以后不再显示": 保存key为false。
 */
public class NoticeHideListener implements DialogInterface.OnClickListener {

	final LockScreenPreferenceActivity activity;
	final String key;

	public NoticeHideListener(LockScreenPreferenceActivity activity, String key) {
		this.activity = activity;
		this.key = key;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.helper.preferences.edit().putBoolean(key, false).commit();
	}
}
