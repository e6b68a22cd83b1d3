package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps: a line to draw, its points and colour.
 */
public final class k {

  public final List<LatLng> points = new ArrayList<>();
  public int color;

  public k a(Iterable<LatLng> points) {
    for (LatLng point : points) {
      this.points.add(point);
    }
    return this;
  }

  public k a(float width) {
    return this;
  }

  public k a(int color) {
    this.color = color;
    return this;
  }

  public k a(boolean geodesic) {
    return this;
  }
}
