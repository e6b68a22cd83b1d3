/*
 * Shows the next ISS pass for an observer location. The location comes from the launching intent,
 * from the device's cached fix, or from two dialogs asking for latitude and then longitude.
 * updateDisplay is the hub: with a location it rebuilds the observer and satellite, fills in the
 * pass details, stores passVisible, passStart and passEnd, and then samples the pass for
 * visibility. The permission flow feeds fetchLastKnownLocation and then updateDisplay. Because
 * these steps share fields, initSatellite must run before updatePassTimes, and updatePassTimes
 * before the visibility loop.
 */
package uk.co.dravenix.isspasstracker;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;

import uk.co.dravenix.isspasstracker.prediction.InvalidTleException;
import uk.co.dravenix.isspasstracker.prediction.ObserverLocation;
import uk.co.dravenix.isspasstracker.prediction.PassPredictor;
import uk.co.dravenix.isspasstracker.prediction.PassResult;
import uk.co.dravenix.isspasstracker.prediction.PredictorFactory;
import uk.co.dravenix.isspasstracker.prediction.Satellite;
import uk.co.dravenix.isspasstracker.prediction.SatelliteNotFoundException;
import uk.co.dravenix.isspasstracker.prediction.Tle;
import uk.co.dravenix.isspasstracker.logging.Logger;
import uk.co.dravenix.isstracker.R;

public class NextPassActivity extends AppCompatActivity {

  /**
   * The intent carries no extras, so the screen opens with no location unless the caller adds a
   * "location" parcelable.
   */
  public static Intent createIntent(Context context) {
    return new Intent(context, NextPassActivity.class);
  }

  /**
   * Both dialogs are kept as fields so that the latitude callback can open the longitude dialog
   * and onDestroy can cancel whichever is showing.
   */
  private MaterialDialog latitudeDialog;
  private MaterialDialog longitudeDialog;
  /**
   * Reset at the start of each manual entry and set by either parse failure; it stops the dialog
   * chain and the recalculation.
   */
  private boolean inputInvalid = false;
  /**
   * Null means no location yet; the manual entry path creates one when needed.
   */
  private Location observerLocation;
  /**
   * Set when both permissions are already held or when the location request is granted; cleared
   * when no cached fix is found.
   */
  private boolean locationPermissionGranted;
  private boolean cameraPermissionGranted;
  /**
   * The observer and satellite are rebuilt by initSatellite on every updateDisplay call that has a
   * location.
   */
  private ObserverLocation observer;
  private Satellite satellite;
  /**
   * Result of willBeSeen for the current observer; it gates both the pass details and the
   * visibility sampling.
   */
  private boolean passVisible;
  /**
   * Set only when a pass prediction succeeds; the sampling loop reads them as its bounds.
   */
  private Date passStart;
  private Date passEnd;

  private void updateDisplay() {
    TextView latitudeDisplay = findViewById(R.id.latitude_location_text_view);
    TextView longitudeDisplay = findViewById(R.id.longitude_location_text_view);
    View rootContainer = findViewById(R.id.root_container);

    // With a location, the coordinates are shown and the pass is recalculated; without one, the
    // "not set" texts and a snackbar are shown instead.
    if (observerLocation != null) {
      latitudeDisplay.setText(getString(R.string.latitude, observerLocation.getLatitude()));
      longitudeDisplay.setText(getString(R.string.longitude, observerLocation.getLongitude()));
      // Order matters: updatePassTimes reads the satellite and observer that initSatellite has
      // just built.
      initSatellite();
      updatePassTimes();
    } else {
      latitudeDisplay.setText(getString(R.string.latitude_not_set));
      longitudeDisplay.setText(getString(R.string.longitude_not_set));
      Snackbar.make(rootContainer, R.string.location_not_set, Snackbar.LENGTH_LONG).show();
    }

    // When the location is null, passVisible keeps its value from the last run; it starts as
    // false.
    if (passVisible) {
      TextView visibleDisplay = findViewById(R.id.visible_text_view);
      boolean satelliteVisible = false;
      // The test time starts at passStart; the end instant itself is never sampled because the
      // comparison is strict.
      long currentTestTime = passStart.getTime();
      // step through the pass in 30 second intervals
      while (currentTestTime < passEnd.getTime()) {
        Date currentDate = new Date(currentTestTime);
        // For a 6-minute pass (360000 ms), samples at 0, 30, … 330 s give at most 12 checks, and
        // the loop stops at the first visible sample.
        boolean visibleAtTime = satellite.getPosition(observer, currentDate).isVisible();

        if (visibleAtTime) {
          satelliteVisible = true;
          break;
        } else {
          currentTestTime += 30000;
        }
      }
      // The yes/no word is put into the general visible template, so one string resource covers
      // both answers.
      String visibleOutput =
          satelliteVisible ? getString(R.string.visible_answer)
              : getString(R.string.not_visible_answer);
      visibleDisplay.setText(getString(R.string.visible, visibleOutput));
    }
  }

  /**
   * Blanks every detail view so values from an earlier location don't remain when there is no pass
   * or the prediction throws.
   */
  private void clearPassViews(TextView passStartTextView, TextView passDurationTextView,
      TextView passEndTextView, TextView aosAzimuthTextView, TextView losAzimuthTextView,
      TextView elevationTextView) {
    Logger.debug("Clearing Text Views");
    passStartTextView.setText("");
    passDurationTextView.setText("");
    passEndTextView.setText("");
    aosAzimuthTextView.setText("");
    losAzimuthTextView.setText("");
    elevationTextView.setText("");
  }

  private void initSatellite() {
    // The TLE is a fixed name line plus two element lines, so predictions always use these
    // elements whatever the current date.
    String[] issTles = {
        "ISS (ZARYA)             ",
        "1 25544U 98067A   16265.57913830  .00003654  00000-0  62934-4 0  9992",
        "2 25544  51.6454 297.1617 0006059 348.9957 111.2298 15.53898467 19982",
    };
    Tle issTle = new Tle(issTles);
    // Uses the Location's altitude; the manual entry path sets it to 10.0 first.
    observer = new ObserverLocation(observerLocation.getLatitude(), observerLocation.getLongitude(),
        observerLocation.getAltitude());
    satellite = PredictorFactory.createSatellite(issTle);
  }

  private void updatePassTimes() {
    // willBeSeen decides whether this observer gets a pass at all; the detail views are only
    // filled when it is true.
    passVisible = satellite.willBeSeen(observer);

    TextView passStartTextView = findViewById(R.id.pass_start_text_view);
    TextView passDurationTextView = findViewById(R.id.pass_duration_text_view);
    TextView passEndTextView = findViewById(R.id.pass_end_text_view);
    TextView aosAzimuthTextView = findViewById(R.id.aos_azimuth_text_view);
    TextView losAzimuthTextView = findViewById(R.id.los_azimuth_text_view);
    TextView elevationTextView = findViewById(R.id.elevation_text_view);
    // Clearing comes first, so a failed or skipped prediction leaves the views empty rather than
    // stale.
    clearPassViews(passStartTextView, passDurationTextView, passEndTextView,
        aosAzimuthTextView, losAzimuthTextView, elevationTextView);

    if (passVisible) {
      try {
        String stringStartTime;
        String stringEndTime;
        String stringStartDate;
        String stringEndDate;

        PassPredictor passPredictor = new PassPredictor(satellite.getTle(), observer);
        // Searches forward from the current time.
        PassResult nextPassResult = passPredictor.nextPass(new Date());
        // Android's date and time formats follow the device locale and its 12/24-hour setting.
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(this);
        java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(this);

        // "#.##" keeps at most two decimals and drops trailing zeros: 6.5 stays "6.5" and 6.0
        // becomes "6"; the same format is used for the maximum elevation.
        DecimalFormat durationFormat = new DecimalFormat("#.##");

        long startTime = nextPassResult.getStartTime().getTime();
        long endTime = nextPassResult.getEndTime().getTime();
        double timeDifference = endTime - startTime;
        // Milliseconds are converted to minutes as a double; a pass from 12:00:00 to 12:06:30
        // gives 390000 ms, which is 6.5 minutes.
        double timeDifferenceMinutes = timeDifference / 60000;

        stringStartTime = timeFormat.format(nextPassResult.getStartTime());
        stringStartDate = dateFormat.format(nextPassResult.getStartTime());
        stringEndTime = timeFormat.format(nextPassResult.getEndTime());
        stringEndDate = dateFormat.format(nextPassResult.getEndTime());

        // Stored for the visibility loop in updateDisplay, which runs straight after this method.
        passStart = nextPassResult.getStartTime();
        passEnd = nextPassResult.getEndTime();

        passStartTextView.setText(getString(R.string.pass_start_time, stringStartDate,
            stringStartTime));
        passDurationTextView.setText(
            getString(R.string.pass_duration, durationFormat.format(timeDifferenceMinutes)));
        passEndTextView.setText(getString(R.string.pass_end_time, stringEndDate, stringEndTime));
        aosAzimuthTextView.setText(getString(R.string.aos_azimuth, nextPassResult.getAosAzimuth()));
        losAzimuthTextView.setText(getString(R.string.los_azimuth, nextPassResult.getLosAzimuth()));
        elevationTextView.setText(
            getString(R.string.max_elevation, durationFormat.format(nextPassResult.getMaxElevation())));
      } catch (InvalidTleException e) {
        // Both prediction failures are only logged, so the views stay blank and passStart and
        // passEnd are not updated.
        Logger.debug("InvalidTle: " + e);
      } catch (SatelliteNotFoundException e) {
        Logger.debug("SatNotFound: " + e);
      }
    } else {
      // When there is no pass, the visible view holds a single "not visible from this location"
      // message instead of the yes/no answer.
      TextView visibleDisplay = findViewById(R.id.visible_text_view);
      String outputString = getString(R.string.not_visible_from_location);
      visibleDisplay.setText(outputString);
    }
  }

  private void requestPermissions() {
    // Location and camera are requested together; their order must match the grantResults indexes
    // used in onRequestPermissionsResult.
    String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA};
    int permissionsRequestCode = 1337;
    try {
      // The flags are set at once only when both permissions are already held; otherwise the
      // request runs asynchronously and the answer arrives in onRequestPermissionsResult.
      if (ActivityCompat
          .checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
          && ActivityCompat.checkSelfPermission(this,
          Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
        locationPermissionGranted = true;
        cameraPermissionGranted = true;
      } else {
        // The user's answer comes later, so a fetchLastKnownLocation called straight after this
        // may still see the flag false; the result callback fetches again.
        ActivityCompat.requestPermissions(this, permissions, permissionsRequestCode);
      }
    } catch (Exception e) {
      e.printStackTrace();
      Logger.debug("Exception in asking for permissions");
    }
  }

  /**
   * Reads only cached fixes: GPS first, then network. Without the permission flag or a fix,
   * observerLocation is left as it was.
   */
  private void fetchLastKnownLocation() {
    LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    if (locationPermissionGranted) {
      // The earlier location is kept so that a lookup with no cached fix puts it back instead of
      // leaving null.
      Location previousLocation = observerLocation;
      observerLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
      if (observerLocation == null) {
        observerLocation =
            mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        Logger.debug("Couldn't get location from gps, trying network...");
        if (observerLocation == null) {
          Logger.debug("Couldn't set location automatically");
          observerLocation = previousLocation;
          // Clearing the flag makes later fetches do nothing until a new permission result sets it
          // again.
          locationPermissionGranted = false;
        } else {
          Logger.debug("Location set via Network Location");
          showLocationUpdatedMessage();
        }
      } else {
        Logger.debug("Location set via GPS");
        showLocationUpdatedMessage();
      }
    }
  }

  /**
   * Shared by the GPS, network and manual entry paths to confirm a new location.
   */
  private void showLocationUpdatedMessage() {
    View rootContainer = findViewById(R.id.root_container);
    Snackbar.make(rootContainer, R.string.location_updated, Snackbar.LENGTH_LONG).show();
    Logger.debug("Displaying location updated message");
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_next_pass);

    // getSupportActionBar is null when the theme has no action bar; the exception is caught, so
    // the screen opens without an up button.
    try {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
    } catch (Exception e) {
      Logger.debug("Unable to set toolbar back button");
    }

    //Get the location of the user from whatever called us
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      // Takes the caller's Location under the "location" key; when it is absent the field stays
      // null and the first display shows "not set".
      observerLocation = extras.getParcelable("location");
    }

    //Get the buttons set up in the GUI
    Button setLocationGpsButton = findViewById(R.id.set_location_gps_button);
    Button setLocationManualButton = findViewById(R.id.set_location_manual_button);
    //assign onClick handlers
    setLocationGpsButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Logger.debug("Checking for permissions");
        // The permission request, the location fetch and the redraw run in that order; if the
        // permission is only granted later, the callback repeats the fetch and the redraw.
        requestPermissions();
        Logger.debug("Setting Location");
        fetchLastKnownLocation();
        Logger.debug("Starting Pass Calculation");
        updateDisplay();
      }
    });
    setLocationManualButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Each manual entry starts clean, so an earlier parse failure does not block this attempt.
        inputInvalid = false;
        // An existing fix is reused and only its coordinates are replaced; a new one gets the
        // provider name "home".
        if (observerLocation == null) {
          observerLocation = new Location("home");
        }
        observerLocation.setAltitude(10.0);

        // Accepts signed decimals of 1 to 9 characters, with "-10.5464" shown as the hint and an
        // empty prefill.
        latitudeDialog = new MaterialDialog.Builder(NextPassActivity.this)
            .title("Enter Observer Latitude:")
            .widgetColorRes(R.color.colorPrimary)
            .inputType(InputType.TYPE_CLASS_NUMBER |
                InputType.TYPE_NUMBER_FLAG_DECIMAL |
                InputType.TYPE_NUMBER_FLAG_SIGNED)
            .inputRangeRes(1, 9, R.color.colorAccent)
            .input("-10.5464", "", new MaterialDialog.InputCallback() {
              @Override
              public void onInput(MaterialDialog dialog, CharSequence input) {
                Logger.debug("onInput");
                try {
                  // Text such as "51.5" parses, but "-" or "." throws NumberFormatException, which
                  // shows a snackbar and ends the chain.
                  double latitudeInput = Double.valueOf(input.toString());
                  observerLocation.setLatitude(latitudeInput);
                } catch (NumberFormatException e) {
                  Logger.debug("Invalid input: " + e.getMessage());
                  inputInvalid = true;
                  View rootContainer = findViewById(R.id.root_container);
                  Snackbar.make(rootContainer, R.string.invalid_latitude_snack_bar,
                      Snackbar.LENGTH_LONG).show();
                }
                // Only a valid latitude opens the next dialog; longitudeDialog has already been
                // built, because both dialogs are created before the first is shown.
                if (!inputInvalid) {
                  longitudeDialog.show();
                }
              }
            }).build();
        // Second step of the chain; it writes into the same observerLocation that the latitude
        // step updated.
        longitudeDialog = new MaterialDialog.Builder(NextPassActivity.this)
            .title("Enter Observer Longitude:")
            .widgetColorRes(R.color.colorPrimary)
            .inputType(InputType.TYPE_CLASS_NUMBER |
                InputType.TYPE_NUMBER_FLAG_DECIMAL |
                InputType.TYPE_NUMBER_FLAG_SIGNED)
            .inputRangeRes(1, 9, R.color.colorAccent)
            .input("-10.5464", "", new MaterialDialog.InputCallback() {
              @Override
              public void onInput(MaterialDialog dialog, CharSequence input) {
                Logger.debug("onInput");
                try {
                  double longitudeInput = Double.valueOf(input.toString());
                  observerLocation.setLongitude(longitudeInput);
                } catch (NumberFormatException e) {
                  Logger.debug("Invalid input: " + e.getMessage());
                  inputInvalid = true;
                  View rootContainer = findViewById(R.id.root_container);
                  Snackbar
                      .make(rootContainer, R.string.invalid_longitude_snack_bar,
                          Snackbar.LENGTH_LONG)
                      .show();
                }
                // A valid longitude completes the pair, so the pass is recalculated and the update
                // is confirmed.
                if (!inputInvalid) {
                  Logger.debug("Doing Pass Calculation");
                  updateDisplay();
                  showLocationUpdatedMessage();
                }
              }
            }).build();
        Logger.debug("Showing Latitude Dialog");
        latitudeDialog.show();
      }
    });
    // First draw: this shows the pass for an intent-supplied location, or the "not set" state.
    updateDisplay();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Showing dialogs are cancelled so they don't outlive the activity window.
    if (latitudeDialog != null && latitudeDialog.isShowing()) {
      latitudeDialog.cancel();
    }
    if (longitudeDialog != null && longitudeDialog.isShowing()) {
      longitudeDialog.cancel();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      // When the up tap is not handled elsewhere, this navigates to the declared parent; CLEAR_TOP
      // reuses an existing parent instance instead of stacking a new one.
      if (!super.onOptionsItemSelected(item)) {
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NavUtils.navigateUpTo(this, upIntent);
      }
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // The answer is matched by permission name, but grantResults is read at the fixed positions 0
    // and 1, following the order of the request array.
    for (String permission : permissions) {
      switch (permission) {
        case Manifest.permission.ACCESS_FINE_LOCATION:
          // A location grant fetches the cached fix and redraws straight away; a denial still runs
          // both, which do nothing because the flag is false.
          locationPermissionGranted = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
          Logger.debug("mHasLocationPermission: " + locationPermissionGranted);
          //If we get permission, set the location and recompute the pass
          fetchLastKnownLocation();
          updateDisplay();
          break;
        case Manifest.permission.CAMERA:
          // The camera result is only recorded here.
          cameraPermissionGranted = (grantResults[1] == PackageManager.PERMISSION_GRANTED);
          Logger.debug("mHasCameraPermission: " + cameraPermissionGranted);
          break;
      }
    }
  }
}
