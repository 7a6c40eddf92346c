/*
 * Passes task callbacks to the manager: progress broadcast as state 0, errors as state 99 with
 * code.
 */
package com.nd.dianjin.other;

/**
 * 把下载任务的进度、完成与错误交给DownloadManager。
 */
class TaskListener {

	final DownloadManager manager;

	TaskListener(DownloadManager manager) {
		this.manager = manager;
	}

	void onProgress(DownloadTask task) {
		manager.broadcastTaskState(0, task, 0);
	}

	void onCompleted(DownloadTask task) {
		manager.onTaskCompleted(task);
	}

	void onError(DownloadTask task, int code) {
		manager.broadcastTaskState(99, task, code);
	}
}
