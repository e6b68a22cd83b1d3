package com.google.firebase.analytics;

import android.content.Context;

/**
 * Stand-in for Firebase Analytics, a service that is not on this machine: it collects nothing.
 */
public final class FirebaseAnalytics {

  private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

  public static FirebaseAnalytics getInstance(Context context) {
    return INSTANCE;
  }
}
