/*
 * Replaces the default dismiss with the activity's callOpenBitmap, passing 0.
 */
package unnamed;

import android.content.DialogInterface;

import cn.com.lw.LockScreenPreferenceActivity;

public class BuiltInWallpaperListener extends DialogButtonListener {

	public BuiltInWallpaperListener(LockScreenPreferenceActivity activity) {
		super(activity);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		LockScreenPreferenceActivity.callOpenBitmap(activity, 0);
	}
}
