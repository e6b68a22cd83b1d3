package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps: the map's controls and gestures. Nothing is drawn or touched here, so
 * the settings change nothing.
 */
public final class g {

  public void a(boolean enabled) {
  }

  public void b(boolean enabled) {
  }

  public void c(boolean enabled) {
  }

  public void d(boolean enabled) {
  }
}
