package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for Crashlytics, a crash reporting service that is not on this machine. It sends
 * nothing: once started, caught exceptions go to the local log.
 */
public class Crashlytics {

  static final String TAG = "Crashlytics";
  static boolean started;

  public void start() {
    started = true;
    Log.i(TAG, "crash reporting started");
  }

  /**
   * Records a caught exception, here in the local log, once started.
   */
  public static void logException(Throwable throwable) {
    if (started) {
      Log.e(TAG, "caught exception", throwable);
    }
  }
}
