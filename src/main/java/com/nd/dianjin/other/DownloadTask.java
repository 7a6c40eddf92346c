/*
 * Downloads one URL to a file on a new thread per start call, resuming from the current file
 * length with a Range request. Progress, completion and errors go to the listener from that
 * thread. cancel sets a flag that the copy loop checks, which is how pausing stops a running task.
 */
package com.nd.dianjin.other;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 一个HTTP下载任务: 在自己的线程中下载到dir/name, 已有部分时用Range从已下载的字节继续。
 * 错误码为HTTP状态码, 或ERROR_NETWORK(连接或读写失败)。
 */
class DownloadTask {

	static final int ERROR_NETWORK = 1;
	final Context context;
	final String url;
	final String name;
	final String filePath;
	final TaskListener listener;
	private volatile float progress;
	private volatile long fileSize;
	private volatile boolean waiting;
	private volatile boolean cancelled;

	DownloadTask(Context context, String url, String dir, String name, TaskListener listener) throws MalformedURLException {
		// Built only to validate the address: a malformed URL throws here and no task is created.
		new URL(url);
		this.context = context;
		this.url = url;
		this.name = name;
		this.filePath = new File(dir, name).getPath();
		this.listener = listener;
	}

	/**
	 * 开始下载address; restart为true时丢弃已下载的部分。
	 */
	void start(final String address, final boolean restart) {
		// Cleared so a paused task can run again; each call starts another thread.
		cancelled = false;
		new Thread("DownloadTask " + name) {
			@Override
			public void run() {
				download(address, restart);
			}
		}.start();
	}

	private void download(String address, boolean restart) {
		File file = new File(filePath);
		// For example an existing 4000-byte file with restart false asks for bytes=4000-.
		long done = restart || !file.exists() ? 0 : file.length();
		InputStream in = null;
		OutputStream out = null;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(address).openConnection();
			if (done > 0) {
				connection.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = connection.getResponseCode();
			// A 200 reply means the server sent the whole file, so the count starts over and the
			// file is overwritten instead of appended.
			if (code == HttpURLConnection.HTTP_OK) {
				done = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				listener.onError(this, code);
				return;
			}
			// The total is bytes already on disk plus what this reply carries: 4000 + 6000 gives
			// 10000.
			fileSize = done + connection.getContentLengthLong();
			in = connection.getInputStream();
			out = new FileOutputStream(file, done > 0);
			byte[] buffer = new byte[8192];
			int read;
			// Starting from the current progress means the listener is told only when the whole
			// percent changes, e.g. once when 41.9 becomes 42.1.
			int reported = (int) progress;
			// a read that returns after cancel() (pause) writes nothing: the resumed task appends from the old length
			while (!cancelled && (read = in.read(buffer)) != -1 && !cancelled) {
				out.write(buffer, 0, read);
				done += read;
				progress = fileSize > 0 ? done * 100f / fileSize : 0;
				if ((int) progress != reported) {
					reported = (int) progress;
					listener.onProgress(this);
				}
			}
			out.close();
			// A cancelled task neither completes nor reports an error; the partial file is kept
			// for resuming.
			if (!cancelled) {
				listener.onCompleted(this);
			}
		} catch (IOException e) {
			if (!cancelled) {
				listener.onError(this, ERROR_NETWORK);
			}
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (connection != null) connection.disconnect();
		}
	}

	void cancel() {
		// Only sets the flag; the download thread stops at its next check.
		cancelled = true;
	}

	static String getErrorInfo(Context ctx, int code) {
		// Network failures get a fixed message; any other code is shown as the server's status.
		return code == ERROR_NETWORK ? "网络连接失败" : "下载失败，服务器返回" + code;
	}

	float getProgress() {
		return progress;
	}

	void setProgress(float progress) {
		this.progress = progress;
	}

	long getFileSize() {
		return fileSize;
	}

	String getFilePath() {
		return filePath;
	}

	String getName() {
		return name;
	}

	String getUrl() {
		return url;
	}

	boolean isWaiting() {
		return waiting;
	}

	void setWaiting(boolean waiting) {
		this.waiting = waiting;
	}
}
