package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Stand-in for the starter of Crashlytics, a crash reporting service that is not on this machine.
 */
public final class Fabric {

  public static void with(Context context, Crashlytics kit) {
    kit.start();
  }
}
