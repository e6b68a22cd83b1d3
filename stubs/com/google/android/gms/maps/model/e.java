package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps: a marker on the map.
 */
public final class e {

  private LatLng position;

  public e(f options) {
    position = options.position;
  }

  public LatLng a() {
    return position;
  }

  public void a(LatLng position) {
    this.position = position;
  }
}
