/*
 * Button that only closes its dialog through the inherited default.
 */
package unnamed;

import cn.com.lw.LockScreenPreferenceActivity;

public class ActivateCancelListener extends DialogButtonListener {

	public ActivateCancelListener(LockScreenPreferenceActivity activity) {
		super(activity);
	}
}
