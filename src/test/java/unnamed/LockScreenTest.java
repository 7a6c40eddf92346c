/*
 * Drives the lock screen service, activity and view in Robolectric through the members inherited
 * from AppTestCase: app, prefs, lockScreen, stopLockScreen, lockController, waitFor, drag, touch
 * and toast. Tests write their preferences before they call lockScreen, then check effects seen
 * from outside: started activities and services, foreground notifications, pixels of the drawn
 * view, its public fields, the vibration pattern, toasts, system settings and window flags.
 * GreenWallpaper replaces WallpaperManager.getDrawable only in the test that names it in @Config.
 * pixel renders the whole view into a new bitmap on every lookup.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import cn.com.lw.AppTestCase;
import cn.com.lw.LockScreenActivity;
import cn.com.lw.LockScreenService;

public class LockScreenTest extends AppTestCase {

	/** A green desktop wallpaper, which Robolectric's own WallpaperManager can't give on SDK 35. */
	@Implements(WallpaperManager.class)
	public static class GreenWallpaper {
		@Implementation
		protected Drawable getDrawable() {
			// A plain green bitmap, so any part of it the view draws, scaled or not, reads back as
			// Color.GREEN.
			Bitmap wallpaper = Bitmap.createBitmap(50, 80, Bitmap.Config.ARGB_8888);
			wallpaper.eraseColor(Color.GREEN);
			return new BitmapDrawable(wallpaper);
		}
	}

	private static int pixel(LockScreenView view, float x, float y) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Coordinates are cut to whole pixels; a point outside the view's size makes getPixel
		// throw.
		return bitmap.getPixel((int) x, (int) y);
	}

	@Test
	public void screenOffShowsLockScreenExceptDuringCall() {
		ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
		// A ringing phone state comes first, so the screen-off that follows must start nothing.
		// The idle state sent after it lets the next screen-off start LockScreenActivity.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(app).getNextStartedActivity());
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		assertEquals(LockScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// A second start command followed by destroy must leave no screen-off receiver registered,
		// so a later screen-off starts no activity.
		service.startCommand(0, 2).destroy();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		assertNull("a second start leaves no receiver behind", shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void serviceNotificationAndBootStart() {
		LockScreenService service = Robolectric.buildService(LockScreenService.class).create().get();
		// With no preferences set, creating the service posts a foreground notification. With
		// notification set to false, a newly created service posts none.
		assertNotNull(shadowOf(service).getLastForegroundNotification());
		prefs.edit().putBoolean("notification", false).putBoolean("start", true).commit();
		assertNull(shadowOf(Robolectric.buildService(LockScreenService.class).create().get()).getLastForegroundNotification());
		// Boot with start true but lockScreen unset must start no service; only once lockScreen is
		// true does boot start LockScreenService.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertNull("lock is off", shadowOf(app).getNextStartedService());
		prefs.edit().putBoolean("lockScreen", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void drawsBackgroundTextBatteryCarrierAndShortcuts() {
		// The view's carrierName must turn this SIM operator code into the name asserted below.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
		prefs.edit().putInt("backGroundNum", 3).putInt("paint_color", Color.YELLOW).putString("ttf", "2").putBoolean("shadow", false).putBoolean("shortcut", true).commit();
		LockScreenView view = lockScreen().lockView;
		// Level and charging status reach the view only after the looper has run the receiver,
		// hence the idle on the next line.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
		ShadowLooper.idleMainLooper();
		// The bottom-right pixel must be the exact colour expected for background number 3.
		assertEquals(Color.rgb(90, 60, 20), pixel(view, view.getWidth() - 1, view.getHeight() - 1));
		int camera = pixel(view, view.cameraRect.centerX(), view.cameraRect.centerY());
		// Checked loosely: red must exceed green by more than 80 at the camera shortcut's centre.
		assertTrue("red camera icon", Color.red(camera) - Color.green(camera) > 80);
		assertEquals("电量:50% 正在充电", view.batteryText);
		assertEquals("中国联通", view.carrierName);
		assertEquals(Color.YELLOW, view.textPaint.getColor());
		// ttf "2" must not give the serif face, and shadow false must leave a zero shadow radius.
		assertNotEquals(Typeface.SERIF, view.textPaint.getTypeface());
		assertEquals(0f, view.textPaint.getShadowLayerRadius(), 0f);
		assertEquals("HH:mm", view.timeFormat.toPattern());
	}

	@Test
	@Config(shadows = GreenWallpaper.class)
	public void pickedImageBackgroundAndTwelveHourClock() throws Exception {
		Bitmap picked = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		picked.eraseColor(Color.BLUE);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picked.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/picked/1");
		// The content resolver serves the blue PNG's bytes for this URI, so the view can load it
		// as the picked background.
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
		prefs.edit().putInt("backType", 2).putString("imageUri", uri.toString()).putString("datetimeFormat", "1").putString("ttf", "0").commit();
		LockScreenView view = lockScreen().lockView;
		assertEquals(Color.BLUE, pixel(view, view.getWidth() / 2, view.getHeight() - 1));
		assertEquals("hh:mm", view.timeFormat.toPattern());
		// datetimeFormat "1" gives a twelve-hour time and a date pattern ending in the AM/PM
		// marker; ttf "0" gives the serif face.
		assertTrue(view.dateFormat.toPattern().endsWith("a"));
		assertEquals(Typeface.SERIF, view.textPaint.getTypeface());
		// The activity is stopped so that the next lockScreen call reads the changed imageUri.
		stopLockScreen();

		// No stream is registered for this URI, so loading it fails and the view must fall back to
		// the wallpaper, which GreenWallpaper makes green.
		prefs.edit().putString("imageUri", "content://media/picked/deleted").commit();
		view = lockScreen().lockView;
		assertEquals("a deleted picture gives the wallpaper", Color.GREEN, pixel(view, view.getWidth() / 2, 10));
	}

	@Test
	public void shakeAnimatesAndPauseResumes() throws Exception {
		prefs.edit().putBoolean("sensor", true).commit();
		SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer has to be registered with the shadow SensorManager before the activity
		// starts, or the activity finds no sensor to listen to.
		shadowOf(manager).addSensor(sensor);
		LockScreenActivity activity = lockScreen();
		// A still reading of (0, 0, 9.8) must not start a round; the reading that follows, with
		// large x and y, must start one.
		shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] { 0, 0, 9.8f }).build());
		assertFalse("still is no shake", activity.animator.active);
		shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] { 15, 10, 9.8f }).build());
		// Waits until the animation has actually moved: past frame 1 and with a fade above 0.
		waitFor(() -> activity.lockView.fullFrameIndex > 1 && activity.lockView.fadeBase > 0);
		assertTrue(activity.animator.active);
		// Pausing the activity must stop the animator and resuming must restart it; the round then
		// runs to its end and finishes fully faded out.
		lockController.pause();
		assertFalse(activity.animator.active);
		lockController.resume();
		assertTrue(activity.animator.active);
		waitFor(() -> !activity.animator.active);
		assertEquals("round ends faded out", 0, activity.lockView.fadeBase);
	}

	@Test
	public void blowingVolumeAndHoldingStartARound() throws Exception {
		prefs.edit().putBoolean("wind", true).commit();
		// Every read from the recorder returns a full buffer of loud samples, which must start a
		// round while wind is on.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				java.util.Arrays.fill(buffer, offset, offset + size, (short) 20000);
				return size;
			}
		});
		LockScreenActivity activity = lockScreen();
		waitFor(() -> activity.animator.active);
		assertTrue("blowing", activity.animator.active);
		stopLockScreen();
		// Stopping the activity must release the microphone; the source is cleared before the next
		// part so that later recorders read nothing.
		assertEquals("microphone released", AudioRecord.STATE_UNINITIALIZED, activity.recorder.getState());
		ShadowAudioRecord.clearSource();

		prefs.edit().putBoolean("wind", false).commit();
		LockScreenActivity quiet = lockScreen();
		// With wind off, 300 ms pass without a round. A change to the ring volume alone must then
		// start one.
		Thread.sleep(300);
		assertFalse(quiet.animator.active);
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 3, 0);
		waitFor(() -> quiet.animator.active);
		assertTrue("volume change", quiet.animator.active);
		stopLockScreen();

		LockScreenActivity held = lockScreen();
		// Touches 10 pixels inside the body's corner, with statusBarHeight added to the body's y
		// position.
		touch(held, MotionEvent.ACTION_DOWN, held.lockView.bodyX + 10, held.lockView.bodyY + 10 + held.statusBarHeight);
		waitFor(() -> held.animator.active);
		assertTrue("holding the centre", held.animator.active);
	}

	@Test
	public void slideOutUnlocksOnceVibratingAndInsideSnapsBack() {
		LockScreenActivity activity = lockScreen();
		LockScreenView view = activity.lockView;
		float homeX = view.bodyX;
		// A drag that ends 20 pixels right of the centre stays inside the lock area: the activity
		// does not finish, and the body returns to within half a pixel of where it started.
		drag(activity, view.centerX + 20, view.centerY);
		assertFalse(activity.isFinishing());
		assertEquals(homeX, view.bodyX, 0.5f);
		// A drag up to y 40 must finish the activity and vibrate with the pattern {0, 40}.
		drag(activity, view.centerX, 40);
		assertTrue(activity.isFinishing());
		assertArrayEquals(new long[] { 0, 40 }, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
	}

	@Test
	public void shortcutsOpenDefaultOrChosenAppOrSayTheyFailed() {
		prefs.edit().putBoolean("shortcut", true).commit();
		LockScreenActivity activity = lockScreen();
		drag(activity, activity.lockView.cameraRect.centerX(), activity.lockView.cameraRect.centerY());
		// With no app chosen, the camera shortcut starts the still-image camera action and
		// finishes the lock screen.
		assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(app).getNextStartedActivity().getAction());
		assertTrue(activity.isFinishing());
		stopLockScreen();

		// packageName1 and className1 make the browser shortcut start that explicit component
		// instead of a default.
		prefs.edit().putString("packageName1", "org.example.browser").putString("className1", "org.example.browser.Main").commit();
		activity = lockScreen();
		drag(activity, activity.lockView.browserRect.centerX(), activity.lockView.browserRect.centerY());
		assertEquals("org.example.browser.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		stopLockScreen();

		// With activity checking on, Robolectric throws for an intent that no activity resolves,
		// so the contacts shortcut must show the failure toast and still finish.
		shadowOf(app).checkActivities(true);
		activity = lockScreen();
		drag(activity, activity.lockView.contactsRect.centerX(), activity.lockView.contactsRect.centerY());
		assertEquals("打开失败,没有找到相关应用。", toast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void guardsKeysTimeoutAndKeyguard() throws Exception {
		prefs.edit().putString("timeOut", "15000").putBoolean("doubleKeyguard", true).commit();
		LockScreenActivity activity = lockScreen();
		// Back and Home must both be consumed while the lock screen is shown.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
		// The timeOut preference, stored as a string, must be written to the system screen-off
		// timeout as the number 15000.
		assertEquals(15000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
		// doubleKeyguard must set FLAG_DISMISS_KEYGUARD on the activity's window.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD) != 0);
	}
}
