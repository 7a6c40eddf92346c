/*
 * Wraps a context with its settings SharedPreferences, resource lookup by name, short toasts, a
 * running-service check and bitmap scaling. Many settings keys are themselves string resources,
 * read through getResId then getString.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.Toast;

import java.util.List;

/**
 * 设置文件与资源的公共入口: 设置界面写入的SharedPreferences(名称为字符串shared)、按名称查找资源id等。
 */
public class AppSettings {

	final Context context;
	public SharedPreferences preferences;

	public AppSettings(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences(context.getString(getResId("string", "shared")), Context.MODE_PRIVATE);
	}

	public int getResId(String type, String name) {
		// Returns 0 when no resource has that name and type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public Toast makeToast(String text) {
		return Toast.makeText(context, text, Toast.LENGTH_SHORT);
	}

	public boolean isServiceRunning(String className) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service; the match is on the full class name.
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
		for (int i = 0; i < services.size(); i++) {
			if (services.get(i).service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	public Bitmap scaleBitmap(Bitmap bitmap, float scale) {
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// The matrix scales both sides equally with filtering, so 0.5 turns 200×100 into 100×50.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
