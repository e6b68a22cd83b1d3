package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Maps: makes camera moves.
 */
public final class CameraUpdateFactory {

  public static CameraUpdate newLatLng(LatLng target) {
    return new CameraUpdate(target);
  }
}
