/*
 * Compares the typed old password exactly with the stored value, opening the pattern screen only
 * on a match.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import cn.com.lw.LockScreenPreferenceActivity;
import cn.com.lw.MazeActivity;

/**
 * 改为图案密码前核对旧数字密码, 正确时打开图案设置界面。
 */
public class OldPasswordConfirmListener implements DialogInterface.OnClickListener {

	final LockScreenPreferenceActivity activity;
	final String value;

	public OldPasswordConfirmListener(LockScreenPreferenceActivity activity, String value) {
		this.activity = activity;
		this.value = value;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (activity.oldPasswordInput.getText().toString().equals(value)) {
			// Started without a result request, so the pattern screen goes on to ask for a new
			// pattern after its own check.
			activity.startActivity(new Intent(activity, MazeActivity.class));
		} else {
			activity.helper.makeToast("旧密码错误").show();
		}
	}
}
