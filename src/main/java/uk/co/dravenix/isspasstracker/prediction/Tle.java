/*
 * Parses the three lines into predict4java's TLE, which PredictorFactory and PassPredictor read
 * through the package-private field.
 */
package uk.co.dravenix.isspasstracker.prediction;

import uk.me.g4dpz.satellite.TLE;

/**
 * A two-line element set: the name line, then the two element lines.
 */
public class Tle {

  final TLE elements;

  public Tle(String[] lines) {
    elements = new TLE(lines);
  }
}
