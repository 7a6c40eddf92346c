/*
 * Runs the lock screen's settings screen. It loads the preference layout, wires change and click
 * handlers, starts or stops LockScreenService to match the lock-screen checkbox, and gates some
 * features behind a trial period and a points-based unlock. onCreate builds helper before
 * initPreferences, since every key lookup goes through it, and initPreferences creates
 * lockManager, which the lifecycle callbacks then forward to. Pop-ups share the single dialog
 * field. Button listeners call back in through the static call methods, and results from the
 * image, bitmap and maze screens return through onActivityResult.
 */
package cn.com.lw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lw.util.ColorPickerPreference;
import cn.com.lw.util.SeekBarPreference;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.AppSettings;
import unnamed.PointsBackListener;
import unnamed.GetPointsListener;
import unnamed.ActivateCancelListener;
import unnamed.PointsManager;
import unnamed.PreferenceHandler;
import unnamed.ActivateConfirmListener;
import unnamed.AboutBackListener;
import unnamed.OtherAppsListener;
import unnamed.FeedbackListener;
import unnamed.SetPasswordCancelListener;
import unnamed.SetPasswordConfirmListener;
import unnamed.OldPasswordCancelListener;
import unnamed.OldPasswordConfirmListener;
import unnamed.NoticeHideListener;
import unnamed.NoticeConfirmListener;
import unnamed.LocalImageListener;
import unnamed.DesktopWallpaperListener;
import unnamed.BuiltInWallpaperListener;

// 锁屏设置界面
public class LockScreenPreferenceActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	/**
	 * Intent for LockScreenService, built once in initPreferences and reused for every start and
	 * stop.
	 */
	private Intent serviceIntent;
	public Handler handler = new PreferenceHandler(this);
	/**
	 * Set by initPreferences. When true, gated features depend on the stored unlock flag checked
	 * in canUseFeatures.
	 */
	public boolean probationExpired;
	public String summary;
	/**
	 * Point balance in tenths: dialogs show points / 10, and ensureUnlocked compares it against
	 * requiredPoints times 10. It is only read in this class.
	 */
	public int points;
	public PointsManager lockManager;
	public Preference integralPreference;
	/**
	 * The pop-up currently or last shown. Show methods check it so that a new pop-up opens only
	 * when the last one is no longer visible.
	 */
	Dialog dialog;
	CheckBoxPreference lockScreenPreference;
	/**
	 * Public so the dialog listeners can read the typed old password. It is rebuilt each time a
	 * dialog asks for the old password.
	 */
	public EditText oldPasswordInput;
	public AppSettings helper;
	/**
	 * Resource id of the lock-screen key string, not the key itself, so comparisons go through
	 * getString(lockScreenKey).
	 */
	private int lockScreenKey;

	// 供对话框监听器调用
	public static void callPickImage(LockScreenPreferenceActivity activity) {
		activity.pickImage();
	}
	/**
	 * Bridge for the wallpaper listeners. bitmapType 0 picks a background and 1 picks a bitmap,
	 * matching how case 1 of onActivityResult reads the type back.
	 */
	public static void callOpenBitmap(LockScreenPreferenceActivity activity, int bitmapType){
		activity.openBitmapActivity(bitmapType);
	}
	
	/**
	 * Passes the reflection failure up, so the calling listener has to handle it.
	 */
	public static void callConfirmPassword(LockScreenPreferenceActivity activity, String newPassword, String confirmation, Field showingField, DialogInterface dialog) throws IllegalAccessException {
		activity.confirmPassword(newPassword, confirmation, showingField, dialog);
		
	}

	/**
	 * The first argument holds the new password and the second the confirmation; they must match
	 * before anything is stored. showingField is set reflectively on the dialog, true on a match and
	 * false otherwise.
	 */
	private void confirmPassword(String newPassword, String confirmation, Field showingField, DialogInterface dialog) throws IllegalAccessException {
		// Plain string comparison, so two empty entries also match and store an empty value, which
		// the rest of the class reads as no password set.
		if (newPassword.equals(confirmation)) {
			showingField.set(dialog, true);
			// commit writes synchronously, so the new password is stored before the toast appears.
			helper.preferences.edit().putString(getString(helper.getResId("string", "password")), newPassword).commit();
			helper.makeToast("设置密码成功").show();
		} else {
			showingField.set(dialog, false);
			helper.makeToast("输入的密码不一致").show();
		}
	}

	private void openBitmapActivity(int bitmapType) {
		// Request code 1 routes the result to case 1 of onActivityResult, which reads the index
		// and type from the result extras.
		Intent intent = new Intent();
		intent.setClass(this, BitmapActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", bitmapType);
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
	}

	// 初始化PreferenceActivity的界面
	private void initPreferences() {
		// Points the preference manager at the app's named shared file before inflating, so the
		// inflated preferences load their values from that file.
		this.getPreferenceManager().setSharedPreferencesName(this.getString(helper.getResId("string", "shared")));
		addPreferencesFromResource(helper.getResId("layout", "lockscreen_settings"));
		integralPreference = findPreference(getString(helper.getResId("string", "integral")));
		// lockManager must exist before the probation check below, which calls init and reads
		// trialMinutes.
		initManager();
		lockScreenKey = helper.getResId("string", "lockScreen");
		serviceIntent = new Intent(this, LockScreenService.class);
		serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.lockScreenPreference = (CheckBoxPreference) findPreference(getString(lockScreenKey));
		lockScreenPreference.setOnPreferenceChangeListener(this);
		SeekBarPreference seekBarPreference = (SeekBarPreference) findPreference(getString(helper.getResId("string", "maxNum")));
		seekBarPreference.setActivity(this);
		ColorPickerPreference colorPickerPreference = (ColorPickerPreference) findPreference(getString(helper.getResId("string", "paint_color")));
		colorPickerPreference.setActivity(this);
		ListPreference listPreference = (ListPreference) findPreference(getString(helper.getResId("string", "ttf")));
		listPreference.setOnPreferenceChangeListener(this);
		CheckBoxPreference notification = (CheckBoxPreference) findPreference(getString(helper.getResId("string", "notification")));
		notification.setOnPreferenceChangeListener(this);
		CheckBoxPreference start = (CheckBoxPreference) findPreference(getString(helper.getResId("string", "start")));
		start.setOnPreferenceChangeListener(this);
		ListPreference passwordType = (ListPreference) findPreference(getString(helper.getResId("string", "passwordType")));
		passwordType.setOnPreferenceChangeListener(this);
		// On entry, starts the service if the saved checkbox is on but the service is not running.
		if (lockScreenPreference.isChecked() && !helper.isServiceRunning("cn.com.lw.LockScreenService")) {
			startService(serviceIntent);
		}
		// The default of 1 means that if the read below fails, the trial is treated as expired.
		Long longProbation = 1L;
		try {
			// A stored 0 (the default) means no start time has been recorded yet, and 1 marks an
			// expired trial. Any other value is a start stamp in yyMMddHHmm form, held as a long.
			longProbation = helper.preferences.getLong(getString(helper.getResId("string", "probation")), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A fixed-width, minute-precision pattern, so the stored stamp can be parsed back with the
		// same formatter.
		SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmm", Locale.SIMPLIFIED_CHINESE);
		String now = formatter.format(new Date());
		probationExpired = false;
		lockManager.init();
		if (longProbation == 0) {
			// First launch: records the current time as the trial start.
			helper.preferences.edit().putLong(getString(helper.getResId("string", "probation")), Long.parseLong(now)).commit();
		} else if (longProbation == 1) {
			probationExpired = true;
		} else {
			long diff = 0;
			try {
				// Both stamps go through the same formatter, so the difference is in milliseconds
				// at minute resolution, and dividing by 60000 gives minutes. For example, a start
				// stamp 90 minutes before now yields diff 90, which expires a trial whose
				// trialMinutes is 60. If parsing fails, diff stays 0 and the trial continues.
				diff = formatter.parse(now).getTime() - formatter.parse(String.valueOf(longProbation)).getTime();
				diff /= 60000l;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (diff >= lockManager.trialMinutes) {
				// Marks expiry with 1 and resets the gated appearance settings: white paint,
				// bitmap index 0, background index 0 and font value 0. It then turns the lock
				// screen off and stops its service.
				helper.preferences.edit().putLong(getString(helper.getResId("string", "probation")), 1).commit();
				helper.preferences.edit().putInt(getString(helper.getResId("string", "paint_color")), Color.WHITE).commit();
				helper.preferences.edit().putInt(getString(helper.getResId("string", "bitmapNum")), 0).commit();
				helper.preferences.edit().putInt(getString(helper.getResId("string", "backGroundNum")), 0).commit();
				listPreference.setValue("0");
				lockScreenPreference.setChecked(false);
				stopService(serviceIntent);
				probationExpired = true;
			}
		}
		if (probationExpired) {
			// After expiry, refreshIntegral asks lockManager to refresh the point balance used by
			// the unlock dialogs.
			lockManager.onTrialExpired();
			refreshIntegral();
		} else {
			// During the trial, the other entry stays only for the hiapk channel; on any other
			// channel it is removed from the lockscreen_settings group.
			if (!lockManager.channel.equals("hiapk")) {
				PreferenceGroup preferenceCategory = (PreferenceGroup) findPreference("lockscreen_settings");
				preferenceCategory.removePreference(findPreference("other"));
			}
		}
	}

	private void initManager() {
		this.lockManager = new PointsManager(this);
	}

	private void pickImage() {
		// ACTION_GET_CONTENT with openable images lets any image provider answer. Request code 0
		// sends the returned URI to case 0 of onActivityResult.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, 0);
	}

	private void showSetPasswordDialog() {
		// Does nothing while another pop-up is visible.
		if (dialog == null || !dialog.isShowing()) {
			String value = helper.preferences.getString(getString(helper.getResId("string", "password")), "");
			LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			titleLayoutParams.setMargins(20, 0, 20, 0);
			LinearLayout.LayoutParams subLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			subLayoutParams.setMargins(20, 0, 20, 0);
			LinearLayout mainLayout = new LinearLayout(this);
			mainLayout.setLayoutParams(subLayoutParams);
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			// The old-password field appears only when a numeric password is stored. An empty
			// value means none is set, and a maze prefix marks a maze password, which this numeric
			// dialog does not ask for.
			if (!value.equals("") && !value.startsWith("maze")) {
				TextView oldPasswordTitle = new TextView(this);
				oldPasswordTitle.setGravity(Gravity.LEFT);
				oldPasswordTitle.setText("旧密码");
				oldPasswordInput = new EditText(this);
				oldPasswordInput.setGravity(Gravity.FILL_HORIZONTAL);
				// Each field takes at most 8 masked characters, through a digits key listener that
				// allows a decimal point but no sign.
				oldPasswordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
				oldPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
				oldPasswordInput.setKeyListener(new DigitsKeyListener(false, true));
				mainLayout.addView(oldPasswordTitle, titleLayoutParams);
				mainLayout.addView(oldPasswordInput, subLayoutParams);
			}
			TextView passwordTitle = new TextView(this);
			passwordTitle.setGravity(Gravity.LEFT);
			passwordTitle.setText("新密码");
			TextView rePasswordTitle = new TextView(this);
			rePasswordTitle.setGravity(Gravity.LEFT);
			rePasswordTitle.setText("确认密码");
			EditText passwordInput = new EditText(this);
			passwordInput.setGravity(Gravity.FILL_HORIZONTAL);
			passwordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
			passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
			passwordInput.setKeyListener(new DigitsKeyListener(false, true));
			EditText rePasswordInput = new EditText(this);
			rePasswordInput.setGravity(Gravity.FILL_HORIZONTAL);
			rePasswordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
			rePasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
			rePasswordInput.setKeyListener(new DigitsKeyListener(false, true));
			mainLayout.addView(passwordTitle, titleLayoutParams);
			mainLayout.addView(passwordInput, subLayoutParams);
			mainLayout.addView(rePasswordTitle, titleLayoutParams);
			mainLayout.addView(rePasswordInput, subLayoutParams);
			AlertDialog.Builder passwordChange = new AlertDialog.Builder(this);
			passwordChange.setTitle("设置密码");
			passwordChange.setView(mainLayout);
			// The confirm listener receives both new-password fields and the stored value.
			passwordChange.setPositiveButton("确定", new SetPasswordConfirmListener(this, passwordInput, rePasswordInput, value)).setNegativeButton("取消", new SetPasswordCancelListener(this));
			dialog = passwordChange.create();
			dialog.show();
		}
	}

	private void showOldPasswordDialog() {
		String value = helper.preferences.getString(getString(helper.getResId("string", "password")), "");
		// With no password or a maze password stored, the maze screen opens instead of a numeric
		// prompt.
		if (value.equals("") || value.startsWith("maze")) {
			Intent intent = new Intent();
			intent.setClass(this, MazeActivity.class);
			startActivity(intent);
		} else if (dialog == null || !dialog.isShowing()) {
			LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			titleLayoutParams.setMargins(20, 0, 20, 0);
			LinearLayout.LayoutParams subLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			subLayoutParams.setMargins(20, 0, 20, 0);
			LinearLayout mainLayout = new LinearLayout(this);
			mainLayout.setLayoutParams(subLayoutParams);
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			TextView oldPasswordTitle = new TextView(this);
			oldPasswordTitle.setGravity(Gravity.LEFT);
			oldPasswordTitle.setText("旧密码");
			oldPasswordInput = new EditText(this);
			oldPasswordInput.setGravity(Gravity.FILL_HORIZONTAL);
			oldPasswordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
			oldPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
			oldPasswordInput.setKeyListener(new DigitsKeyListener(false, true));
			mainLayout.addView(oldPasswordTitle, titleLayoutParams);
			mainLayout.addView(oldPasswordInput, subLayoutParams);
			AlertDialog.Builder passwordChange = new AlertDialog.Builder(this);
			passwordChange.setTitle("设置密码");
			passwordChange.setView(mainLayout);
			// The confirm listener receives the stored password; the typed old password is on the
			// public oldPasswordInput field.
			passwordChange.setPositiveButton("确定", new OldPasswordConfirmListener(this, value)).setNegativeButton("取消", new OldPasswordCancelListener(this));
			dialog = passwordChange.create();
			dialog.show();
		}
	}

	private void openShortcutList() {
		Intent intent = new Intent();
		intent.setClass(this, ShortcutListActivity.class);
		startActivity(intent);
	}

	public void showPointsDialog(int needPoints) {
		if (dialog == null || !dialog.isShowing()) {
			// points is kept in tenths, so a stored 355 shows as 35, while needPoints is shown as
			// is.
			String dialogMessage = "当前积分：" + (points / 10) + ",积分不足。需要激活才能使用此功能，解锁全部功能需要" + needPoints + "积分，您可以免费下载其它应用来获取积分。如果下载后积分没有显示正常请点击刷新积分。（获取积分详情见推荐列表中的免费获取积分说明。）";
			AlertDialog.Builder lockScreenDialog = new AlertDialog.Builder(this);
			lockScreenDialog.setTitle("提示");
			lockScreenDialog.setMessage(dialogMessage);
			lockScreenDialog.setPositiveButton("免费获取积分", new GetPointsListener(this)).setNegativeButton("返回", new PointsBackListener(this));
			dialog = lockScreenDialog.create();
			dialog.show();
		}
	}

	public void showActivateDialog(final SharedPreferences spreferences, final String key, final int needPoints) {
		if (dialog == null || !dialog.isShowing()) {
			final String dialogMessage = "当前积分：" + (points / 10) + ",激活需要" + needPoints + "积分,是否激活？";
			AlertDialog.Builder lockScreenDialog = new AlertDialog.Builder(this);
			lockScreenDialog.setTitle("提示");
			lockScreenDialog.setMessage(dialogMessage);
			// The key passed here is the ym_lock key that canUseFeatures reads, given to the
			// confirm listener along with the preference store and the cost.
			lockScreenDialog.setPositiveButton("确定", new ActivateConfirmListener(this, spreferences, key, needPoints)).setNegativeButton("取消", new ActivateCancelListener(this));
			this.dialog = lockScreenDialog.create();

			dialog.show();
		}
	}

	/**
	 * During the trial, every gated feature is open. After it, the stored ym_lock flag decides,
	 * and it is false if absent.
	 */
	public boolean canUseFeatures() {
		if (probationExpired) {
			return helper.preferences.getBoolean(getString(helper.getResId("string", "ym_lock")), false);
		} else {
			return true;
		}
	}

	public void ensureUnlocked() {
		refreshIntegral();
		// Offers activation when the balance covers the cost, otherwise the earn-points dialog.
		// Example: with requiredPoints 50, points of 500 or more (shown as 50) open the activation
		// dialog, and 499 opens the points dialog.
		if (points >= lockManager.requiredPoints*10) {
			// 显示激活界面界面
			showActivateDialog(helper.preferences, getString(helper.getResId("string", "ym_lock")), this.lockManager.requiredPoints);
		} else {
			showPointsDialog(this.lockManager.requiredPoints);
		}

	}

	public void refreshIntegral() {
		lockManager.refreshPoints();
	}

	public void showWallpaperDialog() {
		if (this.dialog == null || !this.dialog.isShowing()) {
			AlertDialog.Builder lockScreenDialog = new AlertDialog.Builder(this);
			lockScreenDialog.setTitle("提示");
			lockScreenDialog.setMessage("请选择背景图片。");
			// Three sources: built-in wallpapers, the desktop wallpaper, or a local image through
			// pickImage.
			lockScreenDialog.setPositiveButton("应用自带壁纸", new BuiltInWallpaperListener(this)).setNeutralButton("桌面壁纸", new DesktopWallpaperListener(this)).setNegativeButton("本地图片", new LocalImageListener(this));
			this.dialog = lockScreenDialog.create();
			this.dialog.show();
		}
	}


	public void showAboutDialog() {
		if (this.dialog == null || !this.dialog.isShowing()) {
			AlertDialog.Builder lockScreenDialog = new AlertDialog.Builder(this);
			lockScreenDialog.setTitle("应用说明");
			// The footer text comes from lockManager.
			lockScreenDialog.setMessage(
					"    1.本应用为一款以可爱表情为主题的屏幕锁。您可以可以根据自己的喜好来设置自己的表情以及表情的颜色，字体的样式和颜色,锁屏界面的快捷方式等。您可以摇一摇手机或者对手机吹气以及点击中心表情即可出现动画效果。将内部的图片拖出外圈上，然后松开手指即可解锁。\n"
							+ "    2.本应用部分功能需要解锁才能使用，您可以免费下载应用来获取积分解锁相关功能。\n"
							+ "    3.获取积分说明：详情见推荐列表中的免费获取积分说明。\n" 
							+ "    4.有意见或建议可以使用反馈信息功能来联系，本人会在第一时间进行回复。\n" + lockManager.messageFooter);
			lockScreenDialog.setPositiveButton("提点意见", new FeedbackListener(this)).setNeutralButton("作者其他应用", new OtherAppsListener(this)).setNegativeButton("返回", new AboutBackListener(this));
			this.dialog = lockScreenDialog.create();
			this.dialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Image picker. A missing data Intent or URI throws NullPointerException, which shows
			// a toast and leaves backType unchanged. On success, backType becomes 2.
			case 0:
				String imageUri = null;
				try {
					imageUri = data.getData().toString();
					helper.preferences.edit().putString(getString(helper.getResId("string", "imageUri")), imageUri).commit();
				} catch (NullPointerException e) {
					e.printStackTrace();
					helper.makeToast("找不到相应图片地址,请重新设置本地图片。").show();
					break;
				}
				helper.preferences.edit().putInt(getString(helper.getResId("string", "backType")), 2).commit();
				break;
			// Return from the maze screen opened with request 9, after which the numeric password
			// dialog follows.
			case 9:
				showSetPasswordDialog();
				break;
			case 1:
				// Bitmap picker. The index is saved only while features are open; otherwise the
				// unlock flow starts and the choice is dropped. Type 0 saves backGroundNum and
				// sets backType to 0, and type 1 saves bitmapNum.
				if(canUseFeatures()){
					Bundle bundle = data.getExtras();
					int bitmapNum = bundle.getInt("bitmapNum");
					int bitmapType = bundle.getInt("type");
					String bitmapNumKey = null; 
					if (bitmapType == 0){
						bitmapNumKey = "backGroundNum";
						helper.preferences.edit().putInt(getString(helper.getResId("string", "backType")), 0).commit();
						
					}else if(bitmapType == 1){
						bitmapNumKey = "bitmapNum";
					}
					helper.preferences.edit().putInt(getString(helper.getResId("string", bitmapNumKey)), bitmapNum).commit();
				}else{
					ensureUnlocked();
				}
				
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// helper must be created before initPreferences, which resolves every key through it.
		helper = new AppSettings(this);
		initPreferences();
		System.out.println("LockScreenPreferenceActivity onCreate");
	}

	@Override
	protected void onDestroy() {
		// 当退出系统时
		System.out.println("LockScreenPreferenceActivity onDestroy");
		// lockManager is told first, then the superclass.
		lockManager.onDestroy();
		super.onDestroy();
		// With the lock screen off, the whole process is killed after destroy; with it on, the
		// process is left running.
		if (!lockScreenPreference.isChecked()) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// lockManager sees every key press, and then normal key handling continues.
		lockManager.onKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		lockManager.onPause();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning true accepts the new value and lets the preference save it; false rejects it.
		if (preference.getKey().equals(getString(lockScreenKey))) {
			if ((Boolean) newValue) {
				String showLockScreenDialog = getString(helper.getResId("string", "showLockScreenDialog"));
				// The notice shows only after the trial, and only until the user picks the hide
				// button, whose listener receives the flag key. The service starts whether or not
				// the notice appears.
				if (helper.preferences.getBoolean(showLockScreenDialog, true) && probationExpired) {
					if (dialog == null || !dialog.isShowing()) {
						String dialogMessage = "  1.以下部分功能需要获取解锁才能使用，需要解锁的功能在您使用时都有相应的提示。解锁全部功能需要" + lockManager.requiredPoints + "积分,您可以通过下载其他应用免费获取积分。该页倒数第二项为免费获取积分的入口，最后一项为显示当前积分。\n"
								+ "  2.有任何问题欢迎使用反馈功能，本人会在第一时间对您提出的问题进行回复。\n" + lockManager.messageFooter;
						AlertDialog.Builder lockScreenDialog = new AlertDialog.Builder(this);
						lockScreenDialog.setTitle("说明");
						lockScreenDialog.setMessage(dialogMessage);
						lockScreenDialog.setPositiveButton("确定", new NoticeConfirmListener(this)).setNegativeButton("以后不再显示", new NoticeHideListener(this, showLockScreenDialog));
						dialog = lockScreenDialog.create();
						dialog.show();
					}
				}
				startService(serviceIntent);
			} else {
				stopService(serviceIntent);
			}
			return true;
		}
		else if(preference.getKey().equals(getString(helper.getResId("string", "ttf")))){
			// While features are locked, the unlock flow starts and the method falls through to
			// return false, so the font choice is not saved.
			if (!canUseFeatures()){
				ensureUnlocked();
			}else{
				return true;
			}
		}
		else if (preference.getKey().equals(getString(helper.getResId("string", "start")))) {
			helper.makeToast("注:安装在SD卡上本功能可能无效，请将本应用安装到手机内存中。").show();
			return true;
		} else if (preference.getKey().equals(getString(helper.getResId("string", "passwordType")))) {
			// 0 means no password, 1 needs a numeric password, and 2 needs a maze password, marked
			// by the maze prefix. The toasts only warn; the type is saved either way.
			Object passwordType = newValue;
			String password = helper.preferences.getString(getString(helper.getResId("string", "password")), "");
			if (!passwordType.equals("0")) {
				if (password.equals("")) {
					helper.makeToast("提示：您还木有设置密码，设置后此功能才能生效。").show();
				} else if (passwordType.equals("1") && password.startsWith("maze")) {
					helper.makeToast("提示：您当前已设置了迷宫密码，请改为数字密码此功能才能生效。").show();
				} else if (passwordType.equals("2") && !password.startsWith("maze")) {
					helper.makeToast("提示：您当前已设置了数字密码，请改为迷宫密码此功能才能生效。").show();
				}
			}
			return true;
		} else if (preference.getKey().equals(getString(helper.getResId("string", "notification")))) {
			// Stopping and then starting the service makes it start fresh after the notification
			// toggle.
			stopService(serviceIntent);
			startService(serviceIntent);
			return true;
		}
		// Any key not matched above is rejected.
		return false;
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Clicks are matched by key. Returning false at the end lets default handling, such as
		// opening list dialogs, still run.
		if (preference.getKey().equals(getString(helper.getResId("string", "integral")))) {
			refreshIntegral();
		} else if (preference.getKey().equals(getString(helper.getResId("string", "ad")))) {
			lockManager.showOffers();
		} else if (preference.getKey().equals(getString(helper.getResId("string", "feedBack")))) {
			showAboutDialog();
		} else if (preference.getKey().equals(getString(helper.getResId("string", "getImage")))) {
			if (canUseFeatures()) {
				showWallpaperDialog();
			} else {
				ensureUnlocked();
			}
		} else if(preference.getKey().equals(getString(helper.getResId("string", "bitmapNum")))){
			openBitmapActivity(1);
		}else if (preference.getKey().equals(getString(helper.getResId("string", "password")))) {
			// The route depends on the saved password type, which defaults to 0.
			String passwordType = helper.preferences.getString(getString(helper.getResId("string", "passwordType")), "0");
			if (passwordType.equals("1")) {
				String value = helper.preferences.getString(getString(helper.getResId("string", "password")), "");
				// With type 1 and a maze password stored, the maze screen opens first with request
				// 9, and its OK result then opens the numeric dialog.
				if (value.startsWith("maze")) {
					Intent intent = new Intent();
					intent.setClass(this, MazeActivity.class);
					startActivityForResult(intent, 9);
				} else {
					showSetPasswordDialog();
				}
			} else if (passwordType.equals("2")) {
				// Type 2 goes through showOldPasswordDialog, which opens the maze screen directly
				// when no numeric password is stored.
				showOldPasswordDialog();
			} else {
				helper.makeToast("您的密码类型为无密码锁,请选择类型后再设置密码。").show();
			}
		} else if (preference.getKey().equals(getString(helper.getResId("string", "selectShortcut")))) {
			openShortcutList();
		}

		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// As in onPause, lockManager runs after the superclass call.
		lockManager.onResume();
	}

}
