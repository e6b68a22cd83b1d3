/*
 * Base for activities with a navigation drawer. It links a DrawerLayout to the action-bar toggle
 * and rebuilds the options menu each time the drawer opens or closes. The menu hides its
 * remove-ads item once ads are removed.
 */
package uk.co.dravenix.isspasstracker;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import uk.co.dravenix.isstracker.R;

public abstract class DrawerActivity extends AppCompatActivity {

  /**
   * The layout and navigation view fields are assigned by subclasses; setUpDrawer needs
   * drawerLayout to be set first.
   */
  String drawerTitle;
  DrawerLayout drawerLayout;
  NavigationView navigationView;
  boolean adsRemoved;
  /**
   * Starts as DISABLED, so no ad source is chosen until a subclass changes it.
   */
  AdProvider adProvider = AdProvider.DISABLED;
  private ActionBarDrawerToggle drawerToggle;

  /**
   * Subclasses build their own screen content here.
   */
  protected abstract void setUpContent();

  /**
   * Must run before onPostCreate, because onPostCreate and onOptionsItemSelected use drawerToggle,
   * which stays null until this runs.
   */
  void setUpDrawer() {
    drawerToggle =
        new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
          @Override
          public void onDrawerClosed(View view) {
            super.onDrawerClosed(view);
            // Invalidating the menu makes onPrepareOptionsMenu run again, so the menu matches the
            // new drawer state.
            invalidateOptionsMenu();
          }

          @Override
          public void onDrawerOpened(View view) {
            super.onDrawerOpened(view);
            invalidateOptionsMenu();
          }
        };

    drawerToggle.setDrawerIndicatorEnabled(true);
    drawerLayout.addDrawerListener(drawerToggle);
  }

  @Override
  public void onBackPressed() {
    // When the drawer is open, Back only closes it; the activity itself is left only when the
    // drawer is already shut.
    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
      drawerLayout.closeDrawer(GravityCompat.START);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toggle handles taps on the home/hamburger button first; everything else falls through to
    // the normal handling.
    return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Brings the indicator icon in line with the drawer state after a restore, for example when
    // the activity is recreated with the drawer open.
    drawerToggle.syncState();

  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    if (adsRemoved) {
      //hide the menu item if we already removed ads!
      menu.removeItem(R.id.remove_ads);
    }
    // Returning true always shows the menu; super is not called here.
    return true;
  }
}
