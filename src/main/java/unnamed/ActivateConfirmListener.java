/*
 * Tries to spend the needed points through the points service. On success, it saves the feature
 * flag under key, shows a success toast and refreshes the points shown; on failure, it only shows
 * a toast.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.nd.dianjin.PointsService;

import cn.com.lw.LockScreenPreferenceActivity;

/**
 * 用积分激活: 扣除needPoints(服务以十分之一积分计)成功后保存key为true。
 */
public class ActivateConfirmListener implements DialogInterface.OnClickListener {

	final LockScreenPreferenceActivity activity;
	final SharedPreferences preferences;
	final String key;
	final int needPoints;

	public ActivateConfirmListener(LockScreenPreferenceActivity activity, SharedPreferences preferences, String key, int needPoints) {
		this.activity = activity;
		this.preferences = preferences;
		this.key = key;
		this.needPoints = needPoints;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// For example needPoints 30 asks the service for 300.
		if (PointsService.spend(activity, needPoints * 10)) {
			preferences.edit().putBoolean(key, true).commit();
			activity.helper.makeToast("激活成功，已解锁全部功能。").show();
			activity.refreshIntegral();
		} else {
			activity.helper.makeToast("积分不足，激活失败。").show();
		}
	}
}
