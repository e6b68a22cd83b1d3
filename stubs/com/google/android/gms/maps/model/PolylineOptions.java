package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps: a line to draw, its points and colour.
 */
public final class PolylineOptions {

  public final List<LatLng> points = new ArrayList<>();
  /**
   * Defaults to 0 here, unlike Google Maps, where a line whose colour is never set is opaque
   * black.
   */
  public int color;

  public PolylineOptions addAll(Iterable<LatLng> points) {
    for (LatLng point : points) {
      this.points.add(point);
    }
    return this;
  }

  public PolylineOptions width(float width) {
    return this;
  }

  public PolylineOptions color(int color) {
    this.color = color;
    return this;
  }

  public PolylineOptions geodesic(boolean geodesic) {
    return this;
  }
}
