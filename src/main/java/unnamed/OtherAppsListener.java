/*
 * Opens a market search for the publisher name through FeedbackListener.open, with a toast when no
 * market app exists.
 */
package unnamed;

import android.content.DialogInterface;

import cn.com.lw.LockScreenPreferenceActivity;

/**
 * 作者其他应用: 在电子市场中搜索发布者(字符串publisher)。
 */
public class OtherAppsListener extends DialogButtonListener {

	public OtherAppsListener(LockScreenPreferenceActivity activity) {
		super(activity);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		FeedbackListener.open(activity, "market://search?q=pub:" + activity.getString(activity.helper.getResId("string", "publisher")), "没有找到电子市场。");
	}
}
