/*
 * Starts the lock screen service when the boot-completed broadcast arrives and both boot-start and
 * lock-screen flags are on; setting keys come from string resources looked up by name.
 */
package cn.com.lw;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AppSettings;

/**
 * 开机启动: "开机启动"与"开启锁屏"都选中时启动锁屏服务。
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AppSettings settings = new AppSettings(context);
		// Any other action is ignored, and a flag that was never saved reads as false, so a fresh
		// install does nothing at boot.
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
				&& settings.preferences.getBoolean(context.getString(settings.getResId("string", "start")), false)
				&& settings.preferences.getBoolean(context.getString(settings.getResId("string", "lockScreen")), false)) {
			context.startService(new Intent(context, LockScreenService.class));
		}
	}
}
