/*
 * Drives the settings screen the way a user reaches it, from HomeActivity's navigation drawer, and
 * checks two things: list choices show in their summaries, and they reach the map and video view
 * of the home screen that is already running. A second test checks that Up and Back both start
 * HomeActivity. HomeActivityTest supplies the launch, the map lookup and the teardown, so both
 * test classes rely on that shared setup.
 */
package uk.co.dravenix.isspasstracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.support.design.widget.NavigationView;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.android.gms.maps.GoogleMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.co.dravenix.isstracker.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

  /** What the list's dialog does with the entry the user taps. */
  static void choose(ListPreference preference, String value) {
    if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) {
      preference.setValue(value);
    }
  }

  @After
  public void stopTracking() {
    // Delegates to HomeActivityTest's own teardown, because the first test launches HomeActivity
    // through that class.
    new HomeActivityTest().stopTracking();
  }

  @Test
  public void choicesShowInTheSummariesAndApplyAtOnceOnTheHomeScreen() throws Exception {
    HomeActivity home = HomeActivityTest.launch();
    GoogleMap map = HomeActivityTest.map(home);
    ((NavigationView) home.findViewById(R.id.nav_view)).getMenu()
        .performIdentifierAction(R.id.nav_settings, 0);
    // Building SettingsActivity from the intent the drawer item fired means it starts with
    // whatever that intent carries, not from a bare launch.
    Intent intent = shadowOf(home).getNextStartedActivity();
    SettingsActivity settings =
        Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    PreferenceFragment fragment =
        (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    ListPreference mapType = (ListPreference) fragment.findPreference("map_type");
    ListPreference streamType = (ListPreference) fragment.findPreference("stream_type");
    assertEquals("Normal", mapType.getSummary());
    assertEquals("Stream 1", streamType.getSummary());

    // The stored list value "1" is not the number of the map type it yields, so the assertions
    // below check the listener's translation, not a copied value.
    choose(mapType, "1");
    assertEquals("Hybrid", mapType.getSummary());
    // The map was taken from the home screen before settings opened, so this shows the choice
    // reached the running home screen without a restart.
    assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.mapType);
    choose(streamType, "2");
    assertEquals("NASA TV", streamType.getSummary());
    assertEquals("http://iphone-streaming.ustream.tv/uhls/6540154/streams/live/iphone/playlist.m3u8",
        ((VideoView) home.findViewById(R.id.videoView)).getVideoUri().toString());

    // Calling the listener directly, without choose, feeds a value that is not in the list and
    // leaves it unstored; the summary then comes out null.
    mapType.getOnPreferenceChangeListener().onPreferenceChange(mapType, "9");
    assertNull(mapType.getSummary());
  }

  @Test
  public void upAndBackGoToTheHomeScreen() {
    SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
    shadowOf(settings).clickMenuItem(android.R.id.home);
    assertEquals(HomeActivity.class.getName(),
        shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

    settings = Robolectric.setupActivity(SettingsActivity.class);
    settings.onBackPressed();
    assertEquals(HomeActivity.class.getName(),
        shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    assertTrue(settings.isFinishing());
  }
}
