/*
 * Settings screen built on the support-themed preference base. onCreate puts a SettingsFragment in
 * the content area. The fragment inflates the general preferences and binds the map type and
 * stream type entries so that each summary shows its current value. One shared change listener
 * keeps those summaries up to date, and Back and up both lead to the declared parent activity.
 */
package uk.co.dravenix.isspasstracker;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import uk.co.dravenix.isstracker.R;

public class SettingsActivity extends AppCompatPreferenceActivity {

  /**
   * A list preference shows the label of the chosen entry; any other preference shows the raw
   * value. Returning true lets every change be saved.
   */
  private static final Preference.OnPreferenceChangeListener sUpdateSummaryOnChange = new Preference.OnPreferenceChangeListener() {
    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
      String stringValue = value.toString();

      if (preference instanceof ListPreference) {
        ListPreference listPreference = (ListPreference) preference;
        int index = listPreference.findIndexOfValue(stringValue);

        // When the value matches no entry, findIndexOfValue gives -1 and the summary is cleared;
        // for example, an unset value "" that is not among the list's values shows no summary.
        preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
      } else {
        preference.setSummary(stringValue);
      }
      return true;
    }
  };

  /**
   * Masks the size bits out of screenLayout; only xlarge screens pass, so large screens stay
   * single-pane.
   */
  private static boolean isLargeScreen(Context context) {
    Configuration configuration = context.getResources().getConfiguration();
    return (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
        >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
  }

  private void setUpActionBar() {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
  }

  /**
   * Registers the listener and then calls it once with the stored value, using "" when nothing is
   * stored yet, so the summary is correct as soon as the screen opens.
   */
  private static void bindPreferenceSummary(Preference preference) {
    preference.setOnPreferenceChangeListener(sUpdateSummaryOnChange);

    sUpdateSummaryOnChange.onPreferenceChange(preference, PreferenceManager
        .getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
  }

  /**
   * The framework asks this before it instantiates a fragment by class name; only the base
   * PreferenceFragment and SettingsFragment are allowed.
   */
  @Override
  protected boolean isValidFragment(String fragmentName) {
    return (PreferenceFragment.class.getName().equals(fragmentName)
        || SettingsFragment.class.getName().equals(fragmentName));
  }

  @Override
  public void onBackPressed() {
    // super finishes this activity first; the parent intent is then started with CLEAR_TOP so an
    // existing parent instance is brought forward.
    super.onBackPressed();
    Intent upIntent = NavUtils.getParentActivityIntent(this);
    upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    NavUtils.navigateUpTo(this, upIntent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setUpActionBar();
    // The fragment replaces the whole content area rather than using preference headers.
    getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment())
        .commit();
  }

  @Override
  public boolean onIsMultiPane() {
    return isLargeScreen(this);
  }

  @Override
  public boolean onMenuItemSelected(int featureId, MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      // When the up tap is not handled elsewhere, this navigates to the declared parent in the
      // same way as Back.
      if (!super.onMenuItemSelected(featureId, item)) {
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NavUtils.navigateUpTo(this, upIntent);
      }
      return true;
    } else {
      return super.onMenuItemSelected(featureId, item);
    }

  }

  public static class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The preferences must be inflated before findPreference can return the two keys that are
      // bound below.
      addPreferencesFromResource(R.xml.pref_general);
      bindPreferenceSummary(findPreference("map_type"));
      bindPreferenceSummary(findPreference("stream_type"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      // Up inside the fragment starts a new SettingsActivity instead of leaving.
      if (item.getItemId() == android.R.id.home) {
        startActivity(new Intent(getActivity(), SettingsActivity.class));
        return true;
      }
      return super.onOptionsItemSelected(item);
    }
  }
}
