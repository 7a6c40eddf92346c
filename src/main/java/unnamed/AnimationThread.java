/*
 * Loops every TICK milliseconds while running, moving frame counters and fade level on the shared
 * view and asking its handler to redraw. Other threads start a round through startRound or the
 * view's charging flag; the round ends itself once fully faded.
 */
package unnamed;

/**
 * 锁屏表情动画线程。一轮动画: 外圈表情逐个淡入, 内外表情按innerSpeed/outerSpeed换帧, 然后淡出, active复位。
 * 按住中心表情(charging)时也会开始一轮。空闲时每秒重绘一次以刷新时间。
 */
public class AnimationThread extends Thread {

	/**
	 * 25 ms per loop gives 40 loops a second.
	 */
	static final int TICK = 25;
	// 速度累计到此值换一帧: 速度6约为每秒12帧
	static final int FRAME_STEP = 20;
	static final int FADE_STEP = 15;
	// 所有外圈表情完全显示时的fadeBase
	static final int FADE_MAX = 360 + 255;
	/**
	 * 120 ticks of 25 ms keep the faces shown for about 3 seconds before fading out.
	 */
	static final int ROUND_TICKS = 120;

	final LockScreenView view;
	public volatile boolean active;
	public volatile boolean running = true;
	int ticks, innerStep, outerStep;

	public AnimationThread(LockScreenView view) {
		this.view = view;
	}

	// 摇晃、吹气、音量变化与按住中心表情共用的开始方式
	public void startRound() {
		// A round already running is left alone, so repeated triggers do not restart the timer.
		if (!active) {
			ticks = 0;
			view.visible = true;
			active = true;
		}
	}

	@Override
	public void run() {
		while (running) {
			if (view.charging) {
				startRound();
			}
			if (active) {
				ticks++;
				innerStep += view.innerSpeed;
				outerStep += view.outerSpeed;
				if (innerStep >= FRAME_STEP) {
					innerStep -= FRAME_STEP;
					view.fullFrameIndex++;
				}
				if (outerStep >= FRAME_STEP) {
					outerStep -= FRAME_STEP;
					view.bodyFrameIndex++;
				}
				if (view.visible) {
					view.fadeBase = Math.min(FADE_MAX, view.fadeBase + FADE_STEP);
					// Holding the center face keeps it visible past the 3 seconds.
					view.visible = ticks < ROUND_TICKS || view.charging;
				} else {
					// Fading from FADE_MAX 615 at 15 per tick takes 41 ticks, about one second, as
					// does fading in.
					view.fadeBase = Math.max(0, view.fadeBase - FADE_STEP);
					active = view.fadeBase > 0;
				}
				view.redrawHandler.sendEmptyMessage(0);
			} else if (++ticks % (1000 / TICK) == 0) {
				view.redrawHandler.sendEmptyMessage(0);
			}
			try {
				Thread.sleep(TICK);
			} catch (InterruptedException e) {
				// An interrupt ends the thread even if running is still true.
				return;
			}
		}
	}
}
