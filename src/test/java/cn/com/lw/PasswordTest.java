/*
 * Drives the password flows end to end: unlocking with a digit password or a drawn pattern, the
 * lock-out after repeated pattern errors, and setting either type from the settings screen through
 * its dialogs and MazeActivity. Dots are numbered 0 to 8 in reading order and stored as maze plus
 * the digits, so a stroke through 0, 1, 2, 5 matches maze0125.
 */
package cn.com.lw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.preference.Preference;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import unnamed.LockTimerTask;
import unnamed.PatternView;

public class PasswordTest extends AppTestCase {

	/** Draws a stroke through the given dots; dy turns view coordinates into the activity's touch coordinates. */
	private static void stroke(Activity activity, PatternView view, float dy, int... dots) {
		for (int i = 0; i < dots.length; i++) {
			Rect r = view.hitRects.get(dots[i]);
			touch(activity, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, r.centerX(), r.centerY() + dy);
		}
		Rect last = view.hitRects.get(dots[dots.length - 1]);
		touch(activity, MotionEvent.ACTION_UP, last.centerX(), last.centerY() + dy);
		ShadowLooper.idleMainLooper();
	}

	private static void stroke(LockScreenActivity activity, int... dots) {
		// The lock screen's touch coordinates are offset by the status bar height.
		stroke(activity, activity.patternView, activity.statusBarHeight, dots);
	}

	private static void stroke(MazeActivity activity, int... dots) {
		int[] location = new int[2];
		// For MazeActivity the offset is the pattern view's top within its window.
		activity.patternView.getLocationInWindow(location);
		stroke(activity, activity.patternView, location[1], dots);
	}

	private static EditText field(AlertDialog dialog, int index) {
		// Inputs sit at odd child indices: 1 and 3 when no password is stored, and 1, 3 and 5 when
		// an old-password field comes first.
		return (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(index);
	}

	private static boolean open(AlertDialog dialog) {
		// A dismissed dialog's decor view is detached, so this shows whether the button closed it.
		return dialog.getWindow().getDecorView().isAttachedToWindow();
	}

	@Test
	public void digitPasswordUnlocksOrOpensTheShortcut() {
		prefs.edit().putString("passwordType", "1").putString("password", "1234").putBoolean("shortcut", true).commit();
		LockScreenActivity activity = lockScreen();
		// Dragging to the top at the centre line asks for the password; dragging onto cameraRect
		// asks for it and then opens the camera.
		drag(activity, activity.lockView.centerX, 40);
		activity.passwordInput.setText("9999");
		clickButton(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("密码错误", toast());
		// A wrong entry shows a toast and leaves the lock screen running.
		assertFalse(activity.isFinishing());
		drag(activity, activity.lockView.cameraRect.centerX(), activity.lockView.cameraRect.centerY());
		activity.passwordInput.setText("1234");
		clickButton(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(app).getNextStartedActivity().getAction());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void patternUnlocksAfterWrongAndShortStrokes() {
		prefs.edit().putString("passwordType", "2").putString("password", "maze0125").commit();
		LockScreenActivity activity = lockScreen();
		drag(activity, activity.lockView.centerX, 40);
		// The pattern view replaces the slider as the content.
		assertSame(activity.patternView.getParent(), activity.findViewById(android.R.id.content));
		// Two dots are too few, giving a toast without raising errorCount.
		stroke(activity, 0, 1);
		assertEquals("最少连接4个点", toast());
		assertEquals(0, activity.patternView.errorCount);
		// 0, 1, 2, 4 gives maze0124 and counts one error; 0, 1, 2, 5 then unlocks.
		stroke(activity, 0, 1, 2, 4);
		assertEquals("密码错误", toast());
		assertEquals(1, activity.patternView.errorCount);
		stroke(activity, 0, 1, 2, 5);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void threePatternErrorsLockInputUntilTheTimerAndBackReturnsToTheSlider() {
		prefs.edit().putString("passwordType", "2").putString("password", "maze0125").commit();
		LockScreenActivity activity = lockScreen();
		drag(activity, activity.lockView.centerX, 40);
		for (int i = 0; i < 3; i++) {
			stroke(activity, 3, 4, 5, 8);
		}
		assertEquals(3, activity.patternView.errorCount);
		// Three wrong strokes reach the lock-out, after which even the right pattern is ignored.
		stroke(activity, 0, 1, 2, 5);
		assertFalse("input is locked", activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertSame("back is refused while locked", activity.patternView.getParent(), activity.findViewById(android.R.id.content));
		// The timer task runs directly instead of waiting. It clears errorCount and showError,
		// after which back returns to the slider.
		new LockTimerTask(activity).run();
		assertEquals(0, activity.patternView.errorCount);
		assertFalse(activity.patternView.showError);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertSame(activity.lockView.getParent(), activity.findViewById(android.R.id.content));
	}

	@Test
	public void setDigitPasswordChecksOldAndConfirmation() {
		// With nothing stored, the first dialog has the new entry at index 1 and the confirmation
		// at 3.
		prefs.edit().putString("passwordType", "1").commit();
		LockScreenPreferenceActivity settings = settingsScreen();
		click(settings, "password");
		AlertDialog dialog = dialog();
		field(dialog, 1).setText("1234");
		field(dialog, 3).setText("1234");
		clickButton(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("1234", prefs.getString("password", ""));
		assertFalse(open(dialog));

		click(settings, "password");
		dialog = dialog();
		// With 1234 stored, an old-password field comes first. A wrong old entry keeps the dialog
		// open, and so does a differing confirmation.
		field(dialog, 1).setText("0000");
		field(dialog, 3).setText("5678");
		field(dialog, 5).setText("5678");
		clickButton(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("旧密码错误", toast());
		assertTrue(open(dialog));
		field(dialog, 1).setText("1234");
		field(dialog, 5).setText("5679");
		clickButton(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("输入的密码不一致", toast());
		assertTrue(open(dialog));
		assertEquals("1234", prefs.getString("password", ""));
		// Cancel closes the dialog even after earlier presses kept it open.
		clickButton(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(open(dialog));
	}

	@Test
	public void setPatternPassword() {
		prefs.edit().putString("passwordType", "2").commit();
		LockScreenPreferenceActivity settings = settingsScreen();
		// With pattern type and nothing stored, the settings screen starts MazeActivity.
		click(settings, "password");
		Intent started = shadowOf(settings).getNextStartedActivity();
		MazeActivity maze = Robolectric.buildActivity(MazeActivity.class, started).setup().get();
		// Three dots are rejected; 0, 3, 6, 7 is saved as maze0367 and the activity finishes.
		stroke(maze, 0, 3, 6);
		assertEquals("最少连接4个点", toast());
		stroke(maze, 0, 3, 6, 7);
		assertEquals("maze0367", prefs.getString("password", ""));
		assertTrue(maze.isFinishing());
		// a stored pattern must be drawn again before a new one is set
		maze = Robolectric.buildActivity(MazeActivity.class).setup().get();
		// A new MazeActivity first asks for the stored pattern. A wrong one is refused, the right
		// one is accepted, and the next stroke is saved.
		stroke(maze, 0, 1, 2, 5);
		assertEquals("原图案密码错误", toast());
		stroke(maze, 0, 3, 6, 7);
		stroke(maze, 2, 4, 6, 8);
		assertEquals("maze2468", prefs.getString("password", ""));
	}

	@Test
	public void patternTypeAsksForTheOldDigitPassword() {
		prefs.edit().putString("passwordType", "2").putString("password", "1234").commit();
		LockScreenPreferenceActivity settings = settingsScreen();
		click(settings, "password");
		// Pattern type with digits stored asks for the old digits first, and a wrong entry starts
		// nothing.
		settings.oldPasswordInput.setText("1111");
		clickButton(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("旧密码错误", toast());
		assertNull(shadowOf(settings).getNextStartedActivity());
		click(settings, "password");
		settings.oldPasswordInput.setText("1234");
		clickButton(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(MazeActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void digitTypeWithStoredPatternDrawsItFirst() {
		prefs.edit().putString("passwordType", "1").putString("password", "maze0367").commit();
		LockScreenPreferenceActivity settings = settingsScreen();
		click(settings, "password");
		// Digit type with a pattern stored starts MazeActivity for a result with request code 9.
		// The calling activity is set so the result can return.
		ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(9, request.requestCode);
		MazeActivity maze = Robolectric.buildActivity(MazeActivity.class, request.intent).setup().get();
		shadowOf(maze).setCallingActivity(new ComponentName(settings, LockScreenPreferenceActivity.class));
		stroke(maze, 0, 3, 6, 7);
		assertEquals(Activity.RESULT_OK, shadowOf(maze).getResultCode());
		assertTrue(maze.isFinishing());
		shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		// After RESULT_OK the digit dialog opens without an old-password field, with four children
		// and inputs at 1 and 3.
		assertEquals("no old password field", 4, ((ViewGroup) shadowOf(dialog()).getView()).getChildCount());
	}

	@Test
	public void passwordTypeChangeWarnsOfAMismatch() {
		prefs.edit().putString("password", "1234").commit();
		LockScreenPreferenceActivity settings = settingsScreen();
		Preference type = settings.findPreference("passwordType");
		// The type change is allowed, with a toast warning that the stored password is digits.
		assertTrue(settings.onPreferenceChange(type, "2"));
		assertEquals("提示：您当前已设置了数字密码，请改为迷宫密码此功能才能生效。", toast());
	}
}
