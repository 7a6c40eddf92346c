/*
 * Button that calls the activity's callPickImage instead of dismissing.
 */
package unnamed;

import android.content.DialogInterface;

import cn.com.lw.LockScreenPreferenceActivity;

public class LocalImageListener extends DialogButtonListener {

	public LocalImageListener(LockScreenPreferenceActivity activity) {
		super(activity);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		LockScreenPreferenceActivity.callPickImage(activity);
	}
}
