/*
 * Robolectric tests of the next-pass screen, opened directly with an intent that carries a
 * Location extra or none. Expected values are computed with predict4java itself from the same
 * element set and observer, so the checks pin the screen's formatting rather than the orbit. The
 * location can change in three ways: the opening extra, the GPS button after a permission answer,
 * and the two manual-entry dialogs, and each must refresh the pass text. Helpers for fixes,
 * permissions and snackbar text come from HomeActivityTest.
 */
package uk.co.dravenix.isspasstracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.DecimalFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import uk.co.dravenix.isstracker.R;
import uk.me.g4dpz.satellite.GroundStationPosition;
import uk.me.g4dpz.satellite.PassPredictor;
import uk.me.g4dpz.satellite.SatPassTime;
import uk.me.g4dpz.satellite.TLE;

@RunWith(RobolectricTestRunner.class)
public class NextPassActivityTest {

  /**
   * A null location opens the screen with no extra at all, which the screen treats as not set.
   */
  static NextPassActivity open(Location location) {
    Intent intent = NextPassActivity.createIntent(RuntimeEnvironment.getApplication());
    if (location != null) {
      intent.putExtra("location", location);
    }
    return Robolectric.buildActivity(NextPassActivity.class, intent).setup().get();
  }

  static String text(NextPassActivity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  static void enter(String input) {
    // Takes the latest dialog, so call it only while the entry dialog is the one showing.
    MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
    dialog.getInputEditText().setText(input);
    // The text is set first because the positive button can be disabled while the field is empty,
    // as the manual-entry test checks.
    dialog.getActionButton(DialogAction.POSITIVE).performClick();
  }

  @Test
  public void showsWhatPredict4javaGivesForTheLocation() throws Exception {
    NextPassActivity activity = open(HomeActivityTest.fix("home", 51.5, -0.12));
    // Same element set and observer as the screen is expected to use, with altitude 0.
    SatPassTime pass = new PassPredictor(new TLE(new String[] {
        "ISS (ZARYA)             ",
        "1 25544U 98067A   16265.57913830  .00003654  00000-0  62934-4 0  9992",
        "2 25544  51.6454 297.1617 0006059 348.9957 111.2298 15.53898467 19982"}),
        new GroundStationPosition(51.5, -0.12, 0)).nextSatPass(new Date());
    DecimalFormat twoDecimals = new DecimalFormat("#.##");
    // Example: a pass from 12:00:00 to 12:09:30 is 570000 ms, or 9.5 min, shown as "Duration: 9.5
    // min" since #.## drops trailing zeros.
    double minutes = (pass.getEndTime().getTime() - pass.getStartTime().getTime()) / 60000.0;

    // Coordinates are shown with four decimal places, so 51.5 becomes 51.5000.
    assertEquals("Latitude: 51.5000", text(activity, R.id.latitude_location_text_view));
    assertEquals("Longitude: -0.1200", text(activity, R.id.longitude_location_text_view));
    // Only the date part is checked, through the device's medium date format, so time zone and
    // clock formatting are left open.
    assertTrue(text(activity, R.id.pass_start_text_view).contains(
        android.text.format.DateFormat.getMediumDateFormat(activity).format(pass.getStartTime())));
    assertEquals("Duration: " + twoDecimals.format(minutes) + " min",
        text(activity, R.id.pass_duration_text_view));
    assertEquals("AOS azimuth: " + pass.getAosAzimuth() + "°",
        text(activity, R.id.aos_azimuth_text_view));
    assertEquals("LOS azimuth: " + pass.getLosAzimuth() + "°",
        text(activity, R.id.los_azimuth_text_view));
    String elevation = text(activity, R.id.elevation_text_view);
    // Elevation is compared as a number within 0.1 after stripping every character but digits and
    // dots, which also strips any minus sign.
    assertEquals(pass.getMaxEl(), Double.parseDouble(elevation.replaceAll("[^0-9.]", "")), 0.1);
    assertEquals("Visible: yes", text(activity, R.id.visible_text_view));
  }

  @Test
  public void aLocationWhereTheIssNeverRisesHasNoPass() {
    // At this latitude the screen reports no visibility and leaves the pass start empty.
    NextPassActivity activity = open(HomeActivityTest.fix("home", 85, 0));
    assertEquals("Not visible from location", text(activity, R.id.visible_text_view));
    assertEquals("", text(activity, R.id.pass_start_text_view));
  }

  @Test
  public void withoutALocationNothingIsComputed() {
    // Without an extra, nothing is computed and a snackbar says the location is not set.
    NextPassActivity activity = open(null);
    assertEquals("Latitude: not set", text(activity, R.id.latitude_location_text_view));
    assertEquals("", text(activity, R.id.pass_start_text_view));
    assertEquals("Location not set", HomeActivityTest.snackbarText(activity.findViewById(R.id.root_container)));
  }

  @Test
  public void gpsButtonAsksForPermissionThenTakesTheGpsFixElseTheNetworkOne() {
    NextPassActivity activity = open(null);
    // The click asks for permissions first; the fix is read only once the answer arrives.
    activity.findViewById(R.id.set_location_gps_button).performClick();
    String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
    // GPS has no fix, so the network provider's fix at 10, 20 must be used instead.
    HomeActivityTest.grantPermissions(null);
    Application app = RuntimeEnvironment.getApplication();
    shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
        .setLastKnownLocation(LocationManager.NETWORK_PROVIDER,
            HomeActivityTest.fix(LocationManager.NETWORK_PROVIDER, 10, 20));
    // The requested names are echoed back with both granted.
    activity.onRequestPermissionsResult(1337, asked,
        new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    assertEquals("Latitude: 10.0000", text(activity, R.id.latitude_location_text_view));
    assertFalse(text(activity, R.id.pass_start_text_view).isEmpty());
    assertEquals("Location updated",
        HomeActivityTest.snackbarText(activity.findViewById(R.id.root_container)));

    // With permission already held, the button reads the new GPS fix at once without asking again.
    HomeActivityTest.grantPermissions(HomeActivityTest.fix(LocationManager.GPS_PROVIDER, 30, 40));
    activity.findViewById(R.id.set_location_gps_button).performClick();
    assertEquals("Latitude: 30.0000", text(activity, R.id.latitude_location_text_view));
  }

  @Test
  public void gpsButtonWithoutAFixKeepsTheLocationShown() {
    NextPassActivity activity = open(HomeActivityTest.fix("home", 51.5, -0.12));
    // Permission held but neither provider has a fix, so the location shown must not change.
    HomeActivityTest.grantPermissions(null);
    activity.findViewById(R.id.set_location_gps_button).performClick();
    assertEquals("Latitude: 51.5000", text(activity, R.id.latitude_location_text_view));
  }

  @Test
  public void manualLocationTakesLatitudeThenLongitude() {
    NextPassActivity activity = open(null);
    activity.findViewById(R.id.set_location_manual_button).performClick();
    MaterialDialog latitudeDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
    // The latitude dialog's positive button starts disabled while the field is empty.
    assertFalse(latitudeDialog.getActionButton(DialogAction.POSITIVE).isEnabled());
    enter("12.5");
    // A valid latitude opens a second dialog, for the longitude.
    assertNotSame(latitudeDialog, ShadowDialog.getLatestDialog());
    enter("-7.25");
    // Runs whatever was posted after the longitude entry before the checks.
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals("Latitude: 12.5000", text(activity, R.id.latitude_location_text_view));
    assertEquals("Longitude: -7.2500", text(activity, R.id.longitude_location_text_view));
    assertFalse(text(activity, R.id.pass_start_text_view).isEmpty());
    assertEquals("Location updated", HomeActivityTest.snackbarText(activity.findViewById(R.id.root_container)));
  }

  @Test
  public void manualLatitudeThatIsNoNumberStopsTheEntry() {
    NextPassActivity activity = open(null);
    activity.findViewById(R.id.set_location_manual_button).performClick();
    Dialog latitudeDialog = ShadowDialog.getLatestDialog();
    // "1-2" uses only number characters but is not a number, so entry stops: no longitude dialog,
    // an error snackbar and no location.
    enter("1-2");
    assertSame(latitudeDialog, ShadowDialog.getLatestDialog());
    assertEquals("Invalid latitude", HomeActivityTest.snackbarText(activity.findViewById(R.id.root_container)));
    assertEquals("Latitude: not set", text(activity, R.id.latitude_location_text_view));
  }

  @Test
  public void upGoesToTheHomeScreen() {
    NextPassActivity activity = open(HomeActivityTest.fix("home", 51.5, -0.12));
    shadowOf(activity).clickMenuItem(android.R.id.home);
    // Up starts the home screen and finishes this one.
    Intent up = shadowOf(activity).getNextStartedActivity();
    assertEquals(HomeActivity.class.getName(), up.getComponent().getClassName());
    assertTrue(activity.isFinishing());
  }
}
