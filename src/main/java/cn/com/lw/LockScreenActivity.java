/*
 * Runs a replacement lock screen built around a draggable handle drawn by LockScreenView. Dropping
 * the handle outside the ring unlocks, and dropping it on one of five shortcut targets launches an
 * app. Either action can first require a numeric password dialog or a pattern drawn in
 * PatternView. onCreate reads AppSettings preferences to decide which optional inputs to start:
 * the accelerometer listener, microphone recording with WindThread, and SoundThread. onPause and
 * onResume toggle the threads' active flags, and onDestroy stops them and recycles the bitmaps
 * collected in bitmaps. onTouchEvent routes touches either to the handle logic or, while inPattern
 * is set, to pattern entry.
 */
package cn.com.lw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import unnamed.AnimationThread;
import unnamed.PatternView;
import unnamed.WindThread;
import unnamed.SensorListener;
import unnamed.AppSettings;
import unnamed.SoundThread;
import unnamed.LockTimerTask;
import unnamed.FocusTimerTask;
import unnamed.PasswordClickListener;
import unnamed.LockScreenView;

public class LockScreenActivity extends Activity {
	//图案密码view
	public PatternView patternView;
	public LockScreenView lockView;
	//声音
	SoundThread soundThread;
	
	//触摸状态标志位
	boolean inPattern;
	/**
	 * Kept so showPasswordDialog can tell whether a dialog is already showing and avoid stacking a
	 * second one.
	 */
	Dialog passwordDialog;
	public EditText passwordInput;
	public InputMethodManager inputMethodManager;
	
	//拖动时震动
	Vibrator vibrator;
	/**
	 * Latch that allows one vibration each time the handle leaves the ring; it is set again when
	 * the handle returns inside.
	 */
	boolean canVibrate = true;
	
	//动画线程
	public AnimationThread animator;

	//声音检测
	public AudioRecord recorder; 
	/**
	 * Minimum AudioRecord buffer for 8000 Hz mono 16-bit audio; the same size is passed to the
	 * recorder.
	 */
	public int bufferSize;
	WindThread windThread;
	
	//密码
	String passwordType;
	/**
	 * A pattern password is "maze" followed by the selected cell indices, for example "maze0125".
	 * A numeric password is compared elsewhere.
	 */
	String password;
	
	//状态栏高度
	public int statusBarHeight;
	
	//恢复动画标志位
	boolean resumeAnimation;
	
	//所有Bitmap图片引用
	public List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	
	// 传感器
	SensorManager sensorManager;
	/**
	 * sensor, sensorManager and sensorListener stay null unless the sensor preference is on, which
	 * makes registerSensor and unregisterSensor skip their work.
	 */
	Sensor sensor;
	SensorListener sensorListener;
	
	//设置文件
	public AppSettings settings;
	
	//联系人等ContentResolver
	public ContentResolver resolver;

	//失去焦点时收起状态栏
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// The "state" preference defaults to true, so the status bar is collapsed whenever focus
		// is lost unless the user turned this off.
		if(settings.preferences.getBoolean(getString(settings.getResId("string", "state")), true)
				&& !hasFocus)
		{
			collapseStatusBar();
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	//注册传感器
	public void registerSensor()
	{
		try
		{
			if(sensorManager!=null)
			{
				// Called from onResume as well as onCreate, so the listener is registered again
				// after each unregister in onPause.
				sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	//反注册传感器
	public void unregisterSensor()
	{
		try
		{
			if(sensorManager!=null)
			{
				sensorManager.unregisterListener(sensorListener);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	//通过反射收起状态栏
	public void collapseStatusBar()
	{
		// Looks up the "statusbar" system service by name and invokes, with no arguments, every
		// public method named collapse; an exception from the call is only printed.
		Object statusBar = getSystemService("statusbar");
		Method[] methods = statusBar.getClass().getMethods();
		for(int i=0; i<methods.length; i++)
		{
			if(methods[i].getName().equals("collapse"))
			{
				try
				{
					methods[i].invoke(statusBar);
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	//开启录音
	private void startRecording()
	{
		try
		{
			// The state checks let onResume and onPause call these repeatedly without starting a
			// recorder that is already running or stopping one that is already stopped.
			if(recorder!=null && AudioRecord.RECORDSTATE_STOPPED == recorder.getRecordingState())
			{
				recorder.startRecording();
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	//结束录音
	private void stopRecording()
	{
		try
		{
			if(recorder!=null && AudioRecord.RECORDSTATE_RECORDING == recorder.getRecordingState())
			{
				recorder.stop();
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	//读取状态栏高度
	private void readStatusBarHeight()
	{
		try
		{
			// Reads the id of status_bar_height from the internal dimen resource class and
			// converts it to pixels. If this fails, statusBarHeight stays 0 and touch Y values are
			// used unshifted.
			Class c = Class.forName("com.android.internal.R$dimen");
	        Object obj = c.newInstance();
	        Field field = c.getField("status_bar_height");
	        int status_bar_height = Integer.parseInt(field.get(obj).toString()); 
	        statusBarHeight = getResources().getDimensionPixelSize(status_bar_height);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	//设置屏幕关闭时间
	private void applyScreenTimeout(){
		try{
			// A stored "0" (also the default) means keep the current system timeout, which is then
			// written back unchanged.
			int timeout = Integer.valueOf(settings.preferences.getString(getString(settings.getResId("string", "timeOut")), "0"));
			if(timeout == 0)
			{
				try {
					timeout = Settings.System.getInt(this.getContentResolver(), 
							   Settings.System.SCREEN_OFF_TIMEOUT);
		 		} catch (Settings.SettingNotFoundException e) {
		 			e.printStackTrace();
		 		}
			}
			Settings.System.putInt(getContentResolver(),
	                  Settings.System.SCREEN_OFF_TIMEOUT,timeout);
		}catch(NullPointerException e)
		{
			e.printStackTrace();
		}
	}
	
	//淡化快捷按钮
	private void dimButtons(){
		// Each call dims only the first shortcut, in this order, whose alpha is not already 180.
		// Example: with contacts and messages both at 255, one call dims contacts and the next
		// dims messages.
		if(lockView.contactsPaint.getAlpha()!=180)
			lockView.contactsPaint.setAlpha(180);
		else if(lockView.messagesPaint.getAlpha()!=180)
			lockView.messagesPaint.setAlpha(180);
		else if(lockView.browserPaint.getAlpha()!=180)
			lockView.browserPaint.setAlpha(180);
		else if(lockView.phonePaint.getAlpha()!=180)
			lockView.phonePaint.setAlpha(180);
		else if(lockView.cameraPaint.getAlpha()!=180)
			lockView.cameraPaint.setAlpha(180);
	}
	
	//处理锁屏圈点击位置
	//-1为默认处理(锁屏)
	//0-4为应用
	private void handleSelection(int number){
		// Numeric gate: passwordType "1" with a non-empty password not starting with "maze". The
		// pattern branch runs only if onCreate built patternView. With neither gate, -1 unlocks
		// and 0–4 launch the chosen app.
		if(passwordType.equals("1") && !password.equals("") && !password.startsWith("maze"))
		{
			showPasswordDialog(number);
			focusInputDelayed();
			centerHandle();
			dimButtons();
		}
		else if(patternView!=null)
		{
			// inPattern makes onTouchEvent send touches to pattern entry, and targetIndex records
			// what to open once the pattern matches.
			inPattern = true;
			patternView.targetIndex = number;
			setContentView(patternView);
			centerHandle();
			dimButtons();
		}
		else if(number==-1)
		{
			finish();
		}
		else
		{
			launchApp(number);
		}
	}
	
	//供外部类启动选中的应用
	public static void startApp(LockScreenActivity activity, int number)
	{
		// Gives other classes access to the private launchApp.
		activity.launchApp(number);
	}
	
	//输入框获得焦点时启用定时器
	private void focusInputDelayed()
	{
		// Focuses the field at once, then runs FocusTimerTask, which receives this activity and
		// the timer, 300 ms later.
		passwordInput.requestFocus();
		Timer timer = new Timer();
		FocusTimerTask timerTask = new FocusTimerTask(this, timer);
		timer.schedule(timerTask, 300);
	}
	
	//lockView的圆心重新居中
	private void centerHandle()
	{
		// Centers the handle horizontally and two thirds of the way down. Half the body width is
		// subtracted on both axes: a 480×800 screen with a 100-pixel body gives bodyX 190 and
		// bodyY 533−50 = 483.
		lockView.bodyX = lockView.screenWidth/2 - lockView.currentBody.getWidth()/2;
		lockView.bodyY = lockView.screenHeight*2/3 - lockView.currentBody.getWidth()/2;
		lockView.invalidate();
	}
	
	//处理密码输入对话框
	private void showPasswordDialog(final int number)
	{
		// The dialog and its input field are rebuilt each time, unless one is already showing.
		if(passwordDialog==null || !passwordDialog.isShowing())
		{
			LinearLayout.LayoutParams layoutParams = 
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(20, 0, 20, 0);
			
			LinearLayout layout = new LinearLayout(this);
			layout.setLayoutParams(layoutParams);
			layout.setOrientation(LinearLayout.VERTICAL);
			
			passwordInput = new EditText(this);
			passwordInput.setGravity(Gravity.FILL_HORIZONTAL);
			
			InputFilter[] filters = new InputFilter[1];
			// At most 8 characters. DigitsKeyListener(false, true) accepts digits and a decimal
			// point, but no sign.
			filters[0] = new InputFilter.LengthFilter(8);
			passwordInput.setFilters(filters); 
			
			passwordInput.setTransformationMethod(
					PasswordTransformationMethod.getInstance());
			passwordInput.setKeyListener(new DigitsKeyListener(false, true));
			
			layout.addView(passwordInput, layoutParams);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			builder.setTitle("请输入密码");
			builder.setView(layout);
			// The listener is given the chosen target so confirming the password can lead on to
			// the same unlock or app.
			builder.setPositiveButton("确定", new PasswordClickListener(this, number));
			
			passwordDialog = builder.create();
			passwordDialog.show();
			// Gives the dialog window the keyguard-dialog type, matching the keyguard type set for
			// the activity window in onAttachedToWindow.
			passwordDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
		}
	}
	
	//根据number选择的序号
	//0: camera
	//1: browser
	//2: message
	//3: contact
	//4: call log
	private void launchApp(int number) {
		Intent intent = null;
		try
		{
			// A custom app stored for the slot as packageName<n> and className<n> takes precedence
			// over the built-in intents below.
			String packageName = settings.preferences.getString("packageName"+number, "");
			String className = settings.preferences.getString("className"+number, "");
			if(!packageName.equals(""))
			{
				intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);

				//设置ComponentName参数1:packageName参数2:MainActivity路径
				ComponentName cn = new ComponentName(packageName, className);

				intent.setComponent(cn);
			}
			else
			{
				switch (number) {
					case 0:
						intent = new Intent();
						intent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
						break;
					case 1:
						intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("http://"+settings.preferences.getString(getString(settings.getResId("string", "website")), "www.google.com/m?source-android-home")));
						break;
					case 2:
						intent = new Intent(Intent.ACTION_VIEW);
						intent.setType("vnd.android-dir/mms-sms");
						break;
					case 3:
						intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(ContactsContract.Contacts.CONTENT_URI);
						break;
					case 4:
						intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(CallLog.Calls.CONTENT_URI);
						break;
				}
			}
			// Finishing right after the launch removes the lock screen, and the catch block
			// finishes as well, so a failed launch also unlocks after the toast.
			startActivity(intent);
			finish();
					
		}catch(Exception e)
		{
			settings.makeToast("打开失败,没有找到相关应用。").show();
			e.printStackTrace();
			finish();
		}
	}
	
	//设置窗口类型为锁屏
	@Override
	public void onAttachedToWindow()
	{
		// The keyguard window type is used only when doubleKeyguard is off; with it on, onCreate
		// asks the system to dismiss its own keyguard instead.
		if(!settings.preferences.getBoolean("doubleKeyguard", false))
		{
			try
			{
				getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		super.onAttachedToWindow();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		settings = new AppSettings(this);
		
		// statusBarHeight must be known before touches arrive, because onTouchEvent subtracts it
		// from every Y value.
		readStatusBarHeight();
		
		if(this.settings.preferences.getBoolean("doubleKeyguard", false))
		{
			//解除系统锁屏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		}
		
		resolver = this.getContentResolver();
		
		//设置休眠时间
		applyScreenTimeout();
		//锁屏动画绘制
		lockView = new LockScreenView(this, this);
		setContentView(lockView);
		
		//lockView动画线程
		animator = new AnimationThread(lockView);
		// The thread runs for the activity's lifetime; pausing and resuming go through its active
		// flag, and stopping goes through running in onDestroy.
		animator.start();

		//启用传感器并且注册传感器
		if(settings.preferences.getBoolean(getString(settings.getResId("string", "sensor")), false))
		{
			sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE); 
			// Events arrive at SENSOR_DELAY_UI once registerSensor runs.
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sensorListener = new SensorListener(this); 
			registerSensor();
		}
		
		//启用风声传感器并注册传感器
		if(settings.preferences.getBoolean(getString(settings.getResId("string", "wind")), false))
		{
			try
			{
				// Recording starts here, before WindThread gets the activity, so its public
				// recorder and bufferSize are already set. On an exception the thread may not be
				// created, and later null checks skip it.
				bufferSize = AudioRecord.getMinBufferSize(8000, 
				        AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);  
				recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, 
				      		AudioFormat.CHANNEL_CONFIGURATION_MONO, 
				      		AudioFormat.ENCODING_PCM_16BIT, bufferSize); 
				recorder.startRecording();
				windThread = new WindThread(this);
				windThread.start();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		//初始化输入法管理
		inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		//获取密码设定
		passwordType = settings.preferences.getString(getString(settings.getResId("string", "passwordType")), "0");
		password = settings.preferences.getString(getString(settings.getResId("string", "password")), "");
		// patternView exists only for passwordType "2" with a "maze" password; otherwise
		// handleSelection never switches to pattern entry.
		if(passwordType.equals("2") && !password.equals("") && password.startsWith("maze"))
		{
			patternView = new PatternView(this, 0);
		}
		
		//如果为4.0以上版本则启用声音变化
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 || this.settings.preferences.getBoolean("doubleKeyguard", false) )
		{
			soundThread = new SoundThread(this);
			soundThread.start();
		}
		
		System.out.println("LockScreenActivity onCreate");
	}
	
	@Override
    protected void onDestroy()
    {
		System.out.println("LockScreenActivity onDestroy");
		// Threads are signalled through their flags rather than joined. The recorder is stopped
		// before it is released, and the battery receiver is taken from lockView before lockView
		// is nulled.
		if(vibrator!=null)
			vibrator.cancel();
		if(windThread!=null)
		{
			windThread.running = false;
			windThread.active = false;
		}
		stopRecording();
		if(recorder!=null)
			recorder.release();
		unregisterSensor();
		unregisterReceiver(LockScreenView.getBatteryReceiver(lockView));
		animator.active = false;
		animator.running = false;
		if(soundThread!=null)
		{
			soundThread.active = false;
			soundThread.running = false;
		}
		try
		{
			// Skips null and already recycled bitmaps, then empties the list together with the
			// view's frame lists.
			for(int i=0; i<bitmaps.size(); i++)
			{
				if(bitmaps.get(i)!=null && !bitmaps.get(i).isRecycled())
				{
					bitmaps.get(i).recycle();
				}
			}
			bitmaps.clear();
			lockView.scaledBodyFrames.clear();
			lockView.bodyFrames.clear();
			lockView = null;
			patternView = null;
			System.gc();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		super.onDestroy();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back leaves pattern entry for the handle screen only while fewer than 3 errors have been
		// made; the switch below still consumes the key.
		if(inPattern && keyCode==KeyEvent.KEYCODE_BACK && patternView.errorCount<3)
		{
			inPattern = false;
			setContentView(lockView);
		}
		// Returning true consumes these five keys; all other keys go to the default handling.
		switch(keyCode){
			case KeyEvent.KEYCODE_HOME:  
				return true;  
			case KeyEvent.KEYCODE_BACK:  
				return true;  
			case KeyEvent.KEYCODE_CALL: 
				return true;
			case KeyEvent.KEYCODE_STAR: 
				return true;
			case KeyEvent.KEYCODE_SYM:
				return true;
			}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
    public void onPause()
    {
		//复位resumeAnimation值后暂停动画
		if(animator.active)
		{
			resumeAnimation = true;
			animator.active = false;
		}
		else
		{
			resumeAnimation = false;
		}
		
		if(windThread!=null)
			windThread.active = false;
		stopRecording();
		unregisterSensor();
		if(soundThread!=null)
			soundThread.active = false;
		
		super.onPause();
		System.out.println("LockScreenActivity onPause");
    }
	
	@Override
    public void onRestart()
    {
		super.onRestart();
		System.out.println("LockScreenActivity onRestart");
    }
		
    @Override
    public void onResume()
    {
    	//根据resumeAnimation恢复动画状态
    	if(resumeAnimation)
    	{
    		animator.active = true;
    	}
    	if(windThread!=null)
    		windThread.active = true;
    	startRecording();
    	registerSensor();
    	if(soundThread!=null)
    		soundThread.active = true;
    	
    	super.onResume();
    	lockView.invalidate();
    	System.out.println("LockScreenActivity onResume");
    }
    
    @Override
	protected void onStart(){
		super.onStart();
		System.out.println("LockScreenActivity onStart");
	}
	
	@Override
    public void onStop()
    {
		super.onStop();
		System.out.println("LockScreenActivity onStop");
    }
	
	/**获得屏幕触摸事件*/
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float eventX = event.getX();
		//getY实际为坐标值，减去状态栏高度才能得到实际在lockView位置
		float eventY = event.getY() - statusBarHeight;
		if(!inPattern)
		{
			// The handle bounds are taken before ACTION_MOVE moves the handle, so the ring test in
			// the same event uses the position from before this move.
			int left = (int)lockView.bodyX;
			int top = (int)lockView.bodyY;
			int right = (int)(lockView.bodyX + lockView.currentBody.getWidth());
			//这里不能用right
			int bottom = (int)(lockView.bodyY + lockView.currentBody.getHeight());

			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					// A drag (charging) starts only when the press lands inside the handle's
					// bounds.
					if(new Rect(left, top, right, bottom).contains((int)eventX, (int)eventY))
						lockView.charging = true;   
					break;
				case MotionEvent.ACTION_MOVE:
					if(lockView.charging){
						// Centers the handle on the finger, using half the width on both axes.
						lockView.bodyX = eventX-lockView.currentBody.getWidth()/2;
						lockView.bodyY = eventY-lockView.currentBody.getWidth()/2;

						if(lockView.shortcutsEnabled){
							// Highlights at alpha 255 the first target under the finger; away from
							// every target, each move dims one more highlighted button.
							if(lockView.contactsRect.contains((int)eventX, (int)eventY))
								lockView.contactsPaint.setAlpha(255);
							else if(lockView.messagesRect.contains((int)eventX, (int)eventY))
								lockView.messagesPaint.setAlpha(255);
							else if(lockView.browserRect.contains((int)eventX, (int)eventY))
								lockView.browserPaint.setAlpha(255);
							else if(lockView.phoneRect.contains((int)eventX, (int)eventY))
								lockView.phonePaint.setAlpha(255);
							else if(lockView.cameraRect.contains((int)eventX, (int)eventY))
								lockView.cameraPaint.setAlpha(255);
							else
								dimButtons();
						}

						if(settings.preferences.getBoolean(getString(settings.getResId("string", "vibratorFlag")), true)){ 
							// Vibrates once, 40 ms with no delay and no repeat, when the handle's
							// rectangle is no longer inside the ring. canVibrate is cleared so
							// staying outside does not vibrate again.
							if(!lockView.ringRect.contains(left, top, right, bottom))
							{
								if(canVibrate){ 
									canVibrate = false; 
									if(vibrator==null)
										vibrator= (Vibrator)getSystemService(Context.VIBRATOR_SERVICE); 
									long[] pattern = {0, 40}; 
									vibrator.vibrate(pattern, -1); 
								}
							}
							else
							{
								canVibrate = true;
							}
						}  
						lockView.invalidate();
					}	
					break;
				case MotionEvent.ACTION_UP:
					if(lockView.charging){
						lockView.charging = false;
						// Targets are checked in this order: contacts→3, messages→2, browser→1,
						// phone→4 (call log), camera→0. A release elsewhere outside the ring
						// unlocks with -1, and a release inside it re-centers the handle.
						if(lockView.shortcutsEnabled && lockView.contactsRect.contains((int)eventX, (int)eventY))  
							handleSelection(3);  
						else if(lockView.shortcutsEnabled && lockView.messagesRect.contains((int)eventX, (int)eventY))  
							handleSelection(2);
						else if(lockView.shortcutsEnabled && lockView.browserRect.contains((int)eventX, (int)eventY))  
							handleSelection(1);
						else if(lockView.shortcutsEnabled && lockView.phoneRect.contains((int)eventX, (int)eventY))  
							handleSelection(4);
						else if (lockView.shortcutsEnabled && lockView.cameraRect.contains((int)eventX, (int)eventY))  
							handleSelection(0);
						else if(!lockView.ringRect.contains(left, top, right, bottom))  
							handleSelection(-1);  
						else 
							centerHandle();
					}
					break;
			}
		}
		//处理pattern
		else if(patternView.errorCount < 3)
		{
			// Pattern input is accepted only while errorCount is below 3.
			patternView.touchX = eventX;
			patternView.touchY = eventY;
	        switch (event.getAction()) {
	        	case MotionEvent.ACTION_DOWN:
	        		//开始要将之前点击的清除
	        		patternView.selectedIndices.clear();
	        		patternView.drawing = true;
	        		patternView.showError = false;
	            	// A press selects any cell whose hit rectangle contains the point, after
	            	// clearing the previous selection.
	            	for(int i=0; i<patternView.hitRects.size(); i++)
	            	{
	            		if(patternView.hitRects.get(i).contains((int)eventX, (int)eventY))
	            		{
	            			patternView.selectedIndices.add(i);
	            		}
	            	}
	            	break; 
	        	case MotionEvent.ACTION_UP: 
	        		if(patternView.selectedIndices.size()>0)
		        	{
	        			patternView.drawing = false;
	        			// Builds the candidate from the selected indices: cells 0, 1, 2, 5 give
	        			// "maze0125".
	        			String inputPassword = "maze";
	        			for(int i=0; i<patternView.selectedIndices.size(); i++)
	        			{
	        				inputPassword = inputPassword + patternView.selectedIndices.get(i);
	        			}
	        			if(patternView.password.equals(inputPassword))
		        		{
	        				if(patternView.targetIndex == -1)
	        					finish();
	        				else
	        					launchApp(patternView.targetIndex);
		        		}
	        			else
		         		{
	        				// Only attempts of 4 or more cells count as errors. The third error
	        				// shows the wait message and runs LockTimerTask 20000 ms later.
	        				if(patternView.selectedIndices.size()>=4)
	        				{
	        					patternView.errorCount ++;
	        					patternView.showError = true;
	        			  		if(patternView.errorCount<3)
	        			  		{
	        			  			settings.makeToast("密码错误").show();
	        			  		}
	        			  		else
	        			  		{
	        			  			settings.makeToast("连续错误3次，请等待20秒(图案颜色还原)后重新输入").show();
	        						Timer timer = new Timer();  
	        						LockTimerTask timerTask = new LockTimerTask(this);  
	        						timer.schedule(timerTask, 20000);
	        			  		}
	        				}
	        				else
	        				{
	        					patternView.showError = true;
	        					settings.makeToast("最少连接4个点").show();
	        				}
		         		}
		        	}
	        		break; 
	        	case MotionEvent.ACTION_MOVE: 
	        		// A move adds each newly hit cell once; the inner loop clears notExist if the
	        		// index is already selected.
	        		for(int i=0; i<patternView.hitRects.size(); i++)
	        		{
	        			if(patternView.hitRects.get(i).contains((int)eventX, (int)eventY))
	        			{
	        				boolean notExist = true;
	        				for(int j=0; j<patternView.selectedIndices.size(); j++)
	        				{
	        					notExist = i==patternView.selectedIndices.get(j) ? false : notExist;
	        				}	
	        				if(notExist)
	        					patternView.selectedIndices.add(i);
	        			}
	        		}
	        		break; 
	        	default: 
	    			break; 
	        } 
	        // Requests a redraw of the pattern after every pattern touch, whatever the action.
	        patternView.postInvalidate();
	        } 
		else if(patternView.errorCount == 3 && event.getAction()==MotionEvent.ACTION_DOWN)
		{
			settings.makeToast("连续错误3次，请等待20秒(图案颜色还原)后重新输入").show();
		}
		return super.onTouchEvent(event); 
	 } 
}
