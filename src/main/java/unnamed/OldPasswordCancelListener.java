/*
 * Button that only closes its dialog through the inherited default.
 */
package unnamed;

import cn.com.lw.LockScreenPreferenceActivity;

public class OldPasswordCancelListener extends DialogButtonListener {

	public OldPasswordCancelListener(LockScreenPreferenceActivity activity) {
		super(activity);
	}
}
