/*
 * Keeps download task records in a private SharedPreferences file, one key per field made from a
 * prefix plus the URL. Save methods write name and state or state and progress; removeTask deletes
 * all three keys. getIncompleteTasks rebuilds the task list from name keys.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 保存每个URL的下载状态(下载中、等待、暂停)、文件名与进度, 以便重启后恢复未完成的任务。
 */
class DownloadStore {

	/**
	 * Full keys are prefix plus URL, so each URL has at most one name, state and progress entry.
	 */
	static final String NAME = "name_", STATE = "state_", PROGRESS = "progress_";

	static class TaskHolder {
		String url;
		String name;
	}

	private static SharedPreferences store(Context ctx) {
		return ctx.getSharedPreferences("dianjin_download_tasks", Context.MODE_PRIVATE);
	}

	static void saveDownloading(Context ctx, String url, String name) {
		store(ctx).edit().putString(NAME + url, name).putString(STATE + url, "downloading").commit();
	}

	static void saveWaiting(Context ctx, String url, String name) {
		store(ctx).edit().putString(NAME + url, name).putString(STATE + url, "waiting").commit();
	}

	static void savePaused(Context ctx, String url, String progress) {
		// The name is left as saved earlier, so a paused task still shows up in
		// getIncompleteTasks.
		store(ctx).edit().putString(STATE + url, "pause").putString(PROGRESS + url, progress).commit();
	}

	static void removeTask(Context ctx, String url) {
		store(ctx).edit().remove(NAME + url).remove(STATE + url).remove(PROGRESS + url).commit();
	}

	static String getState(Context ctx, String url) {
		// An unknown URL gives the empty string, not null.
		return store(ctx).getString(STATE + url, "");
	}

	static String getProgress(Context ctx, String url) {
		return store(ctx).getString(PROGRESS + url, "");
	}

	/**
	 * Every URL with a name key becomes one task whatever its state; the order follows the map and
	 * is not fixed.
	 */
	static List<TaskHolder> getIncompleteTasks(Context ctx) {
		List<TaskHolder> tasks = new ArrayList<TaskHolder>();
		for (Map.Entry<String, ?> entry : store(ctx).getAll().entrySet()) {
			if (entry.getKey().startsWith(NAME)) {
				TaskHolder holder = new TaskHolder();
				holder.url = entry.getKey().substring(NAME.length());
				holder.name = (String) entry.getValue();
				tasks.add(holder);
			}
		}
		return tasks;
	}

	static String getDownloadDir(Context ctx) {
		return PlatformDataHub.getInstance().getDownloadDirPath(ctx);
	}
}
