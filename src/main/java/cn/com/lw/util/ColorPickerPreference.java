/*
 * Edits an ARGB color with four 0–255 seek bars. The dialog starts from the persisted color, and
 * every bar change repaints the preview strip. store, called only when the gated OK path allows
 * it, persists the combined color.
 */
package cn.com.lw.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * 用透明度、红、绿、蓝四个拖动条选择文字颜色, 上方预览, 解锁后才保存。
 */
public class ColorPickerPreference extends GatedDialogPreference {

	int color = Color.WHITE;
	final SeekBar[] bars = new SeekBar[4];
	View preview;

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, Color.WHITE);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// Without a persisted value, the XML default, itself white when none is given, becomes the
		// color.
		color = restorePersistedValue ? getPersistedInt(color) : (Integer) defaultValue;
	}

	int barColor() {
		// Bars are ordered alpha, red, green, blue; all four at 255 give opaque white.
		return Color.argb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress(), bars[3].getProgress());
	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		preview = new View(getContext());
		layout.addView(preview, LinearLayout.LayoutParams.MATCH_PARENT, 60);
		// Reading the persisted color again means a value saved earlier shows when the dialog
		// reopens.
		int current = getPersistedInt(color);
		int[] parts = { Color.alpha(current), Color.red(current), Color.green(current), Color.blue(current) };
		for (int i = 0; i < 4; i++) {
			bars[i] = new SeekBar(getContext());
			bars[i].setMax(255);
			bars[i].setProgress(parts[i]);
			// The listener is attached only after setProgress, so the start values do not fire it;
			// the preview is colored by hand below.
			bars[i].setOnSeekBarChangeListener(this);
			layout.addView(bars[i]);
		}
		preview.setBackgroundColor(current);
		return layout;
	}

	@Override
	void store() {
		color = barColor();
		persistInt(color);
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		preview.setBackgroundColor(barColor());
	}
}
