/*
 * Picks a whole number from 0 to MAX with one seek bar and a label showing the current value. The
 * dialog opens at the persisted value, and store saves the bar's position when the gated OK allows
 * it.
 */
package cn.com.lw.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * 用拖动条设置一个整数(外圈表情数量), 解锁后才保存。
 */
public class SeekBarPreference extends GatedDialogPreference {

	static final int MAX = 18;
	int value = 9;
	SeekBar seekBar;
	TextView valueText;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 9);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// Falls back to the XML default, or 9 when the XML gives none.
		value = restorePersistedValue ? getPersistedInt(value) : (Integer) defaultValue;
	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		// The label is created before the bar because the bar's change callback writes into it.
		valueText = new TextView(getContext());
		seekBar = new SeekBar(getContext());
		seekBar.setMax(MAX);
		seekBar.setOnSeekBarChangeListener(this);
		// A persisted value above MAX is clamped by the bar, so 25 would show as 18.
		seekBar.setProgress(getPersistedInt(value));
		// setProgress does not call back when the value equals the bar's current one (for example
		// 0), so the label is filled directly.
		onProgressChanged(seekBar, seekBar.getProgress(), false);
		layout.addView(valueText);
		layout.addView(seekBar);
		return layout;
	}

	@Override
	void store() {
		value = seekBar.getProgress();
		persistInt(value);
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		valueText.setText(String.valueOf(progress));
	}
}
