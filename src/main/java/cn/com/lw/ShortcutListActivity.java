/*
 * Lists the five lock screen shortcut slots with the chosen app's label. Tapping a slot opens a
 * dialog of all launcher apps plus a default entry, and the choice is written to preferences and
 * the list rebuilt. The launcher app list queried in onCreate backs both the labels and the
 * dialog.
 */
package cn.com.lw;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

import unnamed.AppSettings;

/**
 * 为锁屏的五个快捷方式(0相机, 1浏览器, 2短信, 3联系人, 4通话记录)选择应用, 保存为packageName<i>与className<i>, 空为默认。
 */
public class ShortcutListActivity extends ListActivity {

	static final String[] SLOTS = { "相机", "浏览器", "短信", "联系人", "通话记录" };
	AppSettings settings;
	List<ResolveInfo> apps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = new AppSettings(this);
		Intent launcher = new Intent(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		apps = getPackageManager().queryIntentActivities(launcher, 0);
		showSlots();
	}

	/**
	 * Returns the label of the first launcher app from that package; if none is installed any
	 * more, the raw package name is shown.
	 */
	private String appLabel(String packageName) {
		for (int i = 0; i < apps.size(); i++) {
			if (apps.get(i).activityInfo.packageName.equals(packageName)) {
				return apps.get(i).loadLabel(getPackageManager()).toString();
			}
		}
		return packageName;
	}

	private void showSlots() {
		String[] items = new String[SLOTS.length];
		for (int i = 0; i < SLOTS.length; i++) {
			String packageName = settings.preferences.getString("packageName" + i, "");
			items[i] = SLOTS[i] + "：" + (packageName.equals("") ? "默认" : appLabel(packageName));
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
	}

	@Override
	protected void onListItemClick(ListView l, View v, final int slot, long id) {
		PackageManager pm = getPackageManager();
		// Entry 0 is the default, so app i sits at index i + 1; choosing index 3 picks
		// apps.get(2).
		String[] names = new String[apps.size() + 1];
		names[0] = "默认";
		for (int i = 0; i < apps.size(); i++) {
			names[i + 1] = apps.get(i).loadLabel(pm).toString();
		}
		new AlertDialog.Builder(this).setTitle(SLOTS[slot]).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The default choice stores empty strings for both keys, which showSlots reads
				// back as the default label.
				String packageName = which == 0 ? "" : apps.get(which - 1).activityInfo.packageName;
				String className = which == 0 ? "" : apps.get(which - 1).activityInfo.name;
				settings.preferences.edit().putString("packageName" + slot, packageName).putString("className" + slot, className).commit();
				// Rebuilds the adapter so the slot shows its new label right away.
				showSlots();
			}
		}).show();
	}
}
