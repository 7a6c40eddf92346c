/*
 * Covers the picture and appearance settings: picking an expression or background in
 * BitmapActivity, the background source buttons, shortcut slots, ring size, colour and font, and
 * their refusal once the trial has ended. pick plays the user in the gallery the settings screen
 * launched and feeds its result back, so each choice can be checked in the stored preferences.
 */
package cn.com.lw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.preference.DialogPreference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

public class PicturesTest extends AppTestCase {

	/** Opens the gallery that the settings screen asked for, taps (x, y) after swiping by dx, and hands the result back. */
	private void pick(LockScreenPreferenceActivity settings, float dx, float x, float y) throws Exception {
		// The gallery is built from the exact intent the settings screen started for a result.
		ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		BitmapActivity gallery = Robolectric.buildActivity(BitmapActivity.class, request.intent).setup().get();
		View view = ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
		// Sleeping then idling lets work the gallery posted in that half second run. Drawing once
		// into a bitmap gives the view a draw pass before it is touched.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		if (dx != 0) {
			touch(view, MotionEvent.ACTION_DOWN, 300, 2);
			touch(view, MotionEvent.ACTION_MOVE, 300 + dx, 2);
			touch(view, MotionEvent.ACTION_UP, 300 + dx, 2);
		}
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
		// A tap that selects must finish the gallery. Its result code and intent are then handed
		// back to the settings screen.
		assertTrue(gallery.isFinishing());
		shadowOf(settings).receiveResult(request.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	private static void touch(View view, int action, float x, float y) {
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static ViewGroup openDialog(LockScreenPreferenceActivity settings, String key) {
		click(settings, key);
		// Returns the content view of the preference's own dialog so its seek bars can be set.
		return (ViewGroup) shadowOf((AlertDialog) ((DialogPreference) settings.findPreference(key)).getDialog()).getView();
	}

	@Test
	public void chooseExpressionFromTheSecondSheet() throws Exception {
		LockScreenPreferenceActivity settings = settingsScreen();
		click(settings, "bitmapNum");
		// A tap at (200, 200) with no swipe stores 3. The lock screen's body bitmap then shows the
		// checked colour at its centre.
		pick(settings, 0, 200, 200);
		assertEquals(3, prefs.getInt("bitmapNum", 0));
		Bitmap body = lockScreen().lockView.currentBody;
		assertEquals(Color.rgb(255, 230, 120), body.getPixel(body.getWidth() / 2, body.getHeight() / 2));
	}

	@Test
	public void chooseBackgroundOnTheSecondPageDesktopOrLocalImage() throws Exception {
		LockScreenPreferenceActivity settings = settingsScreen();
		click(settings, "getImage");
		// The positive button opens the gallery, and swiping 250 pixels left then tapping (50, 50)
		// stores background 6 with backType 0.
		clickButton(dialog(), DialogInterface.BUTTON_POSITIVE);
		pick(settings, -250, 50, 50);
		assertEquals(6, prefs.getInt("backGroundNum", 0));
		assertEquals(0, prefs.getInt("backType", -1));

		click(settings, "getImage");
		// The neutral button sets backType 1 at once.
		clickButton(dialog(), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(1, prefs.getInt("backType", -1));

		click(settings, "getImage");
		// The negative button asks for content, and the returned uri is stored with backType 2.
		clickButton(dialog(), DialogInterface.BUTTON_NEGATIVE);
		ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		assertEquals("content://media/1", prefs.getString("imageUri", ""));
		assertEquals(2, prefs.getInt("backType", -1));
	}

	@Test
	public void shortcutSlotTakesAnAppOrTheDefault() {
		ShortcutListActivity list = Robolectric.buildActivity(ShortcutListActivity.class).setup().get();
		// Row 1, then option 1 in its dialog, stores this package and the settings activity for
		// slot 1 and relabels the row. Option 0 clears the slot back to the default label.
		shadowOf(list.getListView()).performItemClick(1);
		shadowOf(dialog()).clickOnItem(1);
		assertEquals(getClass().getPackage().getName(), prefs.getString("packageName1", ""));
		assertEquals(LockScreenPreferenceActivity.class.getName(), prefs.getString("className1", ""));
		assertEquals("浏览器：表情锁屏", list.getListAdapter().getItem(1));
		shadowOf(list.getListView()).performItemClick(1);
		shadowOf(dialog()).clickOnItem(0);
		assertEquals("", prefs.getString("packageName1", "x"));
		assertEquals("浏览器：默认", list.getListAdapter().getItem(1));
	}

	@Test
	public void ringSizeColourAndFont() {
		LockScreenPreferenceActivity settings = settingsScreen();
		((SeekBar) openDialog(settings, "maxNum").getChildAt(1)).setProgress(12);
		clickButton(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(12, prefs.getInt("maxNum", 9));
		((SeekBar) openDialog(settings, "paint_color").getChildAt(2)).setProgress(0);
		clickButton(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Color.CYAN, prefs.getInt("paint_color", 0));
		assertTrue(settings.onPreferenceChange(settings.findPreference("ttf"), "2"));
	}

	@Test
	public void pictureAndCustomSettingsAreGatedAfterTheTrial() throws Exception {
		prefs.edit().putLong("probation", 1).commit();
		LockScreenPreferenceActivity settings = settingsScreen();
		click(settings, "getImage");
		// The background entry shows the points shortfall instead of the source choice.
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("积分不足"));
		clickButton(dialog(), DialogInterface.BUTTON_NEGATIVE);
		click(settings, "bitmapNum");
		pick(settings, 0, 200, 200);
		// The gallery still returns, but bitmapNum is not stored.
		assertEquals(0, prefs.getInt("bitmapNum", 0));
		clickButton(dialog(), DialogInterface.BUTTON_NEGATIVE);
		((SeekBar) openDialog(settings, "maxNum").getChildAt(1)).setProgress(12);
		clickButton(dialog(), DialogInterface.BUTTON_POSITIVE);
		// The ring size stays at 9, the shortfall message appears, and the font change is refused.
		assertEquals(9, prefs.getInt("maxNum", 9));
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("积分不足"));
		assertFalse(settings.onPreferenceChange(settings.findPreference("ttf"), "2"));
	}
}
