package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps: what a new marker is to be. Only its position is kept; the rest is
 * drawing, and nothing is drawn here.
 */
public final class MarkerOptions {

  LatLng position;

  public MarkerOptions position(LatLng position) {
    this.position = position;
    return this;
  }

  public MarkerOptions anchor(float anchorU, float anchorV) {
    return this;
  }

  public MarkerOptions icon(BitmapDescriptor icon) {
    return this;
  }

  public MarkerOptions alpha(float alpha) {
    return this;
  }
}
