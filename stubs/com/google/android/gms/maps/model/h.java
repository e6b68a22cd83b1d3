package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for Google Maps: a polygon on the map.
 */
public final class h {

  public final List<LatLng> points;
  public final int fillColor;
  private final List<h> map;

  public h(List<h> map, i options) {
    this.map = map;
    points = options.points;
    fillColor = options.fillColor;
  }

  /**
   * Shows or hides the polygon; nothing is drawn here.
   */
  public void a(boolean visible) {
  }

  /**
   * Takes the polygon off the map.
   */
  public void a() {
    map.remove(this);
  }
}
