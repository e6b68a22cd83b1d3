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
}
