/*
 * Checked wrapper for predict4java's TLE error, keeping the library exception as its cause.
 */
package uk.co.dravenix.isspasstracker.prediction;

public class InvalidTleException extends Exception {

  InvalidTleException(Throwable cause) {
    super(cause);
  }
}
