package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for Crashlytics: records a caught exception, here in the local log, once started.
 */
public final class a_2 {

  public static void a(Throwable throwable) {
    if (Crashlytics.started) {
      Log.e(Crashlytics.TAG, "caught exception", throwable);
    }
  }
}
