/*
 * Replaces Activity.navigateUpTo in Robolectric tests, so that Up navigation leaves a started
 * intent and a finishing activity that tests can assert on.
 */
package uk.co.dravenix.isspasstracker;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric has no task stack to navigate up in: here navigateUpTo starts the parent and
 * finishes the activity, as a device does when the parent is not running.
 */
@Implements(Activity.class)
public class UpNavigationShadow extends ShadowActivity {

  @Implementation
  protected boolean navigateUpTo(Intent upIntent) {
    realActivity.startActivity(upIntent);
    realActivity.finish();
    return true;
  }
}
