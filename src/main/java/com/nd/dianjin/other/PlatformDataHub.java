/*
 * Shared singleton holding the download folder name and broadcast action.
 */
package com.nd.dianjin.other;

import android.content.Context;

import java.io.File;

/**
 * 下载所用的公共数据: 下载目录名与下载状态广播的action。
 */
public class PlatformDataHub {

	private static final PlatformDataHub INSTANCE = new PlatformDataHub();
	public String mDownloadDir = "dianjin_download";
	public String mBroadcastAction = "com.nd.dianjin.other.DOWNLOAD_STATE";

	public static PlatformDataHub getInstance() {
		return INSTANCE;
	}

	public String getDownloadDirPath(Context context) {
		// Falls back to the internal files folder when external storage is unavailable and this
		// returns null.
		File base = context.getExternalFilesDir(null);
		return new File(base != null ? base : context.getFilesDir(), mDownloadDir).getPath();
	}
}
