/*
 * Holds the trial and points settings for the settings activity and forwards its lifecycle calls
 * to PointsService and MobclickAgent. The constructor reads the channel from manifest metadata and
 * builds the contact footer. refreshPoints writes the balance into the activity, then messages the
 * activity's handler so the summary is shown.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.view.KeyEvent;

import com.mobclick.android.MobclickAgent;
import com.nd.dianjin.PointsService;

import cn.com.lw.LockScreenPreferenceActivity;

/**
 * 积分(推荐应用)服务与试用期的设置: 试用时长、解锁全部功能所需积分、发布渠道(清单中的channel)。
 */
public class PointsManager {

	final LockScreenPreferenceActivity activity;
	// 试用时长(分钟)
	public int trialMinutes = 3 * 24 * 60;
	// 解锁全部功能所需积分
	public int requiredPoints = 30;
	public String channel = "";
	public String messageFooter;

	public PointsManager(LockScreenPreferenceActivity activity) {
		this.activity = activity;
		try {
			// A missing metadata bundle or any other failure here is only printed, and channel
			// stays empty.
			channel = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("channel", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		messageFooter = "    联系邮箱：" + activity.getString(activity.helper.getResId("string", "feedback_mail"));
	}

	public void init() {
		PointsService.init(activity);
	}

	public void refreshPoints() {
		activity.points = PointsService.getBalance(activity);
		// The balance is shown in tens by integer division, so 300 shows as 30 and 15 as 1.
		activity.summary = "当前积分：" + (activity.points / 10);
		// Both fields are set before the message goes out, so the handler reads the new summary.
		activity.handler.sendEmptyMessage(0);
	}

	public void showOffers() {
		PointsService.showOfferWall(activity);
	}

	public void onTrialExpired() {
		activity.helper.makeToast("试用期已结束，部分功能需要解锁才能使用。").show();
	}

	public void onPause() {
		MobclickAgent.onPause(activity);
	}

	public void onResume() {
		MobclickAgent.onResume(activity);
	}

	public void onDestroy() {
		PointsService.release();
	}

	// 替代的积分服务不需要按键, 不转交
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
