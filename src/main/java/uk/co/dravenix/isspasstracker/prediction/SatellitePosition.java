/*
 * Converts the library's radians into degrees on each read; the wrapped SatPos is never changed.
 */
package uk.co.dravenix.isspasstracker.prediction;

import uk.me.g4dpz.satellite.SatPos;

/**
 * The sub-satellite point in degrees, longitude within -180..180, seen from one observer.
 */
public class SatellitePosition {

  private final SatPos position;

  SatellitePosition(SatPos position) {
    this.position = position;
  }

  public double getLatitude() {
    // Radians to degrees, with no range shift.
    return Math.toDegrees(position.getLatitude());
  }

  public double getLongitude() {
    // predict4java gives 0..2π east; the map wants -180..180.
    double longitude = Math.toDegrees(position.getLongitude());
    // Example: 3.6 rad is about 206.3°, returned as about -153.7°; exactly 180 is left as 180.
    return longitude > 180 ? longitude - 360 : longitude;
  }

  /**
   * The footprint: 360 [latitude, longitude] pairs in degrees.
   */
  public double[][] getRangeCircle() {
    return position.getRangeCircle();
  }

  /**
   * True while the satellite is above the observer's horizon.
   */
  public boolean isVisible() {
    return position.isAboveHorizon();
  }
}
