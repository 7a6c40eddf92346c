/*
 * Button that saves backType 1 to the settings file under a resource-named key.
 */
package unnamed;

import android.content.DialogInterface;

import cn.com.lw.LockScreenPreferenceActivity;

/**
 * 使用桌面壁纸作为锁屏背景(backType 1)。
 */
public class DesktopWallpaperListener extends DialogButtonListener {

	public DesktopWallpaperListener(LockScreenPreferenceActivity activity) {
		super(activity);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppSettings helper = activity.helper;
		// The key name comes from a string resource; commit writes it before returning.
		helper.preferences.edit().putInt(activity.getString(helper.getResId("string", "backType")), 1).commit();
	}
}
