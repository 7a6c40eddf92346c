/*
 * Cancel button listener that resets the dialog's showing flag and then defers to
 * DialogButtonListener.
 */
package unnamed;

import android.content.DialogInterface;

import cn.com.lw.LockScreenPreferenceActivity;

/**
 * 取消设置密码: 确定按钮可能为保持对话框而清除了mShowing, 先恢复再关闭。
 */
public class SetPasswordCancelListener extends DialogButtonListener {

	public SetPasswordCancelListener(LockScreenPreferenceActivity activity) {
		super(activity);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			// The flag is restored before the base handling runs. If reflection fails, the error
			// is printed and the base handling still runs.
			SetPasswordConfirmListener.showingField().set(dialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onClick(dialog, which);
	}
}
