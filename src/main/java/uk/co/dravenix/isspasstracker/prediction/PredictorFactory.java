/*
 * Builds a Satellite that keeps its Tle alongside the predict4java model made from the same
 * elements.
 */
package uk.co.dravenix.isspasstracker.prediction;

import uk.me.g4dpz.satellite.SatelliteFactory;

public final class PredictorFactory {

  public static Satellite createSatellite(Tle tle) {
    return new Satellite(tle, SatelliteFactory.createSatellite(tle.elements));
  }
}
