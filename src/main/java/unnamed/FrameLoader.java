/*
 * Pulls frame names and rectangles from a plist asset with a pull parser. A key ending in .png
 * starts a frame, and the next string under a frame key gives its numbers. Frames whose name
 * contains the filter are kept in file order.
 */
package unnamed;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 读取assets/<plistName>.plist, 按文件顺序返回名称包含filter的帧。
 * 帧的位置写作 {{x,y},{宽,高}}。
 */
public class FrameLoader {

	/**
	 * Matches whole integers with an optional minus sign.
	 */
	private static final Pattern NUMBER = Pattern.compile("-?\\d+");
	final Context context;
	final String plistName;
	final String filter;

	public FrameLoader(Context context, String plistName, String filter) {
		this.context = context;
		this.plistName = plistName;
		this.filter = filter;
	}

	public List<FrameSpec> load() {
		List<FrameSpec> frames = new ArrayList<FrameSpec>();
		try {
			InputStream in = context.getAssets().open(plistName + ".plist");
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			String frameName = null;
			String lastKey = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if (parser.getName().equals("key")) {
					// nextText reads the key's text and moves to its end tag.
					lastKey = parser.nextText();
					if (lastKey.endsWith(".png")) {
						frameName = lastKey;
					}
				} else if (parser.getName().equals("string") && "frame".equals(lastKey) && frameName != null) {
					Matcher matcher = NUMBER.matcher(parser.nextText());
					Integer[] bounds = new Integer[4];
					// "{{2,4},{64,64}}" gives 2, 4, 64, 64; fewer than four numbers leave the rest
					// null.
					for (int i = 0; i < 4 && matcher.find(); i++) {
						bounds[i] = Integer.valueOf(matcher.group());
					}
					if (frameName.contains(filter)) {
						frames.add(new FrameSpec(frameName, bounds));
					}
					// Cleared so later strings under the same frame entry are not read again.
					frameName = null;
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return frames;
	}
}
