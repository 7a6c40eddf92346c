/*
 * Starts a lock-screen animation round for each sensor event whose magnitude differs from standard
 * gravity by more than SHAKE_THRESHOLD.
 */
package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import cn.com.lw.LockScreenActivity;

/**
 * 摇一摇: 加速度偏离重力超过阈值时开始一轮动画。
 */
public class SensorListener implements SensorEventListener {

	static final float SHAKE_THRESHOLD = 8f;
	final LockScreenActivity activity;

	public SensorListener(LockScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// Both directions count. At rest the magnitude is near 9.81 and nothing happens, while
		// 18.5 (off by 8.7) or a near-zero reading (off by about 9.8) starts a round.
		if (Math.abs(Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH) > SHAKE_THRESHOLD) {
			activity.animator.startRound();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
