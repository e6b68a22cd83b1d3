package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps: the map's controls. Nothing is drawn or touched here, so the settings
 * change nothing.
 */
public final class UiSettings {

  public void setZoomControlsEnabled(boolean enabled) {
  }

  public void setCompassEnabled(boolean enabled) {
  }

  public void setMyLocationButtonEnabled(boolean enabled) {
  }

  public void setMapToolbarEnabled(boolean enabled) {
  }
}
