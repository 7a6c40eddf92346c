/*
 * Static wrappers passing tag and message to Android's log at debug, info or verbose level.
 */
package com.nd.dianjin.other;

import android.util.Log;

class Logger {

	static void debug(String tag, String message) {
		Log.d(tag, message);
	}

	static void info(String tag, String message) {
		Log.i(tag, message);
	}

	static void verbose(String tag, String message) {
		Log.v(tag, message);
	}
}
