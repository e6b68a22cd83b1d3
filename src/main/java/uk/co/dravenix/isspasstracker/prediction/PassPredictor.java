/*
 * Adapts predict4java's pass predictor to this package's types. It builds the library predictor
 * from a Tle and an ObserverLocation and maps the library's two checked exceptions onto this
 * package's own, so callers never touch library types.
 */
package uk.co.dravenix.isspasstracker.prediction;

import java.util.Date;

public class PassPredictor {

  private final uk.me.g4dpz.satellite.PassPredictor predictor;

  public PassPredictor(Tle tle, ObserverLocation observer)
      throws InvalidTleException, SatelliteNotFoundException {
    try {
      // Both exceptions can arise here as well as in nextPass, so callers must handle both in both
      // places.
      predictor = new uk.me.g4dpz.satellite.PassPredictor(tle.elements, observer.groundStation);
    } catch (uk.me.g4dpz.satellite.InvalidTleException e) {
      throw new InvalidTleException(e);
    } catch (uk.me.g4dpz.satellite.SatNotFoundException e) {
      throw new SatelliteNotFoundException(e);
    }
  }

  /**
   * The first pass that is under way at, or starts after, the given time.
   */
  public PassResult nextPass(Date start) throws InvalidTleException, SatelliteNotFoundException {
    try {
      // Each call wraps the library pass in a new PassResult.
      return new PassResult(predictor.nextSatPass(start));
    } catch (uk.me.g4dpz.satellite.InvalidTleException e) {
      throw new InvalidTleException(e);
    } catch (uk.me.g4dpz.satellite.SatNotFoundException e) {
      throw new SatelliteNotFoundException(e);
    }
  }
}
