package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps: what a new marker is to be. Only its position is kept; the rest is
 * drawing, and nothing is drawn here.
 */
public final class f {

  LatLng position;

  public f a(LatLng position) {
    this.position = position;
    return this;
  }

  public f a(float anchorU, float anchorV) {
    return this;
  }

  public f a(b icon) {
    return this;
  }

  public f a(float alpha) {
    return this;
  }
}
