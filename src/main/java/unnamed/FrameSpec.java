/*
 * Holds a frame name and its bounds array; the getter returns the same array it received.
 */
package unnamed;

/**
 * 图集中的一帧: 名称与在1024像素图集坐标中的x, y, 宽, 高。
 */
public class FrameSpec {

	private final String name;
	private final Integer[] bounds;

	public FrameSpec(String name, Integer[] bounds) {
		this.name = name;
		this.bounds = bounds;
	}

	public String getName() {
		return name;
	}

	public Integer[] getBounds() {
		return bounds;
	}
}
