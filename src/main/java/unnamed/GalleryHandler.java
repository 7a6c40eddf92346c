/*
 * Adds nothing to RedrawHandler beyond binding it to a gallery view.
 */
package unnamed;

/**
 * 图片解码线程每解出一张, 让图库视图重绘。
 */
public class GalleryHandler extends RedrawHandler {

	public GalleryHandler(BitmapGalleryView view) {
		super(view);
	}
}
