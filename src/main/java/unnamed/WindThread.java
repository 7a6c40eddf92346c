/*
 * Checks the microphone every 100 ms while active and starts an animation round when the mean
 * absolute sample passes LOUD_LEVEL.
 */
package unnamed;

import cn.com.lw.LockScreenActivity;

/**
 * 吹气检测: 读取麦克风, 平均音量超过阈值时开始一轮动画。
 */
public class WindThread extends Thread {

	static final int LOUD_LEVEL = 8000;
	final LockScreenActivity activity;
	public volatile boolean running = true;
	public volatile boolean active = true;

	public WindThread(LockScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// At least one element, so a zero buffer size still gives a usable array.
		short[] buffer = new short[Math.max(activity.bufferSize / 2, 1)];
		while (running) {
			int read = active ? activity.recorder.read(buffer, 0, buffer.length) : 0;
			if (read > 0) {
				long sum = 0;
				for (int i = 0; i < read; i++) {
					sum += Math.abs(buffer[i]);
				}
				// The sum is a long so large reads cannot overflow. For example, 1000 samples
				// summing 8,500,000 give a mean of 8500, which fires.
				if (sum / read > LOUD_LEVEL) {
					activity.animator.startRound();
				}
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
