/*
 * Button that shows offers through the activity's lockManager instead of dismissing.
 */
package unnamed;

import android.content.DialogInterface;

import cn.com.lw.LockScreenPreferenceActivity;

public class GetPointsListener extends DialogButtonListener {

	public GetPointsListener(LockScreenPreferenceActivity activity) {
		super(activity);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.lockManager.showOffers();
	}
}
