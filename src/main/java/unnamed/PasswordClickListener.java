/*
 * Checks the typed text against the stored password, then closes the lock screen or launches a
 * shortcut, depending on number.
 */
package unnamed;

import android.content.DialogInterface;

import cn.com.lw.LockScreenActivity;

/**
 * 锁屏数字密码对话框的确定按钮: 密码正确时解锁(-1)或打开第number个快捷方式(0-4)。
 */
public class PasswordClickListener implements DialogInterface.OnClickListener {

	final LockScreenActivity activity;
	final int number;

	public PasswordClickListener(LockScreenActivity activity, int number) {
		this.activity = activity;
		this.number = number;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppSettings settings = activity.settings;
		// With no stored password the expected value is empty, so empty input matches.
		String password = settings.preferences.getString(activity.getString(settings.getResId("string", "password")), "");
		if (!activity.passwordInput.getText().toString().equals(password)) {
			settings.makeToast("密码错误").show();
		} else if (number == -1) {
			activity.finish();
		} else {
			LockScreenActivity.startApp(activity, number);
		}
	}
}
