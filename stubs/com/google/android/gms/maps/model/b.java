package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps: a marker's icon from a drawable resource. Nothing is drawn here.
 */
public final class b {

  private b() {
  }

  public static b a(int resourceId) {
    return new b();
  }
}
