/*
 * Cuts sprite-sheet frames on a background thread: for each frame from index 1 up, it copies that
 * frame's bounds out of the matching sheet into host.bitmaps, then sets host.lastIndex and sends
 * message 1 to host.handler so the host learns of each new frame.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.List;

class BitmapSlicer extends Thread {
	final BitmapGalleryView host;
	final List<FrameSpec> frames;
	final int[] thresholds;
	final Bitmap[] sheets;

	BitmapSlicer(BitmapGalleryView host, List<FrameSpec> frames, int[] thresholds, Bitmap[] sheets) {
		this.host = host;
		this.frames = frames;
		this.thresholds = thresholds;
		this.sheets = sheets;
	}

	@Override
	public void run() {
		int index = 0;
		for (int i = 1; i < host.bitmaps.length; i++) {
			Integer[] bounds = frames.get(i).getBounds();
			// pick the sprite sheet that holds frame i
			for (int j = 0; j < thresholds.length; j++) {
				// index keeps its value from earlier frames; with thresholds {10, 20}, frame 15
				// passes only 10, so sheets[1] is used.
				if (i >= thresholds[j]) {
					index = j + 1;
				}
			}
			if (host.largeImage) {
				host.bitmaps[i] = Bitmap.createBitmap(sheets[index], bounds[0], bounds[1], bounds[2], bounds[3]);
			} else {
				host.bitmaps[i] = Bitmap.createBitmap(sheets[index], (int) host.activity.scaleRatio(bounds[0], sheets[0].getHeight()),
						(int) host.activity.scaleRatio(bounds[1], sheets[0].getHeight()), (int) host.activity.scaleRatio(bounds[2], sheets[0].getHeight()),
						(int) host.activity.scaleRatio(bounds[3], sheets[0].getHeight()));
			}
			host.lastIndex = i;
			host.handler.sendEmptyMessage(1);
		}
	}
}
