/*
 * Turns each battery broadcast into the view's battery text and requests a redraw.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import cn.com.lw.LockScreenActivity;

/**
 * 电池电量变化时更新锁屏界面上的电量文字。
 */
public class BatteryReceiver extends BroadcastReceiver {

	final LockScreenView view;

	public BatteryReceiver(LockScreenView view, LockScreenActivity activity) {
		this.view = view;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// A missing status counts as unknown, which shows as not charging.
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
		String state = status == BatteryManager.BATTERY_STATUS_CHARGING ? "正在充电" : status == BatteryManager.BATTERY_STATUS_FULL ? "已充满" : "未充电";
		// Integer division drops the fraction: level 45 of scale 50 shows 90%, 1 of 3 shows 33%.
		view.batteryText = "电量:" + (level * 100 / scale) + "% " + state;
		view.invalidate();
	}
}
