/*
 * Drives the tracker's main screen: a live video stream beside a map that shows the ISS's
 * predicted position, its orbit, its visible-range footprint and a day/night line, plus ads and a
 * purchase that removes them. onCreate sets up the drawer, map, toggle buttons, permissions,
 * observer location and satellite model in that order. It then sets up video when a network is
 * connected, and ads and billing unless the premium preference is set. onResume starts a
 * background thread that recomputes the position once a second and posts marker, camera and
 * polygon changes to the UI thread; onPause stops it through the shared running flag. Map type and
 * stream preference changes are applied live, and layout and toggle state survive recreation
 * through the saved-instance bundle.
 */
package uk.co.dravenix.isspasstracker;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.crashlytics.android.Crashlytics;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import uk.co.dravenix.isspasstracker.billing.IabHelper;
import uk.co.dravenix.isspasstracker.billing.IabResult;
import uk.co.dravenix.isspasstracker.billing.Inventory;
import uk.co.dravenix.isspasstracker.billing.Purchase;
import uk.co.dravenix.isspasstracker.ui.LoadingDialog;
import uk.co.dravenix.isspasstracker.prediction.ObserverLocation;
import uk.co.dravenix.isspasstracker.prediction.PredictorFactory;
import uk.co.dravenix.isspasstracker.prediction.Satellite;
import uk.co.dravenix.isspasstracker.prediction.SatellitePosition;
import uk.co.dravenix.isspasstracker.prediction.Tle;
import uk.co.dravenix.isspasstracker.logging.Logger;
import uk.co.dravenix.isspasstracker.orbit.GroundTrack;
import uk.co.dravenix.isstracker.R;

/**
 * Registers itself as the preference listener, the video player's prepared and error listener, and
 * the map callback, so those events all arrive as methods on this activity.
 */
public class HomeActivity extends DrawerActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        OnPreparedListener,
        OnErrorListener,
        OnMapReadyCallback {

    /**
     * Passed to ActivityCompat.requestPermissions; the result handler below does not check it.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 1337;
    /**
     * Loop condition for the tracking thread. onResume sets it true before starting the thread,
     * and onPause sets it false, which ends the loop after its current one-second sleep.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Mirrors the camera-lock toggle. The tracking thread reads it to decide whether to follow the
     * ISS marker with the camera.
     */
    private final AtomicBoolean cameraLocked = new AtomicBoolean(false);
    /**
     * Mirrors the range toggle. While true, the tracking thread rebuilds the footprint polygon
     * every pass.
     */
    private final AtomicBoolean issRangeVisible = new AtomicBoolean(false);
    /**
     * Mirrors the day/night toggle. While true, the tracking thread rebuilds the terminator
     * polygon every pass.
     */
    private final AtomicBoolean dayNightVisible = new AtomicBoolean(false);
    /**
     * True from camera-move start until camera idle. This keeps the follow animation from
     * restarting while a gesture or an earlier animation is still running.
     */
    private final AtomicBoolean cameraMoving = new AtomicBoolean(false);

    private VideoView videoView;
    private LoadingDialog loadingDialog;
    private GoogleMap map;
    private Marker issMarker;
    private Marker homeMarker;
    private Polygon issRangeLine;
    private Polygon dayNightLine;
    private ToggleButton stream1Button;
    private ToggleButton stream2Button;
    private ToggleButton stream3Button;

    private IabHelper iabHelper;

    /**
     * Saved and restored across recreation. onResume reloads the preferred stream only while it is
     * true, and the shown code never sets it false.
     */
    private boolean wasVideoPlaying = true;
    private boolean onWifi = false;
    private boolean cameraPermission;
    private boolean locationPermission;
    /**
     * 0 is split view, 1 is map only and 2 is video only. applyLayoutMode reads it, and the drawer
     * menu handler writes it.
     */
    private int layoutMode;
    private Location location;
    /**
     * Only the first location found by fetchLastKnownLocation, before any default is applied, so
     * it stays null when no fix exists. It is passed to the banner ad request.
     */
    private Location initialLocation;
    /**
     * Written by the tracking thread and read on the UI thread in onMapReady, so it may still be
     * null when the map becomes ready.
     */
    private SatellitePosition issPosition;
    private Satellite sat;
    private ObserverLocation observer;
    private LatLng issLatLng;
    /**
     * Ground track computed once by initSatellite and drawn as a polyline in onMapReady.
     */
    private List<LatLng> orbitPoints;
    private List<LatLng> terminatorPoints;
    private ProgressBar progressBar = null;
    private InterstitialAd interstitialAd;
    /**
     * Counts consecutive interstitial load failures. Retries stop after two, and a successful load
     * resets it to zero.
     */
    private int adLoadFailures = 0;
    /**
     * Holds the 360 latitude/longitude pairs of the latest range circle, overwritten by the
     * tracking thread each pass.
     */
    private double[][] trackCoordinates;
    /**
     * Counts stream reload attempts made by onError. The shown code never resets it, so each
     * activity instance retries at most three times.
     */
    int videoErrorCount = 0;

    /**
     * Swaps the case of ASCII letters byte by byte, so "aB1" becomes "Ab1". Bytes 65–90 and 97–122
     * are the ASCII upper and lower case ranges, and adding or subtracting the range start shifts
     * a letter between them. Non-ASCII bytes are negative as Java bytes and never match, so they
     * pass through unchanged. The bytes use the platform default charset in both directions.
     */
    private String swapCase(String in) {
        //swap the case of every ASCII letter in the provided string.
        byte b[]= in.getBytes();
        for (int x=0;x<b.length;x++){
            if (b[x]>=65&&b[x]<=90){
                b[x]=(byte)((b[x]-65)+97);
            }else if (b[x]>=97&&b[x]<=122){
                b[x]=(byte)((b[x]-97)+65);
            }
        }
        return new String(b);
    }

    // we are using this queryListener to query if the user had already bought remove_ads
    private final IabHelper.QueryInventoryFinishedListener queryListener = new IabHelper.QueryInventoryFinishedListener(){
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()){
                //for some reason the query failed
                Logger.debug("IAB Query Error: " + result);
            } else {
                //query was successful
                adsRemoved = inventory.hasPurchase("remove_ads");
                // Persists the result to the premium preference so that the next onCreate skips ad
                // and billing setup. Ads already loaded in this instance are not removed here.
                setAdsRemoved(adsRemoved);
            }
        }
    };

    /**
     * Handles the outcome of the purchase flow launched from the remove-ads menu item.
     */
    private final IabHelper.PurchaseFinishedListener purchaseListener = new IabHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(IabResult result, Purchase purchase) {
            if(result.isFailure())
            {
                //for some reason the purchase failed
                Snackbar.make(findViewById(R.id.root_container), R.string.google_iap_purchase_error_toast, Snackbar.LENGTH_LONG).show();
            }
            else
            {
                adsRemoved = true;
                setAdsRemoved(true);
                // Recreating the activity reruns onCreate, which now reads the premium preference
                // as true and skips every ad setup step.
                recreate();
            }
        }
    };

    /**
     * Samples the satellite's position every five minutes from now, taking 19 samples per
     * orbitCount. For orbitCount 2 that gives 38 points spanning 37 × 5 = 185 minutes. The largest
     * offset, 37 × 300000 = 11,100,000 ms, fits in an int. The sat and observer fields must
     * already be set, which is why initSatellite assigns them before calling this.
     */
    private List<LatLng> createOrbitPoints(int orbitCount) {
        List<LatLng> coords = new ArrayList<>();
        Date currentDate = new Date();
        long startMilli = currentDate.getTime();
        int pointCount = 19 * orbitCount;

        for (int i = 0; i < pointCount; i++) {
            // Reuses one Date, moving it to the start time plus i five-minute steps on each pass.
            currentDate.setTime(startMilli + i * (5 * 60 * 1000));
            SatellitePosition position = sat.getPosition(observer, currentDate);
            LatLng point = new LatLng(position.getLatitude(), position.getLongitude());
            coords.add(point);
        }

        return coords;
    }

    /**
     * Builds a banner request carrying the given location, which may be null when no fix was
     * found. It loads only if the layout contains the ad view.
     */
    private void loadBannerAd(Location loc) {
        //Load the adView here.
        AdView adView = findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("2DAFC7F3481BF1C06252A5D8678462BA")
                .addTestDevice("1F36600FBAF9C1A5807E15771E218D39")
                .addTestDevice("4824C039DC3F2646777D5B6174EBFD42")
                .setLocation(loc)
                .build();
        if (adView != null) {
            adView.loadAd(adRequest);
        }
    }

    /**
     * Wires the stream and map-overlay toggles. Each stream button loads its own stream and checks
     * itself while unchecking the other two, so they act as a radio group. The overlay toggles
     * only change the atomic flags that the tracking thread reads, and they remove any drawn
     * polygon when switched off. This must run before setUpVideo, because selectStream uses the
     * stream buttons assigned here.
     */
    private void setUpControls(Bundle savedInstanceState) {
        stream1Button = findViewById(R.id.stream_1_toggle_button);
        stream2Button = findViewById(R.id.stream_2_toggle_button);
        stream3Button = findViewById(R.id.stream_3_toggle_button);

        stream1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.setVideoURI(Uri.parse("http://iphone-streaming.ustream.tv/uhls/17074538/streams/live/iphone/playlist.m3u8"));
                stream1Button.setChecked(true);
                stream2Button.setChecked(false);
                stream3Button.setChecked(false);
            }
        });

        stream2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.setVideoURI(Uri.parse("http://iphone-streaming.ustream.tv/uhls/9408562/streams/live/iphone/playlist.m3u8"));
                stream1Button.setChecked(false);
                stream2Button.setChecked(true);
                stream3Button.setChecked(false);
            }
        });

        stream3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.setVideoURI(Uri.parse("http://iphone-streaming.ustream.tv/uhls/6540154/streams/live/iphone/playlist.m3u8"));
                stream1Button.setChecked(false);
                stream2Button.setChecked(false);
                stream3Button.setChecked(true);
            }
        });


        ToggleButton camLockButton = findViewById(R.id.cam_lock_toggle_button);
        camLockButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Written on the UI thread and read by the tracking thread, hence the
                // AtomicBoolean.
                cameraLocked.set(isChecked);
            }

        });


        ToggleButton issRangeButton = findViewById(R.id.iss_range_toggle_button);
        issRangeButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                issRangeVisible.set(isChecked);
                // Turning the range toggle off removes the current polygon at once, so the user
                // does not wait up to a second for the thread to notice.
                if(!isChecked) {
                    if (issRangeLine != null) {
                        issRangeLine.setVisible(false);
                        issRangeLine.remove();
                    }
                }
            }

        });


        ToggleButton dayNightButton = findViewById(R.id.day_night_line_toggle_button);
        dayNightButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dayNightVisible.set(isChecked);
                // Turning the day/night toggle off removes the current polygon at once, mirroring
                // the range toggle.
                if(!isChecked) {
                    if (dayNightLine != null) {
                        dayNightLine.setVisible(false);
                        dayNightLine.remove();
                    }
                }
            }

        });

        // The checked-change listeners are attached above, so restoring the checked states here
        // also restores the atomic flags through those listeners.
        if(savedInstanceState != null) {
            camLockButton.setChecked(savedInstanceState.getBoolean("lock_cam"));
            issRangeButton.setChecked(savedInstanceState.getBoolean("visible_range"));
            dayNightButton.setChecked(savedInstanceState.getBoolean("day_night_line"));
        }
    }

    /**
     * Writes the premium flag to preferences and to the inherited field together, so the current
     * instance and later launches agree.
     */
    private void setAdsRemoved(boolean bool) {
        getPrefs().edit().putBoolean("pref_premium", bool).apply();
        adsRemoved = bool;
    }

    /**
     * Attaches this activity as the player's prepared and error listener before a stream is
     * chosen, so the first load already reports to onPrepared and onError.
     */
    private void setUpVideo() {
        Logger.debug("setting up video view");
        // Set up the video view and select the stream from the preferences
        videoView = findViewById(R.id.videoView);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);

        selectStream();
    }

    /**
     * Loads the stream named by the stream_type preference and syncs the three toggles. All three
     * are cleared first so that exactly one ends up checked. The preference is stored as a string
     * and parsed; "0" and any number other than 1 or 2 fall to the default branch, and a
     * non-numeric value would throw NumberFormatException.
     */
    private void selectStream() {
        stream1Button.setChecked(false);
        stream2Button.setChecked(false);
        stream3Button.setChecked(false);

        int stream = Integer.valueOf(getPrefs().getString("stream_type", "0"));
        switch (stream) {
            default: {
                Logger.debug("loading stream 1");
                videoView.setVideoURI(Uri.parse("http://iphone-streaming.ustream.tv/uhls/17074538/streams/live/iphone/playlist.m3u8"));
                stream1Button.setChecked(true);
                break;
            }
            case 1: {
                Logger.debug("loading stream 2");
                videoView.setVideoURI(Uri.parse("http://iphone-streaming.ustream.tv/uhls/9408562/streams/live/iphone/playlist.m3u8"));
                stream2Button.setChecked(true);
                break;
            }
            case 2: {
                Logger.debug("loading stream nasatv");
                videoView.setVideoURI(Uri.parse("http://iphone-streaming.ustream.tv/uhls/6540154/streams/live/iphone/playlist.m3u8"));
                stream3Button.setChecked(true);
                break;
            }
        }
    }

    /**
     * Applies the saved layout and checks the matching drawer item, assuming drawer items 0, 1 and
     * 2 are split, map and video in that order. Any other mode value changes nothing.
     */
    private void applyLayoutMode() {
        switch (layoutMode) {
            case 0: {
                layoutSplit();
                navigationView.getMenu().getItem(0).setChecked(true);
                break;
            }
            case 1: {
                layoutMapOnly();
                navigationView.getMenu().getItem(1).setChecked(true);
                break;
            }
            case 2: {
                layoutVideoOnly();
                navigationView.getMenu().getItem(2).setChecked(true);
                break;
            }
        }
    }

    /**
     * Prefers the GPS provider's last fix and falls back to the network provider. If no permission
     * was granted or neither provider has a fix, locationPermission is cleared. A location set by
     * an earlier call, including the default from initSatellite, is kept when permission is
     * missing.
     */
    private void fetchLastKnownLocation() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if(locationPermission) {
            location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            initialLocation = location;
            if (location == null) {
                location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                initialLocation = location;
            }
        }
        if(location == null) {
            locationPermission = false;
        }
    }

    /**
     * Requests both location and camera together if either is missing. The answer arrives later in
     * onRequestPermissionsResult. When both are already granted, the flags are set here and no
     * request is shown. Exceptions are only logged.
     */
    private void requestPermissions() {
        try{
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(
                        this,
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.CAMERA
                        },
                        REQUEST_PERMISSIONS_REQUEST_CODE
                );
            } else {
                cameraPermission = true;
                locationPermission = true;
            }
        }catch(Exception e)
        {
            e.printStackTrace();
            Logger.debug("Exception in asking for permissions");
        }
    }

    /**
     * Builds the orbit model from a fixed three-line element set, sets the observer from the
     * current location or a default, and precomputes two orbits of ground track. It runs in
     * onCreate and again after a location permission result, so it replaces sat, observer and
     * orbitPoints each time.
     */
    private void initSatellite() {
        String[] lines = {
                "ISS (ZARYA)             ",
                "1 25544U 98067A   18296.38804903  .00001216  00000-0  25846-4 0  9990",
                "2 25544  51.6418  99.8527 0003691 327.7155 109.5049 15.53852230138459"
        };

        Tle tle = new Tle(lines);

        //if no location has been found, default to New York
        if (location == null) {
            // The default location's name only labels where it came from. Giving it a value here
            // also stops later code from seeing a null location.
            location = new Location("home");

            location.setLatitude(40.730610);
            location.setLongitude(-73.935242);
            location.setAltitude(75.0);

            Logger.debug("Location set to default");
        }

        observer = new ObserverLocation(
                location.getLatitude(),
                location.getLongitude(),
                location.getAltitude()
        );

        // The predictor is created from the parsed TLE. Positions are then computed from it on
        // demand for this observer.
        sat = PredictorFactory.createSatellite(tle);
        orbitPoints = createOrbitPoints(2);
    }

    /**
     * Video-only layout hides the map, the map overlay toggles and the divider strut, and shows
     * the video on a black background.
     */
    private void layoutVideoOnly() {
        View strut = findViewById(R.id.strut);
        View map = findViewById(R.id.map);
        RelativeLayout rl = findViewById(R.id.relative_layout);

        ToggleButton camLockButton       = findViewById(R.id.cam_lock_toggle_button);
        ToggleButton issRangeButton      = findViewById(R.id.iss_range_toggle_button);
        ToggleButton dayNightLineButton  = findViewById(R.id.day_night_line_toggle_button);

        camLockButton.setVisibility(View.GONE);
        issRangeButton.setVisibility(View.GONE);
        dayNightLineButton.setVisibility(View.GONE);

        strut.setVisibility(View.GONE);

        videoView = findViewById(R.id.videoView);
        videoView.setVisibility(View.VISIBLE);

        map.setVisibility(View.GONE);

        rl.setBackgroundColor(Color.BLACK);
    }

    /**
     * Map-only layout shows the map and its toggles and hides the video and the strut. The
     * container background becomes transparent.
     */
    private void layoutMapOnly() {
        View strut = findViewById(R.id.strut);
        View map = findViewById(R.id.map);
        RelativeLayout rl = findViewById(R.id.relative_layout);

        ToggleButton camLockButton      = findViewById(R.id.cam_lock_toggle_button);
        ToggleButton issRangeButton     = findViewById(R.id.iss_range_toggle_button);
        ToggleButton dayNightLineButton = findViewById(R.id.day_night_line_toggle_button);

        camLockButton.setVisibility(View.VISIBLE);
        issRangeButton.setVisibility(View.VISIBLE);
        dayNightLineButton.setVisibility(View.VISIBLE);

        strut.setVisibility(View.GONE);

        videoView = findViewById(R.id.videoView);
        videoView.setVisibility(View.GONE);

        map.setVisibility(View.VISIBLE);

        rl.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Split layout shows the map, the video, the toggles and the strut that divides the screen
     * between them, on a black background.
     */
    private void layoutSplit() {
        View strut = findViewById(R.id.strut);
        View map = findViewById(R.id.map);
        RelativeLayout rl = findViewById(R.id.relative_layout);

        ToggleButton camLockButton      = findViewById(R.id.cam_lock_toggle_button);
        ToggleButton issRangeButton     = findViewById(R.id.iss_range_toggle_button);
        ToggleButton dayNightLineButton = findViewById(R.id.day_night_line_toggle_button);

        camLockButton.setVisibility(View.VISIBLE);
        issRangeButton.setVisibility(View.VISIBLE);
        dayNightLineButton.setVisibility(View.VISIBLE);

        strut.setVisibility(View.VISIBLE);
        map.setVisibility(View.VISIBLE);

        videoView = findViewById(R.id.videoView);
        videoView.setVisibility(View.VISIBLE);

        rl.setBackgroundColor(Color.BLACK);
    }

    /**
     * Parses the map_type preference string into 0 normal, 1 hybrid, 2 satellite or 3 terrain.
     * Other numbers leave the map type as it is, and nothing happens before the map is ready.
     */
    private void applyMapType() {
        if(map != null) {
            int mapType = Integer.valueOf(getPrefs().getString("map_type", "0"));
            switch (mapType) {
                case 0: {
                    // normal
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;
                }
                case 1: {
                    // hybrid
                    map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    break;
                }
                case 2: {
                    // satellite
                    map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    break;
                }
                case 3: {
                    // terrain
                    map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    break;
                }
            }
        }
    }

    /**
     * Each call starts a new thread that loops once a second while running is true. It computes
     * the ISS position on the background thread and posts map changes to the UI thread, because
     * map objects may only be touched there. Polygon options are built off the UI thread and
     * handed over as final locals.
     */
    private void startTracking() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (running.get()) {
                    issPosition = sat.getPosition(observer, new Date());
                    issLatLng = new LatLng(issPosition.getLatitude(), issPosition.getLongitude());

                    // The marker only moves once onMapReady has created it. The camera follows
                    // only when locked and not already moving; because animateCamera itself starts
                    // a move, a new animation never begins until the previous one is idle.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (issMarker != null && issLatLng != null) {
                                issMarker.setPosition(issLatLng);
                                if (cameraLocked.get() && !cameraMoving.get()) {
                                    map.animateCamera(CameraUpdateFactory.newLatLng(issMarker.getPosition()));
                                }
                            }
                        }
                    });

                    // 0x22FFFFFF is ARGB: white at alpha 0x22, about 13% opacity, drawn above the
                    // orbit line at z-index 1.
                    if(issRangeVisible.get()) {
                        // footprint of the ISS as a filled polygon
                        final PolygonOptions options = new PolygonOptions()
                                .strokeWidth(2.0f)
                                .strokeColor(Color.WHITE)
                                .geodesic(true)
                                .zIndex(1.0f)
                                .fillColor(0x22FFFFFF);

                        // getRangeCircle is indexed as 360 rows of [latitude, longitude]. The loop
                        // reads exactly indexes 0 to 359.
                        trackCoordinates = issPosition.getRangeCircle();
                        for (int k = 0; k < 360; ++k) {
                            options.add(
                                    new LatLng(
                                            trackCoordinates[k][0],
                                            trackCoordinates[k][1]
                                    )
                            );
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The old polygon is removed before adding the new one, so at most
                                // one footprint is on the map at a time.
                                if (issRangeLine != null) {
                                    issRangeLine.setVisible(false);
                                    issRangeLine.remove();
                                }
                                if (map != null) {
                                    issRangeLine = map.addPolygon(options);
                                    issRangeLine.setVisible(true);
                                }
                            }
                        });
                    }

                    if (dayNightVisible.get()) {
                        // The terminator is recomputed from the current time on every pass, so the
                        // day/night boundary moves as time passes.
                        terminatorPoints = GroundTrack.groundTrack(new Date());
                        final PolygonOptions options = new PolygonOptions()
                                .strokeWidth(2.0f)
                                .strokeColor(Color.WHITE)
                                .geodesic(true)
                                .zIndex(1.0f);

                        options.addAll(terminatorPoints);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // As with the footprint, the previous day/night polygon is removed
                                // before the replacement is added.
                                if (dayNightLine != null) {
                                    dayNightLine.setVisible(false);
                                    dayNightLine.remove();
                                }
                                if (map != null) {
                                    dayNightLine = map.addPolygon(options);
                                }
                            }
                        });
                    }

                    // The one-second sleep sets the update rate. An interrupt is only logged, and
                    // the loop carries on while running is true.
                    try {
                        TimeUnit.MILLISECONDS.sleep(1000);
                    } catch (InterruptedException e) {
                        Logger.debug("Sleep Exception: " + e);
                    }
                }
            }
        }).start();
    }

    /**
     * Reads the premium flag written by setAdsRemoved, defaulting to false when the flag has never
     * been stored.
     */
    private boolean isPremium() {
        return getPrefs().getBoolean("pref_premium", false);
    }

    private SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    /**
     * Chooses the ad and billing provider from the installer package name. The two recognised
     * installers map to GOOGLE and AMAZON; a null installer, as for side-loaded installs, or any
     * other value gives DISABLED.
     */
    private AdProvider detectAdProvider() {
        String installer = getPackageManager().getInstallerPackageName(getPackageName());
        AdProvider result;

        if("com.android.vending".equals(installer)) {
            result = AdProvider.GOOGLE;
        } else if("com.amazon.venezia".equals(installer)) {
            result = AdProvider.AMAZON;
        } else {
            result = AdProvider.DISABLED;
        }

        return result;
    }

    /**
     * Starts the billing helper with the key resource after swapCase has been applied to it. Setup
     * runs asynchronously. On success, the inventory query follows and reports to queryListener. A
     * failed setup or query sets the provider to DISABLED, which makes the remove-ads item report
     * purchasing as unavailable and keeps onDestroy from disposing the helper.
     */
    private void setUpIap() {
        String iapDecoded = swapCase(getString(R.string.iap_key));
        Logger.debug("coded string decoded");

        iabHelper = new IabHelper(this, iapDecoded);

        iabHelper.startSetup(new IabHelper.IabSetupListener() {

            @Override
            public void onSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    adProvider = AdProvider.DISABLED;
                } else {
                    try {
                        iabHelper.queryInventoryAsync(queryListener);
                    } catch (IabHelper.IabException e) {
                        e.printStackTrace();
                        adProvider = AdProvider.DISABLED;
                    }
                }
            }
        });

    }

    /**
     * Skips the request while an interstitial is already loaded or loading, so the several ad
     * callbacks that call this never start overlapping loads.
     */
    private void loadInterstitial() {
        if(!interstitialAd.isLoaded() && !interstitialAd.isLoading()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("2DAFC7F3481BF1C06252A5D8678462BA")
                    .addTestDevice("4824C039DC3F2646777D5B6174EBFD42")
                    .addTestDevice("1F36600FBAF9C1A5807E15771E218D39")
                    .build();

            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Playback starts only after the player reports the stream as prepared, not when the URI is
     * set.
     */
    @Override
    public void onPrepared() {
        Logger.debug("video onStart");
        videoView.start();
    }

    /**
     * Configures the map once it exists and draws the static layers: the precomputed orbit, the
     * ISS marker if a position has already been computed, and the home marker. onCreate must have
     * run initSatellite before this callback, because orbitPoints is read here.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        Logger.debug("onMapReady");
        this.map = map;
        map.setIndoorEnabled(false);
        map.setBuildingsEnabled(false);
        applyMapType();
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);

        PolylineOptions orbitOptions = new PolylineOptions()
                .addAll(orbitPoints).width(2.0f).color(Color.RED).geodesic(true);

        // The orbit polyline is added once and never redrawn. It keeps showing the track computed
        // at startup or after the last permission result.
        map.addPolyline(orbitOptions);

        //Mark iss
        if (issPosition != null) {
            LatLng iss = new LatLng(issPosition.getLatitude(), issPosition.getLongitude());
            issMarker = map.addMarker(new MarkerOptions()
                    .position(iss)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_space_station_512_v2))
                    .alpha(0.5f));

            // The camera jumps to the marker without animation, so the map opens centred on the
            // ISS.
            map.moveCamera(CameraUpdateFactory.newLatLng(issMarker.getPosition()));
        }

        if (location != null) {
            // Add a marker for home
            LatLng home = new LatLng(location.getLatitude(), location.getLongitude());

            homeMarker = map.addMarker(new MarkerOptions()
                    .position(home));
        } else {
            Logger.debug("User location not set");
        }

        // Together with the move-started listener, this keeps cameraMoving true exactly while the
        // camera is in motion.
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                Logger.debug("Camera Idle");
                cameraMoving.set(false);
            }
        });

        map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                Logger.debug("Camera Started Moving");
                cameraMoving.set(true);
                // Any camera movement, whether a gesture or the follow animation, also hides a
                // loading dialog if one is showing.
                if(loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.hide();
                }
            }
        });
    }

    /**
     * Reports the error, then reloads the preferred stream for at most three attempts in total.
     */
    @Override
    public boolean onError(Exception e) {
        Logger.debug("video onError:" + e);
        Crashlytics.logException(e);

        if(videoErrorCount < 3) {
            selectStream();
            videoErrorCount++;
        }

        return false;
    }

    /**
     * Finds the drawer views, wires the drawer menu and enables the home button before handing off
     * to setUpDrawer. The menu handler stores the chosen layout mode so that onResume and
     * onSaveInstanceState can reapply it.
     */
    @Override
    protected void setUpContent() {
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerTitle = getTitle().toString();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setItemTextColor(
                ColorStateList.valueOf(Color.WHITE));
        navigationView.setItemIconTintList(
                ColorStateList.valueOf(Color.WHITE));

        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(
                    new NavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(MenuItem menuItem) {
                            // close drawer when item is tapped
                            drawerLayout.closeDrawer(GravityCompat.START);

                            switch (menuItem.getItemId()) {
                                case R.id.nav_split: {
                                    layoutSplit();
                                    layoutMode = 0;
                                    break;
                                }

                                case R.id.nav_map_full: {
                                    layoutMapOnly();
                                    layoutMode = 1;
                                    break;
                                }

                                case R.id.nav_vid_full: {
                                    layoutVideoOnly();
                                    layoutMode = 2;
                                    break;
                                }

                                case R.id.nav_next_pass: {
                                    Intent intent = NextPassActivity.createIntent(HomeActivity.this);
                                    // Passes the current location, which may be the default one,
                                    // to the next-pass screen.
                                    intent.putExtra("location", location);
                                    startActivity(intent);

                                    // The interstitial is shown only when one finished loading and
                                    // ads have not been removed. It is null when onCreate skipped
                                    // ad setup.
                                    if(interstitialAd != null) {
                                        if(interstitialAd.isLoaded()) {
                                            if(!adsRemoved) {
                                                interstitialAd.show();
                                            }
                                        }
                                    }
                                    break;
                                }

                                case R.id.nav_settings: {
                                    startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
                                    break;
                                }
                            }

                            // Every item counts as handled, including ids not listed in the
                            // switch.
                            return true;
                        }
                    });
        }

        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setUpDrawer();
    }

    /**
     * Steps run in a fixed order. The saved layout and video state are restored first.
     * setUpControls must precede setUpVideo, because selectStream uses the stream buttons.
     * Permissions and location precede initSatellite, so the observer uses a real fix when one
     * exists. Ad and billing setup happens only for non-premium users.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Logger.debug("onCreate");

        // Register change listener
        getPrefs().registerOnSharedPreferenceChangeListener(this);

        if(savedInstanceState != null) {
            Logger.debug("Restoring savedInstanceState");
            wasVideoPlaying = savedInstanceState.getBoolean("save_was_video_playing");
            layoutMode       = savedInstanceState.getInt("layout_mode");

            Logger.debug("mLayoutMode from SavedInstanceState: " + layoutMode);
        }
        Logger.debug("mLayoutMode from onCreate: " + layoutMode);

        //Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics.getInstance(this);

        setUpContent();

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        // The map arrives later through onMapReady. By then initSatellite has produced the orbit
        // points it draws.
        mapFragment.getMapAsync(this);

        setUpControls(savedInstanceState);

        requestPermissions();

        fetchLastKnownLocation();

        initSatellite();

        // Computes the terminator once at startup; the tracking thread recomputes it each pass
        // while the toggle is on.
        terminatorPoints = GroundTrack.groundTrack(new Date());
        Logger.debug("Size of mTerminatorLatLang = " + terminatorPoints.size());

        //only initialise the video when there is a network connection
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // Without a connected network, videoView is never assigned, so video-dependent paths
        // assume a connection existed at startup.
        if(activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                // connected to wifi
                onWifi = true;
            }

            setUpVideo();
        }

        // Ads and in-app purchasing are only set up for non-premium users
        adsRemoved = isPremium();

        if(!adsRemoved) {
            // Only GOOGLE gets billing setup. AMAZON and DISABLED still get banner and
            // interstitial ads.
            adProvider = detectAdProvider();
            switch (adProvider) {
                case GOOGLE:    setUpIap(); break;
            }

            loadBannerAd(initialLocation);

            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));

            // Most ad callbacks request the next interstitial, so one is ready for the next time
            // the user opens next-pass. Failed loads are retried at most twice in a row.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    loadInterstitial();
                    Logger.debug("Ad Closed");
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Logger.debug("Ad Failed To Load: " + i);
                    if (adLoadFailures < 2) {
                        adLoadFailures = adLoadFailures + 1;
                        loadInterstitial();
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    loadInterstitial();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adLoadFailures = 0;
                    Logger.debug("Ad Loaded");
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    loadInterstitial();
                    Logger.debug("Ad Open");
                }
            });
            // Starts the first interstitial load. Later loads come only from the listener
            // callbacks above.
            loadInterstitial();
        }
    }

    /**
     * Unregisters the preference listener registered in onCreate. The billing helper is disposed
     * only when the provider is still GOOGLE, and any exception during disposal is logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getPrefs().unregisterOnSharedPreferenceChangeListener(this);
        if(adProvider == AdProvider.GOOGLE) {
            try{
                iabHelper.dispose();
            }catch(Exception e)
            {
                Logger.debug("Error disposing Google IAP Helper" + e);
            }
        }
    }

    /**
     * The remove-ads item branches on the detected provider. AMAZON only logs, GOOGLE launches the
     * purchase flow with request code 2 and reports the result to purchaseListener, and anything
     * else shows an unavailable message. The settings item starts the settings screen and then
     * still falls through to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.remove_ads) {
            if(adProvider == AdProvider.AMAZON) {
                Logger.debug("Amazon IAP");
            }
            else if(adProvider == AdProvider.GOOGLE) {
                try {
                    // Called right before launching the purchase; any exception from the flow
                    // shows a try-again message.
                    iabHelper.flagEndAsync();
                    //noinspection deprecation
                    iabHelper.launchPurchaseFlow(HomeActivity.this, "remove_ads", 2, purchaseListener);
                }catch(Exception e) {
                    e.printStackTrace();
                    Snackbar.make(findViewById(R.id.root_container), R.string.in_app_purchasing_unavailable_try_again, Snackbar.LENGTH_LONG).show();
                }
            }
            else {
                Logger.debug("IAP not available. IAP Type: Other");
                Snackbar.make(findViewById(R.id.root_container), R.string.in_app_purchasing_unavailable, Snackbar.LENGTH_LONG).show();
            }
            return true;
        }
        if (item.getItemId() == R.id.settings) {
            startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clearing running ends the tracking thread within about a second, and the stream is paused
     * while the screen is not in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug("OnPause");
        running.set(false);
        videoView.pause(); // pause the stream while the app is away
    }

    /**
     * Reads grantResults by position: index 0 for location and index 1 for camera, matching the
     * order in which requestPermissions asked for them. A location result refetches the last fix,
     * rebuilds the satellite model and observer, and moves the home marker if the map has created
     * one.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for(String permission : permissions) {
            switch (permission) {
                case Manifest.permission.ACCESS_FINE_LOCATION: {
                    locationPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    Logger.debug("mHasLocationPermission: " + locationPermission);
                    fetchLastKnownLocation();
                    initSatellite();
                    if (homeMarker != null) {
                        homeMarker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
                    }
                    break;
                }
                case Manifest.permission.CAMERA: {
                    cameraPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    Logger.debug("mHasCameraPermission: " + cameraPermission);
                    break;
                }
            }
        }
    }

    /**
     * Reapplies the layout, which may have changed through the drawer or been restored from the
     * bundle. Setting running before startTracking is required, or the new thread's loop would
     * exit immediately. The stream reloads on every resume while wasVideoPlaying is true.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("OnResume");
        applyLayoutMode();
        running.set(true);
        startTracking();
        if(wasVideoPlaying) {
            selectStream();
        }
    }

    /**
     * Saves under the keys that onCreate and setUpControls read back, so changing any key name
     * here needs the same change there.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Logger.debug("OnSaveInstanceState Called");

        savedInstanceState.putBoolean("save_was_video_playing", wasVideoPlaying);
        savedInstanceState.putInt("layout_mode", layoutMode);

        ToggleButton camLockButton       = findViewById(R.id.cam_lock_toggle_button);
        ToggleButton issRangeButton      = findViewById(R.id.iss_range_toggle_button);
        ToggleButton dayNightLineButton  = findViewById(R.id.day_night_line_toggle_button);

        savedInstanceState.putBoolean("lock_cam", camLockButton.isChecked());
        savedInstanceState.putBoolean("visible_range", issRangeButton.isChecked());
        savedInstanceState.putBoolean("day_night_line", dayNightLineButton.isChecked());

        Logger.debug("mLayoutMode Saved: " + layoutMode);
    }

    /**
     * Only map_type and stream_type are applied live. Other keys, including the premium flag
     * written by setAdsRemoved, are ignored here.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {
            case "map_type": {
                applyMapType();
                break;
            }
            case "stream_type": {
                selectStream();
                break;
            }
        }
    }

    /**
     * Only logs. Tracking and video are stopped earlier, in onPause.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug("onStop");
    }
}
