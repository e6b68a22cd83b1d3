package a.a.a.a;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Stand-in for the starter of Crashlytics, a crash reporting service that is not on this machine.
 */
public final class c {

  public static void a(Context context, Crashlytics kit) {
    kit.start();
  }
}
