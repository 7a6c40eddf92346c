/*
 * Draws a three-by-three grid of dots and the stroke joining the dots chosen so far, while the
 * hosting activity feeds touch points in. The activity calls select for each touch position and
 * keeps touchX, touchY and drawing current for the trailing line. It compares selectedPassword
 * with password, and sets showError and errorCount from outside to recolour the stroke and count
 * failures.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 图案(迷宫)密码: 按屏幕布置的3x3个点, 依次连接选中的点。本视图不处理触摸, 由所在Activity的onTouchEvent驱动。
 * offsetY为点阵整体的垂直偏移。
 */
public class PatternView extends View {

	public List<Rect> hitRects = new ArrayList<Rect>();
	public List<Integer> selectedIndices = new ArrayList<Integer>();
	public float touchX, touchY;
	public boolean drawing;
	public boolean showError;
	public int errorCount;
	// 图案正确后要打开的快捷方式, -1为解锁
	public int targetIndex = -1;
	// 已保存的密码, 图案密码为"maze"加各点序号
	public String password;
	final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final int radius;

	public PatternView(Context context, int offsetY) {
		super(context);
		AppSettings settings = new AppSettings(context);
		password = settings.preferences.getString(context.getString(settings.getResId("string", "password")), "");
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The grid spans the screen width. With 1080 by 1920 pixels, cell is 360, top is (1920 -
		// 1080) / 2 = 420 before offsetY, and radius is 72.
		int cell = metrics.widthPixels / 3;
		int top = offsetY + (metrics.heightPixels - cell * 3) / 2;
		radius = cell / 5;
		for (int i = 0; i < 9; i++) {
			int cx = cell * (i % 3) + cell / 2;
			int cy = top + cell * (i / 3) + cell / 2;
			// Each hit box is a square of side 3 * radius, here 216 around dot 0's centre (180,
			// top + 180). At 0.6 of a cell the boxes never overlap.
			hitRects.add(new Rect(cx - radius * 3 / 2, cy - radius * 3 / 2, cx + radius * 3 / 2, cy + radius * 3 / 2));
		}
		linePaint.setStrokeWidth(radius / 2f);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		setBackgroundColor(0xff202830);
	}

	// 选中(x, y)处的点, 每个点在一笔中只选一次
	public void select(float x, float y) {
		for (int i = 0; i < hitRects.size(); i++) {
			// Since the boxes are disjoint, one call adds at most one dot, and revisiting a dot in
			// the same stroke adds nothing.
			if (hitRects.get(i).contains((int) x, (int) y) && !selectedIndices.contains(i)) {
				selectedIndices.add(i);
			}
		}
	}

	public String selectedPassword() {
		String input = "maze";
		// Digits follow stroke order, so dots 0, 1, 2, 5 give maze0125.
		for (int i = 0; i < selectedIndices.size(); i++) {
			input = input + selectedIndices.get(i);
		}
		return input;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int color = showError ? 0xffff4040 : 0xff40c0ff;
		linePaint.setColor(color);
		for (int i = 0; i < selectedIndices.size(); i++) {
			Rect r = hitRects.get(selectedIndices.get(i));
			if (i > 0) {
				Rect previous = hitRects.get(selectedIndices.get(i - 1));
				canvas.drawLine(previous.exactCenterX(), previous.exactCenterY(), r.exactCenterX(), r.exactCenterY(), linePaint);
			}
			if (drawing && i == selectedIndices.size() - 1) {
				canvas.drawLine(r.exactCenterX(), r.exactCenterY(), touchX, touchY, linePaint);
			}
		}
		// Dots are drawn after the lines so each circle covers the line ends at its centre.
		for (int i = 0; i < hitRects.size(); i++) {
			dotPaint.setColor(selectedIndices.contains(i) ? color : Color.WHITE);
			canvas.drawCircle(hitRects.get(i).exactCenterX(), hitRects.get(i).exactCenterY(), radius, dotPaint);
		}
	}
}
