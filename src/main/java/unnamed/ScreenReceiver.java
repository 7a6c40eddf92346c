/*
 * Reacts to two broadcasts. A screen-off starts the lock screen through the service, and a
 * phone-state change records in the service's locked flag whether a call is under way.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import cn.com.lw.LockScreenService;

/**
 * 屏幕关闭时启动锁屏界面; 来电响铃或通话中(记在服务的locked中)不启动。
 */
public class ScreenReceiver extends BroadcastReceiver {

	final LockScreenService service;

	public ScreenReceiver(LockScreenService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			if (!service.locked) {
				service.startLockScreen(context);
			}
		} else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
			// Ringing and off-hook both set locked; only the idle state clears it.
			service.locked = !TelephonyManager.EXTRA_STATE_IDLE.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE));
		}
	}
}
