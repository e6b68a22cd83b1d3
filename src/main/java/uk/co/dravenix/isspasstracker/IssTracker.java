/*
 * Application entry that forces the dark night theme for the whole app, starts Crashlytics through
 * Fabric and keeps the application context in a static field.
 */
package uk.co.dravenix.isspasstracker;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.support.v7.app.AppCompatDelegate;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class IssTracker extends Application {

  /**
   * Holds the application-wide context, not an activity, so the static reference does not keep any
   * screen alive.
   */
  @SuppressLint("StaticFieldLeak")
  private static Context appContext;

  static {
    // Set in a static block so the night mode is in place before the first activity is created.
    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    Fabric.with(this, new Crashlytics());
    appContext = getApplicationContext();
  }
}
