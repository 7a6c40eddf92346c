/*
 * Bound to the main looper, so a message from any thread makes the view invalidate on the UI
 * thread. Its content is ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * 其他线程通过消息让视图在UI线程重绘。
 */
public class RedrawHandler extends Handler {

	final View view;

	public RedrawHandler(View view) {
		super(Looper.getMainLooper());
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		view.invalidate();
	}
}
