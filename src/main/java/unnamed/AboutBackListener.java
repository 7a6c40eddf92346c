/*
 * Button that only closes its dialog through the inherited default.
 */
package unnamed;

import cn.com.lw.LockScreenPreferenceActivity;

public class AboutBackListener extends DialogButtonListener {

	public AboutBackListener(LockScreenPreferenceActivity activity) {
		super(activity);
	}
}
