/*
 * Keeps only the points and fill colour; stroke, geodesic and z-index settings are dropped here,
 * unlike Google Maps, which keeps them.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps: a polygon to draw, its points and fill colour.
 */
public final class PolygonOptions {

  final List<LatLng> points = new ArrayList<>();
  int fillColor;

  public PolygonOptions add(LatLng point) {
    points.add(point);
    return this;
  }

  public PolygonOptions addAll(Iterable<LatLng> points) {
    for (LatLng point : points) {
      this.points.add(point);
    }
    return this;
  }

  public PolygonOptions strokeWidth(float strokeWidth) {
    return this;
  }

  public PolygonOptions strokeColor(int strokeColor) {
    return this;
  }

  public PolygonOptions geodesic(boolean geodesic) {
    return this;
  }

  public PolygonOptions zIndex(float zIndex) {
    return this;
  }

  public PolygonOptions fillColor(int fillColor) {
    this.fillColor = fillColor;
    return this;
  }
}
