package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps: a marker on the map.
 */
public final class Marker {

  private LatLng position;

  public Marker(MarkerOptions options) {
    position = options.position;
  }

  public LatLng getPosition() {
    return position;
  }

  public void setPosition(LatLng position) {
    this.position = position;
  }
}
