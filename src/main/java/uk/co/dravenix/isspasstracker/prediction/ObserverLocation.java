/*
 * Holds the observer as a predict4java ground station, which Satellite and PassPredictor hand
 * straight to the library.
 */
package uk.co.dravenix.isspasstracker.prediction;

import uk.me.g4dpz.satellite.GroundStationPosition;

/**
 * Where the observer stands: latitude and longitude in degrees, altitude in metres.
 */
public class ObserverLocation {

  final GroundStationPosition groundStation;

  public ObserverLocation(double latitude, double longitude, double altitude) {
    groundStation = new GroundStationPosition(latitude, longitude, altitude);
  }
}
