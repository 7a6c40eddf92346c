/*
 * Hands the activity to DialogButtonListener and adds no behaviour of its own.
 */
package unnamed;

import cn.com.lw.LockScreenPreferenceActivity;

public class PointsBackListener extends DialogButtonListener {

	public PointsBackListener(LockScreenPreferenceActivity activity) {
		super(activity);
	}
}
