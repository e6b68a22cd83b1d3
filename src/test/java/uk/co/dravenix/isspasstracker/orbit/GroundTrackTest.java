/*
 * Checks the Sun's declination and the day-night terminator line that GroundTrack computes, at the
 * two solstices, where their extremes are easy to state.
 */
package uk.co.dravenix.isspasstracker.orbit;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.List;

import org.junit.Test;

public class GroundTrackTest {

  private static final long JUNE_SOLSTICE_NOON_UTC = 1782043200000L;   // 2026-06-21 12:00 UTC
  private static final long DECEMBER_SOLSTICE_NOON_UTC = 1797854400000L; // 2026-12-21 12:00 UTC

  @Test
  public void sunDeclinationPeaksAtTheSolstices() {
    // 23.44 degrees is Earth's axial tilt, which the declination reaches at the solstices; the
    // 0.05 degree tolerance allows for small error in the computed position.
    assertEquals(23.44, SunPosition.sunPosition(JUNE_SOLSTICE_NOON_UTC).declination, 0.05);
    assertEquals(-23.44, SunPosition.sunPosition(DECEMBER_SOLSTICE_NOON_UTC).declination, 0.05);
  }

  @Test
  public void terminatorCrossesTheEquatorAtDawnAndReachesThePolarCircles() {
    List<LatLng> terminator = GroundTrack.groundTrack(new Date(JUNE_SOLSTICE_NOON_UTC));
    // The assertions below treat index 0 as the dawn crossing of the equator, and indexes 90 and
    // 270 as the line's northern and southern extremes.
    assertEquals(360, terminator.size());
    // At 12:00 UTC the Sun stands over longitude 0, so the dawn line crosses the equator at -90.
    assertEquals(0, terminator.get(0).latitude, 1e-9);
    assertEquals(-90, terminator.get(0).longitude, 1e-6);
    // In June the night side reaches down to the Arctic circle, and the day side to the Antarctic.
    assertEquals(66.56, terminator.get(90).latitude, 0.05);
    // Math.abs accepts either 180 or -180, which name the same meridian.
    assertEquals(180, Math.abs(terminator.get(90).longitude), 1e-6);
    assertEquals(-66.56, terminator.get(270).latitude, 0.05);
    assertEquals(0, terminator.get(270).longitude, 1e-6);
  }
}
