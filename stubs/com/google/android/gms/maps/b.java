package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Maps: makes camera moves.
 */
public final class b {

  public static a a(LatLng target) {
    return new a(target);
  }
}
