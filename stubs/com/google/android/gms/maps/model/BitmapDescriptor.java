package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps: a marker's icon. Nothing is drawn here.
 */
public final class BitmapDescriptor {

  BitmapDescriptor() {
  }
}
