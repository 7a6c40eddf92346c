/*
 * A background service that, when started, disables the system keyguard and registers
 * ScreenReceiver for screen-off and phone-state broadcasts. startLockScreen opens
 * LockScreenActivity in a new task that is kept out of recents. onCreate moves the service to the
 * foreground, showing a notification unless that preference is off. onDestroy re-enables the
 * keyguard and unregisters the receiver.
 */
package cn.com.lw;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import unnamed.ScreenReceiver;
import unnamed.AppSettings;

public class LockScreenService extends Service {

	private BroadcastReceiver receiver;
	public boolean locked;
	KeyguardManager keyguardManager = null;
	KeyguardManager.KeyguardLock keyguardLock = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is used only through start calls.
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId)
	{
		keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // Only the first start disables the system keyguard and registers the receiver, so
        // onDestroy re-enables and unregisters all there is.
        if(keyguardLock == null)
        {
            keyguardLock = keyguardManager.newKeyguardLock("lockscreen");
            keyguardLock.disableKeyguard();
            registerScreenReceiver();
        }
        System.out.println("LockScreenService onStart");
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		AppSettings settings = new AppSettings(this);
		setForeground(true);
		// The "notification" preference defaults to true; tapping the notification opens
		// LockScreenActivity through the pending intent.
		if(settings.preferences.getBoolean("notification", true))
		{
			Notification notification = new Notification(settings.getResId("drawable", "icon"), "锁屏服务启动(设置界面可以关闭本图标)", System.currentTimeMillis());
			Intent intent = new Intent(this, LockScreenActivity.class); 
			PendingIntent pintent = PendingIntent.getActivity(this, 0, intent, 0); 
			notification.setLatestEventInfo(this, getText(settings.getResId("string", "app_name")), "点击进入锁屏界面", pintent);
			// The notification is shown through startForeground with a fixed id, and only in this
			// branch.
			startForeground(30865, notification);
		}
		System.out.println("LockScreenService onCreate");
	}
	
	@Override
	public void onDestroy()
	{
		System.out.println("LockScreenService onDestroy");
		if(keyguardLock != null)
			keyguardLock.reenableKeyguard();
        // If onStart never ran, receiver is null.
        unregisterReceiver(receiver);
        super.onDestroy();
	}
	
    public void registerScreenReceiver()
	{
		receiver = new ScreenReceiver(this);
		// The same receiver instance is registered twice, once for each action, so the single
		// unregister in onDestroy covers both.
		registerReceiver(receiver, new IntentFilter("android.intent.action.SCREEN_OFF"));
		registerReceiver(receiver, new IntentFilter("android.intent.action.PHONE_STATE"));
	}
    
    public void startLockScreen(Context context)
    {
		Intent intent = new Intent();     
	    // FLAG_ACTIVITY_NEW_TASK is needed because the given context may not be an Activity, such
	    // as this service.
	    intent.setFlags(
	    		Intent.FLAG_ACTIVITY_NEW_TASK | 
	    		Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	    intent.setClass(context, LockScreenActivity.class);
	    context.startActivity(intent);
    }
	
}
