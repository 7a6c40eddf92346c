/*
 * Base dialog button for the preference screen, holding the activity for subclasses that override
 * onClick.
 */
package unnamed;

import android.content.DialogInterface;

import cn.com.lw.LockScreenPreferenceActivity;

/**
 * 设置界面对话框的按钮, 默认只关闭对话框。
 */
class DialogButtonListener implements DialogInterface.OnClickListener {

	final LockScreenPreferenceActivity activity;

	DialogButtonListener(LockScreenPreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Subclasses that override onClick do not dismiss here.
		dialog.dismiss();
	}
}
