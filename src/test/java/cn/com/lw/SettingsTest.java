/*
 * Checks the settings screen's entries, how the lock and notification switches start and stop
 * LockScreenService, and the trial clock kept in probation and what ends with it. It also covers
 * points activation, the notice after the trial and the about dialog. probation holds the trial
 * start as a yyMMddHHmm number, and 1 once the trial is over; expired uses that marker.
 */
package cn.com.lw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.preference.CheckBoxPreference;

import com.nd.dianjin.PointsService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingsTest extends AppTestCase {

	/**
	 * Every key the screen must show during the trial; the points entries are checked separately.
	 */
	private static final String[] ENTRIES = { "lockScreen", "start", "notification", "passwordType", "password", "bitmapNum", "getImage", "maxNum", "paint_color", "ttf", "shadow",
			"datetimeFormat", "shortcut", "selectShortcut", "website", "sensor", "wind", "vibratorFlag", "innerSpeed", "outerSpeed", "timeOut", "state", "doubleKeyguard", "feedBack" };

	private LockScreenPreferenceActivity expired() {
		prefs.edit().putLong("probation", 1).commit();
		return settingsScreen();
	}

	private String service(Intent intent) {
		// Class name of a started or stopped service intent, or null when there was none.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void firstLaunchShowsEveryEntryStoresTheTrialStartAndStartsTheLock() {
		prefs.edit().putBoolean("lockScreen", true).commit();
		LockScreenPreferenceActivity settings = settingsScreen();
		for (String key : ENTRIES) {
			assertNotNull(key, settings.findPreference(key));
		}
		assertNull("points entries are hidden during the trial", settings.findPreference("ad"));
		// The trial start is stored in yyMMddHHmm form, ten digits long.
		assertEquals(10, String.valueOf(prefs.getLong("probation", 0)).length());
		assertEquals(LockScreenService.class.getName(), service(shadowOf(app).getNextStartedService()));
	}

	@Test
	public void lockAndNotificationStartAndStopTheService() {
		LockScreenPreferenceActivity settings = settingsScreen();
		// Turning the lock on starts the service, and no notice appears during the trial.
		click(settings, "lockScreen");
		assertTrue(prefs.getBoolean("lockScreen", false));
		assertEquals(LockScreenService.class.getName(), service(shadowOf(app).getNextStartedService()));
		assertNull("no notice during the trial", dialog());
		// Toggling the notification restarts the service, stopping it and then starting it.
		click(settings, "notification");
		assertEquals(LockScreenService.class.getName(), service(shadowOf(app).getNextStoppedService()));
		assertEquals(LockScreenService.class.getName(), service(shadowOf(app).getNextStartedService()));
		// Turning the lock off stops the service without a restart.
		click(settings, "lockScreen");
		assertEquals(LockScreenService.class.getName(), service(shadowOf(app).getNextStoppedService()));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void notificationIsDisabledWhileTheLockIsOff() {
		LockScreenPreferenceActivity settings = settingsScreen();
		// With the lock off the notification entry ends up disabled and no service starts.
		click(settings, "notification");
		assertFalse(settings.findPreference("notification").isEnabled());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void trialRunsUntilItsMinutesPassThenResetsThePaidSettings() {
		String now = new SimpleDateFormat("yyMMddHHmm").format(new Date());
		prefs.edit().putLong("probation", Long.parseLong(now)).putBoolean("lockScreen", true).putInt("paint_color", Color.RED).putInt("bitmapNum", 2).putString("ttf", "2").commit();
		// A trial that started now is still running and its start is left unchanged.
		assertTrue(settingsScreen().canUseFeatures());
		assertEquals(Long.parseLong(now), prefs.getLong("probation", 0));

		// A start long past the 3 * 24 * 60 = 4320-minute trial ends it. probation becomes 1, the
		// colour turns white, bitmapNum and ttf fall to 0, the lock is switched off and its
		// service stopped, and the points entries appear.
		prefs.edit().putLong("probation", 2001010000L).commit();
		LockScreenPreferenceActivity settings = settingsScreen();
		assertFalse(settings.canUseFeatures());
		assertEquals(1, prefs.getLong("probation", 0));
		assertEquals(Color.WHITE, prefs.getInt("paint_color", 0));
		assertEquals(0, prefs.getInt("bitmapNum", -1));
		assertEquals("0", prefs.getString("ttf", ""));
		assertFalse(((CheckBoxPreference) settings.findPreference("lockScreen")).isChecked());
		assertEquals(LockScreenService.class.getName(), service(shadowOf(app).getNextStoppedService()));
		assertEquals("试用期已结束，部分功能需要解锁才能使用。", toast());
		assertNotNull("points entries show after the trial", settings.findPreference("integral"));
	}

	@Test
	public void hiapkChannelKeepsThePointsEntriesDuringTheTrial() throws Exception {
		// A particular channel value in the manifest metadata keeps the points entries visible
		// during the trial.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("channel", "hiapk");
		assertNotNull(settingsScreen().findPreference("ad"));
	}

	@Test
	public void pointsBalanceOffersAndActivation() {
		LockScreenPreferenceActivity settings = expired();
		click(settings, "integral");
		assertEquals("当前积分：0", settings.findPreference("integral").getSummary());
		click(settings, "ad");
		assertEquals("暂无可下载的推荐应用", toast());
		click(settings, "getImage");
		// With too few points the background entry shows the shortfall, and its positive button
		// opens the offer wall again, counted here by one more toast.
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("当前积分：0,积分不足"));
		int shown = ShadowToast.shownToastCount();
		clickButton(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("the offer wall again", shown + 1, ShadowToast.shownToastCount());

		// 300 points show as 30, exactly the 30 needed. Spending 10 before confirming leaves 29,
		// so activation fails and the features stay locked.
		PointsService.award(app, 300);
		click(settings, "getImage");
		AlertDialog activate = dialog();
		assertEquals("当前积分：30,激活需要30积分,是否激活？", shadowOf(activate).getMessage());
		PointsService.spend(app, 10);
		clickButton(activate, DialogInterface.BUTTON_POSITIVE);
		assertEquals("积分不足，激活失败。", toast());
		assertFalse(settings.canUseFeatures());

		// Back at 300, activation succeeds, sets ym_lock and spends the balance to 0, and the
		// background entry then shows its normal choice.
		PointsService.award(app, 10);
		click(settings, "getImage");
		clickButton(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("激活成功，已解锁全部功能。", toast());
		assertTrue(prefs.getBoolean("ym_lock", false));
		assertEquals("当前积分：0", settings.findPreference("integral").getSummary());
		click(settings, "getImage");
		assertEquals("请选择背景图片。", shadowOf(dialog()).getMessage());
	}

	@Test
	public void noticeAfterTheTrialUntilHidden() {
		LockScreenPreferenceActivity settings = expired();
		// After the trial, turning the lock on shows a notice naming the 30 points needed.
		click(settings, "lockScreen");
		AlertDialog notice = dialog();
		assertTrue(shadowOf(notice).getMessage().toString().contains("解锁全部功能需要30积分"));
		// Its negative button stores showLockScreenDialog as false, so turning the lock off and on
		// again opens no new dialog.
		clickButton(notice, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(prefs.getBoolean("showLockScreenDialog", true));
		click(settings, "lockScreen");
		click(settings, "lockScreen");
		assertSame(notice, dialog());
	}

	@Test
	public void aboutDialogFeedbackOtherAppsAndBack() {
		LockScreenPreferenceActivity settings = settingsScreen();
		click(settings, "feedBack");
		AlertDialog about = dialog();
		// The message ends with the contact footer. Positive starts a mail link, neutral a store
		// search, and negative just closes.
		assertTrue(shadowOf(about).getMessage().toString().endsWith("联系邮箱：feedback@example.com"));
		clickButton(about, DialogInterface.BUTTON_POSITIVE);
		assertEquals("mailto:feedback@example.com", shadowOf(app).getNextStartedActivity().getDataString());
		click(settings, "feedBack");
		clickButton(dialog(), DialogInterface.BUTTON_NEUTRAL);
		assertEquals("market://search?q=pub:lw", shadowOf(app).getNextStartedActivity().getDataString());
		click(settings, "feedBack");
		clickButton(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog().isShowing());
		// With activity checking on, starting an intent no app handles fails, so positive now
		// shows the no-mail-app toast.
		shadowOf(app).checkActivities(true);
		click(settings, "feedBack");
		clickButton(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("没有找到邮件应用。", toast());
	}
}
