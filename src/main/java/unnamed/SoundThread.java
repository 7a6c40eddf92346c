/*
 * Polls ring and music volumes every 200 ms and starts an animation round when they change while
 * active. Clearing running ends the loop after the current sleep, and an interrupt ends it at
 * once.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;

import cn.com.lw.LockScreenActivity;

/**
 * 声音变化: 系统音量(铃声与媒体)改变时开始一轮动画。
 */
public class SoundThread extends Thread {

	final LockScreenActivity activity;
	final AudioManager audioManager;
	public volatile boolean running = true;
	public volatile boolean active = true;

	public SoundThread(LockScreenActivity activity) {
		this.activity = activity;
		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
	}

	int volume() {
		// Packs both volumes into one number. Ring 5 and music 7 give 507, so a change in either
		// stream shows while music stays below 100.
		return audioManager.getStreamVolume(AudioManager.STREAM_RING) * 100 + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void run() {
		int last = volume();
		while (running) {
			int now = volume();
			if (active && now != last) {
				activity.animator.startRound();
			}
			// last is updated even while inactive, so a change made then does not fire later.
			last = now;
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
