/*
 * Base for seek-bar dialog preferences whose OK button only saves while the features are usable.
 * On a positive close, it asks the preference activity; if allowed, it calls the subclass's store,
 * else the activity's unlock flow. Cancel saves nothing.
 */
package cn.com.lw.util;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.widget.SeekBar;

import cn.com.lw.LockScreenPreferenceActivity;

/**
 * 用拖动条选值的对话框设置项: 确定后, 功能可用(试用期内或已激活)时才保存, 否则转到解锁。
 */
public abstract class GatedDialogPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

	/**
	 * Must be set with setActivity before the dialog can close with OK, since onDialogClosed uses
	 * it.
	 */
	LockScreenPreferenceActivity activity;

	GatedDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setActivity(LockScreenPreferenceActivity activity) {
		this.activity = activity;
	}

	// 保存对话框中选定的值
	abstract void store();

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (!positiveResult) {
			return;
		}
		if (activity.canUseFeatures()) {
			store();
		} else {
			activity.ensureUnlocked();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
	}
}
