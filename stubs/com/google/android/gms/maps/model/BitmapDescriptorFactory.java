package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps: makes a marker's icon from a drawable resource.
 */
public final class BitmapDescriptorFactory {

  public static BitmapDescriptor fromResource(int resourceId) {
    return new BitmapDescriptor();
  }
}
