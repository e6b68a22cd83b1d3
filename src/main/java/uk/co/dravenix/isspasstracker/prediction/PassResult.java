/*
 * Read-only view of one predict4java pass. Each getter forwards to the wrapped SatPassTime with no
 * conversion.
 */
package uk.co.dravenix.isspasstracker.prediction;

import java.util.Date;

import uk.me.g4dpz.satellite.SatPassTime;

/**
 * One pass over the observer: its times, azimuths in whole degrees and elevation in degrees.
 */
public class PassResult {

  private final SatPassTime pass;

  PassResult(SatPassTime pass) {
    this.pass = pass;
  }

  public Date getStartTime() {
    return pass.getStartTime();
  }

  public Date getEndTime() {
    return pass.getEndTime();
  }

  public int getAosAzimuth() {
    return pass.getAosAzimuth();
  }

  public int getLosAzimuth() {
    return pass.getLosAzimuth();
  }

  public double getMaxElevation() {
    return pass.getMaxEl();
  }
}
