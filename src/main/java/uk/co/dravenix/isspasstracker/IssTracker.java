package uk.co.dravenix.isspasstracker;

import a.a.a.a.c;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.support.v7.app.AppCompatDelegate;

import com.crashlytics.android.Crashlytics;

public class IssTracker extends Application {

  @SuppressLint("StaticFieldLeak")
  private static Context appContext;

  static {
    // Runs once when the class loads, before any activity exists, so every screen starts in night
    // mode.
    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    c.a(this, new Crashlytics());
    appContext = getApplicationContext();
  }
}
