/*
 * Base for the Robolectric tests. Before each test it fetches the application, opens the settings
 * file the tests seed and inspect, and posts a sticky battery state; after each test it tears down
 * any lock screen left running. The helpers start screens and drive touches and dialog buttons
 * straight into activity and view methods. They idle the main looper after each step so posted
 * work runs before assertions.
 */
package cn.com.lw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Shared set-up: the app's settings file, a battery state, and the lock screen and settings screen as the app starts them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestCase {

	protected Application app;
	protected SharedPreferences prefs;
	protected ActivityController<LockScreenActivity> lockController;

	@Before
	public void setUpApp() {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("shared", 0);
		// Sticky, so a receiver registered for battery changes gets this level of 80 out of 100 at
		// once.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
	}

	@After
	public void stopLockScreen() {
		// Skipped when no lock screen was built or it was already destroyed.
		if (lockController != null && !lockController.get().isDestroyed()) {
			lockController.pause().stop().destroy();
		}
	}

	protected LockScreenActivity lockScreen() {
		lockController = Robolectric.buildActivity(LockScreenActivity.class).setup();
		// Runs messages the activity posted while starting.
		ShadowLooper.idleMainLooper();
		return lockController.get();
	}

	protected LockScreenPreferenceActivity settingsScreen() {
		LockScreenPreferenceActivity activity = Robolectric.buildActivity(LockScreenPreferenceActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	protected static void click(LockScreenPreferenceActivity activity, String key) {
		activity.findPreference(key).performClick(activity.getPreferenceScreen());
		ShadowLooper.idleMainLooper();
	}

	protected static void touch(Activity activity, int action, float x, float y) {
		// Calls onTouchEvent directly with zero times and meta state, bypassing view dispatch.
		activity.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Drags the lock screen's centre to (x, y) in view coordinates and lets go. */
	protected static void drag(LockScreenActivity activity, float x, float y) {
		// Activity touch coordinates sit statusBarHeight below view coordinates, so the shift is
		// added. The press lands 10 pixels past bodyX and bodyY.
		float shift = activity.statusBarHeight;
		touch(activity, MotionEvent.ACTION_DOWN, activity.lockView.bodyX + 10, activity.lockView.bodyY + 10 + shift);
		touch(activity, MotionEvent.ACTION_MOVE, x, y + shift);
		touch(activity, MotionEvent.ACTION_MOVE, x, y + shift);
		touch(activity, MotionEvent.ACTION_UP, x, y + shift);
		ShadowLooper.idleMainLooper();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static void clickButton(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms for up to five seconds and returns quietly on timeout, so callers must
		// assert the condition themselves.
		long deadline = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}
}
