/*
 * Pairs a Tle with the library model built from it. Positions and visibility are asked of the
 * model with the observer's ground station, and each position comes back wrapped in a
 * SatellitePosition.
 */
package uk.co.dravenix.isspasstracker.prediction;

import java.util.Date;

/**
 * A satellite propagated from its element set by predict4java's SGP4 model.
 */
public class Satellite {

  private final Tle tle;
  private final uk.me.g4dpz.satellite.Satellite model;

  Satellite(Tle tle, uk.me.g4dpz.satellite.Satellite model) {
    this.tle = tle;
    this.model = model;
  }

  public SatellitePosition getPosition(ObserverLocation observer, Date date) {
    // A new wrapper on every call; nothing is cached between dates.
    return new SatellitePosition(model.getPosition(observer.groundStation, date));
  }

  /**
   * False where the orbit never rises above the observer's horizon.
   */
  public boolean willBeSeen(ObserverLocation observer) {
    return model.willBeSeen(observer.groundStation);
  }

  public Tle getTle() {
    return tle;
  }
}
