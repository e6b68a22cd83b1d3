package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps: told when the map is ready.
 */
public interface e {

  void a(c map);
}
