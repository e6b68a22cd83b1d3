package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for Google Maps: a polygon on the map.
 */
public final class Polygon {

  public final List<LatLng> points;
  public final int fillColor;
  private final List<Polygon> map;

  public Polygon(List<Polygon> map, PolygonOptions options) {
    this.map = map;
    points = options.points;
    fillColor = options.fillColor;
  }

  /**
   * Shows or hides the polygon; nothing is drawn here.
   */
  public void setVisible(boolean visible) {
  }

  /**
   * Takes the polygon off the map.
   */
  public void remove() {
    map.remove(this);
  }
}
