/*
 * Confirm button for the digit-password dialog. It either rejects a wrong old password and keeps
 * the dialog up, or passes both new entries, the reflected flag and the dialog to the activity's
 * callConfirmPassword.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.lang.reflect.Field;

import cn.com.lw.LockScreenPreferenceActivity;

/**
 * 设置数字密码的确定按钮。已有数字密码时先核对旧密码; 对话框的mShowing为false时按钮不会关闭对话框。
 */
public class SetPasswordConfirmListener implements DialogInterface.OnClickListener {

	final LockScreenPreferenceActivity activity;
	final EditText passwordInput, rePasswordInput;
	// 已保存的密码
	final String value;

	public SetPasswordConfirmListener(LockScreenPreferenceActivity activity, EditText passwordInput, EditText rePasswordInput, String value) {
		this.activity = activity;
		this.passwordInput = passwordInput;
		this.rePasswordInput = rePasswordInput;
		this.value = value;
	}

	/**
	 * Looks up Dialog's private mShowing field and makes it writable. A NoSuchFieldException goes
	 * to the caller, whose catch prints it.
	 */
	static Field showingField() throws NoSuchFieldException {
		Field field = Dialog.class.getDeclaredField("mShowing");
		field.setAccessible(true);
		return field;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			Field field = showingField();
			// The old password is checked only when one is stored and it is not a pattern. With
			// value 1234 and old entry 0000, the flag is cleared and the toast is shown.
			if (!value.equals("") && !value.startsWith("maze") && !activity.oldPasswordInput.getText().toString().equals(value)) {
				field.set(dialog, false);
				activity.helper.makeToast("旧密码错误").show();
				return;
			}
			LockScreenPreferenceActivity.callConfirmPassword(activity, passwordInput.getText().toString(), rePasswordInput.getText().toString(), field, dialog);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
