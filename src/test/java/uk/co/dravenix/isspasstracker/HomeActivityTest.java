/*
 * Robolectric tests of the home screen. Each test starts the app from its launch intent through
 * launch(), which stores the controller in the static home so stopTracking can tear it down
 * afterwards. Timing rests on tick(): a real sleep lets the background tracking thread run, and
 * idling the main looper then delivers what it posted, so most checks on markers, polygons and the
 * camera follow at least one tick. Billing tests stage the store package and purchases before
 * launch, because billing setup runs as the activity starts. NextPassActivityTest reuses several
 * helpers from this file.
 */
package uk.co.dravenix.isspasstracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.vending.billing.InAppBillingService;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolylineOptions;

import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import uk.co.dravenix.isspasstracker.orbit.GroundTrack;
import uk.co.dravenix.isspasstracker.prediction.ObserverLocation;
import uk.co.dravenix.isspasstracker.prediction.PredictorFactory;
import uk.co.dravenix.isspasstracker.prediction.SatellitePosition;
import uk.co.dravenix.isspasstracker.prediction.Tle;
import uk.co.dravenix.isstracker.R;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

  /**
   * Expected video addresses, compared with the URI the VideoView is playing.
   */
  static final String STREAM_1 =
      "http://iphone-streaming.ustream.tv/uhls/17074538/streams/live/iphone/playlist.m3u8";
  static final String STREAM_2 =
      "http://iphone-streaming.ustream.tv/uhls/9408562/streams/live/iphone/playlist.m3u8";

  static ActivityController<HomeActivity> home;

  /** Starts the app as the launcher does and lets it track for a second. */
  static HomeActivity launch() throws InterruptedException {
    Application app = RuntimeEnvironment.getApplication();
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    // setup() drives the activity through create, start and resume to visible, so tracking is
    // under way on return.
    home = Robolectric.buildActivity(HomeActivity.class, launcher).setup();
    tick();
    return home.get();
  }

  /** At least one round of the tracking thread, and as long on the main looper. */
  static void tick() throws InterruptedException {
    // Real time for the tracking thread, which the looper shadow does not drive.
    Thread.sleep(1500);
    // Then runs whatever the thread posted and advances the main clock by the same span.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
  }

  static GoogleMap map(HomeActivity activity) throws InterruptedException {
    // One-element array so the lambda can hand back the map; it stays null until the callback runs
    // during the tick.
    GoogleMap[] map = new GoogleMap[1];
    ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
        .getMapAsync(ready -> map[0] = ready);
    // getMapAsync answers through the looper, so the map is filled in only after this.
    tick();
    return map[0];
  }

  static Location fix(String provider, double latitude, double longitude) {
    Location location = new Location(provider);
    location.setLatitude(latitude);
    location.setLongitude(longitude);
    return location;
  }

  /**
   * Grants location and camera and sets the GPS last-known fix; passing null leaves GPS with no
   * fix, which NextPassActivityTest uses for the missing-fix cases.
   */
  static void grantPermissions(Location gps) {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.CAMERA);
    shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
        .setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
  }

  /** Frames for the drawer's animation, which moves as the window is drawn. */
  static void frames(HomeActivity activity) {
    // The bitmap is sized from the decor view, so this must run after layout, which launch has
    // already done.
    View window = activity.getWindow().getDecorView();
    Canvas canvas = new Canvas(
        Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
    // Twenty 50 ms steps, one second in all, each followed by a draw so the animation advances.
    for (int frame = 0; frame < 20; frame++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      window.draw(canvas);
    }
  }

  static String snackbarText(View root) {
    // Lets the snackbar's show message run before its text view is looked up.
    shadowOf(Looper.getMainLooper()).idle();
    return ((TextView) root.findViewById(android.support.design.R.id.snackbar_text)).getText()
        .toString();
  }

  /**
   * Marks the app as installed by the store in every case; the store package itself is added only
   * when asked, which decides whether IabHelper setup succeeds.
   */
  static void installFromStore(boolean storeInstalled) {
    Application app = RuntimeEnvironment.getApplication();
    app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
    if (storeInstalled) {
      PackageInfo store = new PackageInfo();
      store.packageName = "com.android.vending";
      shadowOf(app.getPackageManager()).installPackage(store);
    }
  }

  static long logCount(String tag, String text) {
    // Counts log entries under the tag whose message contains the text, so one entry holding it
    // twice counts once.
    return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.contains(text)).count();
  }

  @After
  public void stopTracking() {
    // Only a live activity is paused, stopped and destroyed; resetting home keeps one test's
    // controller out of the next.
    if (home != null && !home.get().isDestroyed()) {
      home.pause().stop().destroy();
    }
    home = null;
  }

  @Test
  public void launcherStartsTheHomeScreen() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    // Checks the manifest's launcher entry before launching through it.
    assertEquals(HomeActivity.class.getName(), launcher.getComponent().getClassName());
    HomeActivity activity = launch();

    // Night mode and the single Crashlytics start entry must both be set during launch.
    assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    assertEquals(1, logCount("Crashlytics", "started"));
    assertTrue(activity.getSupportActionBar().isShowing());
    View map = activity.findViewById(R.id.map);
    View video = activity.findViewById(R.id.videoView);
    assertTrue(map.isShown() && video.isShown() && map.getWidth() > 0);
    // Map and video sit side by side, map on the left, with no gap between them.
    assertEquals(map.getRight(), video.getLeft());
    for (int id : new int[] {R.id.cam_lock_toggle_button, R.id.iss_range_toggle_button,
        R.id.day_night_line_toggle_button, R.id.stream_1_toggle_button,
        R.id.stream_2_toggle_button, R.id.stream_3_toggle_button}) {
      assertTrue(activity.findViewById(id).isShown());
    }
  }

  @Test
  public void issMarkerOrbitAndHomeMarkerFollowThePrediction() throws Exception {
    GoogleMap map = map(launch());
    // Index 0 is the ISS marker and index 1 the home marker, an order the later tests rely on.
    LatLng iss = map.markers.get(0).getPosition();
    // The expected point is predicted here for the current time, and the marker must match it
    // within 0.3 degrees, so the test holds only while the app tracks with this element set.
    SatellitePosition predicted = PredictorFactory.createSatellite(new Tle(new String[] {
        "ISS (ZARYA)             ",
        "1 25544U 98067A   18296.38804903  .00001216  00000-0  25846-4 0  9990",
        "2 25544  51.6418  99.8527 0003691 327.7155 109.5049 15.53852230138459"}))
        .getPosition(new ObserverLocation(40.730610, -73.935242, 75.0), new Date());
    assertEquals(predicted.getLatitude(), iss.latitude, 0.3);
    assertEquals(predicted.getLongitude(), iss.longitude, 0.3);

    // No location permission is granted here, so the home marker must sit at the same point as the
    // observer above.
    LatLng home = map.markers.get(1).getPosition();
    assertEquals(40.730610, home.latitude, 1e-9);
    assertEquals(-73.935242, home.longitude, 1e-9);
    // The orbit line is expected in red with exactly 38 points.
    PolylineOptions orbit = map.polylines.get(0);
    assertEquals(Color.RED, orbit.color);
    assertEquals(38, orbit.points.size());

    // One more tick must move the marker in longitude, showing the tracking thread keeps updating
    // it.
    tick();
    assertNotEquals(iss.longitude, map.markers.get(0).getPosition().longitude, 1e-6);
  }

  @Test
  public void lockedCameraFollowsTheIss() throws Exception {
    HomeActivity activity = launch();
    GoogleMap map = map(activity);
    tick();
    // While unlocked, the camera does not follow the marker.
    assertNotEquals(map.markers.get(0).getPosition(), map.cameraTarget);

    activity.findViewById(R.id.cam_lock_toggle_button).performClick();
    tick();
    // assertSame: once locked, the camera target is the marker's own LatLng object, not an equal
    // copy.
    assertSame(map.markers.get(0).getPosition(), map.cameraTarget);
  }

  @Test
  public void visibleRangeIsAFootprintRefreshedEachSecond() throws Exception {
    HomeActivity activity = launch();
    GoogleMap map = map(activity);
    View rangeButton = activity.findViewById(R.id.iss_range_toggle_button);
    rangeButton.performClick();
    tick();
    Polygon footprint = map.polygons.get(0);
    // The footprint has 360 points, like getRangeCircle's pairs, and a fill that is not fully
    // transparent.
    assertEquals(360, footprint.points.size());
    assertNotEquals(0, Color.alpha(footprint.fillColor));

    tick();
    // Still one polygon but a new object, so each refresh replaces the footprint instead of adding
    // another.
    assertEquals(1, map.polygons.size());
    assertNotSame(footprint, map.polygons.get(0));

    rangeButton.performClick();
    // Switching off removes it at once, with no tick needed.
    assertTrue(map.polygons.isEmpty());
  }

  @Test
  public void dayNightLineIsTheTerminator() throws Exception {
    HomeActivity activity = launch();
    GoogleMap map = map(activity);
    View dayNightButton = activity.findViewById(R.id.day_night_line_toggle_button);
    dayNightButton.performClick();
    tick();
    // The reference line comes from GroundTrack for the current time; index 90 is compared within
    // 0.1 degree, which also covers the time between the app's draw and this call.
    List<LatLng> terminator = GroundTrack.groundTrack(new Date());
    List<LatLng> line = map.polygons.get(0).points;
    assertEquals(360, line.size());
    assertEquals(terminator.get(90).latitude, line.get(90).latitude, 0.1);

    dayNightButton.performClick();
    assertTrue(map.polygons.isEmpty());
  }

  @Test
  public void videoPlaysTheChosenStreamAndReselectsItOnErrors() throws Exception {
    // commit() writes before launch; a stored stream_type of "1" must start the second stream and
    // check its button.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putString("stream_type", "1").commit();
    HomeActivity activity = launch();
    VideoView video = activity.findViewById(R.id.videoView);
    ToggleButton stream1 = activity.findViewById(R.id.stream_1_toggle_button);
    ToggleButton stream2 = activity.findViewById(R.id.stream_2_toggle_button);
    assertEquals(STREAM_2, video.getVideoUri().toString());
    assertTrue(video.isPlaying() && stream2.isChecked() && !stream1.isChecked());

    stream1.performClick();
    tick();
    assertEquals(STREAM_1, video.getVideoUri().toString());
    assertTrue(video.isPlaying() && stream1.isChecked() && !stream2.isChecked());

    // Each round reselects stream 1 and then raises an error. The first three errors switch
    // playback to stream 2, and the fourth leaves stream 1 playing, so switching on error stops
    // after three.
    for (int error = 1; error <= 4; error++) {
      stream1.performClick();
      activity.onError(new Exception("stream " + error));
      assertEquals(error <= 3 ? STREAM_2 : STREAM_1, video.getVideoUri().toString());
    }
    // Every error is logged as caught, including the one that did not switch streams.
    assertEquals(4, logCount("Crashlytics", "caught"));

    // Leaving pauses the stream, and coming back plays it again, after a rotation too.
    video = home.recreate().get().findViewById(R.id.videoView);
    // Lets the recreated activity's start-up messages run so playback is under way before pausing.
    shadowOf(Looper.getMainLooper()).idle();
    home.pause();
    assertFalse(video.isPlaying());
    home.resume();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(video.isPlaying());
  }

  @Test
  public void layoutModeFromTheDrawerOutlivesRecreation() throws Exception {
    HomeActivity activity = launch();
    NavigationView drawer = activity.findViewById(R.id.nav_view);
    // performIdentifierAction runs the drawer's menu handler directly, with no drawer animation.
    drawer.getMenu().performIdentifierAction(R.id.nav_vid_full, 0);
    assertEquals(View.GONE, activity.findViewById(R.id.map).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.cam_lock_toggle_button).getVisibility());
    assertTrue(activity.findViewById(R.id.videoView).isShown());
    // The range toggle is switched on before recreation, to check that it is restored.
    activity.findViewById(R.id.iss_range_toggle_button).performClick();

    activity = home.recreate().get();
    assertEquals(View.GONE, activity.findViewById(R.id.map).getVisibility());
    // Item 2 is the full-video entry, which must be checked again after recreation.
    assertTrue(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().getItem(2)
        .isChecked());
    assertTrue(((ToggleButton) activity.findViewById(R.id.iss_range_toggle_button)).isChecked());
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(((VideoView) activity.findViewById(R.id.videoView)).isPlaying());

    ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
        .performIdentifierAction(R.id.nav_map_full, 0);
    // Switching to full map hides the video and shows the map in the same activity.
    assertEquals(View.GONE, activity.findViewById(R.id.videoView).getVisibility());
    assertTrue(activity.findViewById(R.id.map).isShown());
  }

  @Test
  public void nextPassOpensWithTheHomeLocation() throws Exception {
    // Granting before launch means the activity can read this GPS fix as it starts.
    grantPermissions(fix(LocationManager.GPS_PROVIDER, 51.5, -0.12));
    HomeActivity activity = launch();
    ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
        .performIdentifierAction(R.id.nav_next_pass, 0);
    // The started intent carries the home location as its "location" extra.
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(NextPassActivity.class.getName(), started.getComponent().getClassName());
    assertEquals(51.5, ((Location) started.getParcelableExtra("location")).getLatitude(), 1e-9);
  }

  @Test
  public void permissionAnswerSetsTheHomeLocation() throws Exception {
    HomeActivity activity = launch();
    GoogleMap map = map(activity);
    // The launch itself asked for both permissions, location first and camera second.
    String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
    assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
    assertEquals(Manifest.permission.CAMERA, asked[1]);

    grantPermissions(fix(LocationManager.GPS_PROVIDER, 48.85, 2.35));
    // Location granted and camera denied; the home marker still moves, so only the location answer
    // matters for it.
    activity.onRequestPermissionsResult(1337, asked,
        new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
    assertEquals(48.85, map.markers.get(1).getPosition().latitude, 1e-9);
    ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
        .performIdentifierAction(R.id.nav_next_pass, 0);
    Location location = shadowOf(activity).getNextStartedActivity().getParcelableExtra("location");
    assertEquals(48.85, location.getLatitude(), 1e-9);
  }

  @Test
  public void adsRequestABannerWithTheLocationAndRetryTheInterstitialTwice() throws Exception {
    grantPermissions(fix(LocationManager.GPS_PROVIDER, 51.5, -0.12));
    HomeActivity activity = launch();
    // The banner request carries the location, and three interstitial requests mean one try and
    // two retries.
    assertEquals(1, logCount("Ads", "banner request, location Location[gps 51.5"));
    assertEquals(3, logCount("Ads", "interstitial request"));

    View banner = activity.findViewById(R.id.adView);
    // A snackbar over the root must shrink the banner, seen as a scale below 1 after a tick.
    Snackbar.make(activity.findViewById(R.id.root_container), "overlap", Snackbar.LENGTH_LONG)
        .show();
    tick();
    assertTrue(banner.getScaleX() < 1);
  }

  @Test
  public void failedBillingSetupMakesRemoveAdsUnavailable() throws Exception {
    // With the store package absent, setup fails and the remove-ads item shows the unavailable
    // message.
    installFromStore(false);
    HomeActivity activity = launch();
    shadowOf(activity).clickMenuItem(R.id.remove_ads);
    assertEquals("In-app purchasing is unavailable",
        snackbarText(activity.findViewById(R.id.root_container)));
  }

  @Test
  public void unpaidPurchaseShowsTheErrorAndKeepsAds() throws Exception {
    // The store is present but nothing is paid, so the purchase fails. The getBoolean default of
    // true means a false result proves the key was written as false, not merely left missing.
    installFromStore(true);
    HomeActivity activity = launch();
    shadowOf(activity).clickMenuItem(R.id.remove_ads);
    assertEquals("The purchase was not completed",
        snackbarText(activity.findViewById(R.id.root_container)));
    assertFalse(PreferenceManager.getDefaultSharedPreferences(activity)
        .getBoolean("pref_premium", true));
  }

  @Test
  public void paidPurchaseRemovesAdsAndTheMenuItem() throws Exception {
    installFromStore(true);
    HomeActivity activity = launch();
    // Completed before the click, so the purchase that follows reports success.
    InAppBillingService.completePurchase(activity, "remove_ads");
    shadowOf(activity).clickMenuItem(R.id.remove_ads);
    // The purchase result is posted to the main looper, so idling delivers it.
    shadowOf(Looper.getMainLooper()).idle();

    assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
        .getBoolean("pref_premium", false));
    // A paid purchase replaces the activity, and the banner count stays at the launch's single
    // request, so the new activity asks for no banner.
    assertNotSame(activity, home.get());
    assertEquals(1, logCount("Ads", "banner request"));
    Toolbar actionBar = home.get().findViewById(android.support.v7.appcompat.R.id.action_bar);
    // The new toolbar's menu no longer has the remove-ads item.
    assertNull(actionBar.getMenu().findItem(R.id.remove_ads));
  }

  @Test
  public void ownedPurchaseFoundAtStartRemovesAds() throws Exception {
    installFromStore(true);
    // Ownership staged before launch must be found by the start-up inventory query.
    InAppBillingService.completePurchase(RuntimeEnvironment.getApplication(), "remove_ads");
    HomeActivity activity = launch();
    assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
        .getBoolean("pref_premium", false));
  }

  @Test
  public void homeButtonAndBackOpenAndCloseTheDrawer() throws Exception {
    HomeActivity activity = launch();
    DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
    // android.R.id.home is the toolbar's home button, which toggles the drawer.
    shadowOf(activity).clickMenuItem(android.R.id.home);
    frames(activity);
    assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    shadowOf(activity).clickMenuItem(android.R.id.home);
    frames(activity);
    assertFalse(drawer.isDrawerOpen(GravityCompat.START));

    shadowOf(activity).clickMenuItem(android.R.id.home);
    frames(activity);
    // Back closes the open drawer instead of finishing the activity.
    activity.onBackPressed();
    frames(activity);
    assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    assertFalse(activity.isFinishing());
  }

  @Test
  public void loggerIsSilentOutsideDebugMode() {
    // The test build runs outside debug mode, so nothing reaches the tag.
    uk.co.dravenix.isspasstracker.logging.Logger.debug("not logged");
    assertTrue(ShadowLog.getLogsForTag("dravenix").isEmpty());
  }
}
