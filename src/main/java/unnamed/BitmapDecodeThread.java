/*
 * Fills the gallery's bitmap slots after the first, notifying the view after each one.
 */
package unnamed;

import android.graphics.BitmapFactory;

/**
 * 后台按相同选项解码bg_00之后的背景图(资源id连续), 每解出一张就通知图库视图。
 */
class BitmapDecodeThread extends Thread {

	final BitmapGalleryView host;
	final int id;
	final BitmapFactory.Options options;

	BitmapDecodeThread(BitmapGalleryView host, int id, BitmapFactory.Options options) {
		this.host = host;
		this.id = id;
		this.options = options;
	}

	@Override
	public void run() {
		// Slot 0 is not filled here; slot i comes from resource id + i.
		for (int i = 1; i < host.bitmaps.length; i++) {
			host.bitmaps[i] = BitmapFactory.decodeResource(host.resources, id + i, options);
			// lastIndex tells the view how many slots are filled so far.
			host.lastIndex = i;
			host.handler.sendEmptyMessage(1);
		}
	}
}
