package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps: a polygon to draw, its points and fill colour.
 */
public final class i {

  final List<LatLng> points = new ArrayList<>();
  int fillColor;

  public i a(LatLng point) {
    points.add(point);
    return this;
  }

  public i a(Iterable<LatLng> points) {
    for (LatLng point : points) {
      this.points.add(point);
    }
    return this;
  }

  public i a(float strokeWidth) {
    return this;
  }

  public i a(int strokeColor) {
    return this;
  }

  public i a(boolean geodesic) {
    return this;
  }

  public i b(float zIndex) {
    return this;
  }

  public i b(int fillColor) {
    this.fillColor = fillColor;
    return this;
  }
}
