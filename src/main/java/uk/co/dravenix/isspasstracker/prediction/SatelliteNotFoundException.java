/*
 * Checked wrapper for predict4java's satellite-not-found error, keeping it as its cause.
 */
package uk.co.dravenix.isspasstracker.prediction;

public class SatelliteNotFoundException extends Exception {

  SatelliteNotFoundException(Throwable cause) {
    super(cause);
  }
}
