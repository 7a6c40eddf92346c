/*
 * Button that only closes its dialog through the inherited default.
 */
package unnamed;

import cn.com.lw.LockScreenPreferenceActivity;

public class NoticeConfirmListener extends DialogButtonListener {

	public NoticeConfirmListener(LockScreenPreferenceActivity activity) {
		super(activity);
	}
}
