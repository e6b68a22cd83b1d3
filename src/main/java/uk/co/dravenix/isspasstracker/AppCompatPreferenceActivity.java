/*
 * Base preference screen that gains the support action bar and toolbar theming by routing its
 * content, menu and lifecycle calls through a single AppCompatDelegate. Subclasses use it like a
 * normal PreferenceActivity and call getSupportActionBar for the bar.
 */
package uk.co.dravenix.isspasstracker;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class AppCompatPreferenceActivity extends PreferenceActivity {

  private AppCompatDelegate delegate;

  /**
   * Creates the delegate on first use, so any override can safely call it, even one the framework
   * runs before onCreate.
   */
  private AppCompatDelegate ensureDelegate() {
    if (this.delegate == null) {
      // The null callback means this activity receives no action-mode callbacks from the delegate.
      this.delegate = AppCompatDelegate.create(this, null);
    }
    return this.delegate;
  }

  ActionBar getSupportActionBar() {
    return this.ensureDelegate().getSupportActionBar();
  }

  @Override
  public void addContentView(View view, ViewGroup.LayoutParams layoutParams) {
    this.ensureDelegate().addContentView(view, layoutParams);
  }

  @Override
  public MenuInflater getMenuInflater() {
    return this.ensureDelegate().getMenuInflater();
  }

  @Override
  public void invalidateOptionsMenu() {
    this.ensureDelegate().invalidateOptionsMenu();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    this.ensureDelegate().onConfigurationChanged(newConfig);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The delegate's view factory has to be installed before super.onCreate, so that views
    // inflated by the framework already go through it.
    this.ensureDelegate().installViewFactory();
    this.ensureDelegate().onCreate(savedInstanceState);
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    this.ensureDelegate().onDestroy();
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    this.ensureDelegate().onPostCreate(savedInstanceState);
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();
    this.ensureDelegate().onPostResume();
  }

  @Override
  protected void onStop() {
    super.onStop();
    this.ensureDelegate().onStop();
  }

  @Override
  protected void onTitleChanged(CharSequence title, int color) {
    super.onTitleChanged(title, color);
    // Passes the title on to the delegate so that the support action bar shows it as well as the
    // framework title.
    this.ensureDelegate().setTitle(title);
  }

  /**
   * The three setContentView overloads all place content inside the delegate's decor, which is
   * where the support action bar lives.
   */
  @Override
  public void setContentView(int layoutResID) {
    this.ensureDelegate().setContentView(layoutResID);
  }

  @Override
  public void setContentView(View view) {
    this.ensureDelegate().setContentView(view);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
    this.ensureDelegate().setContentView(view, layoutParams);
  }
}
