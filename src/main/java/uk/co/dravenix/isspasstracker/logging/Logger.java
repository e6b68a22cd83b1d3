package uk.co.dravenix.isspasstracker.logging;

import android.util.Log;

import uk.co.dravenix.isspasstracker.AppConfig;

public class Logger {

	/**
	 * Read once from AppConfig.debugMode; when false, debug calls log nothing.
	 */
	private static final boolean debugEnabled = AppConfig.debugMode;
	
	public static void debug(String message) {
		if (debugEnabled) {
			Log.d("dravenix", message);
		}
	}
	
}
