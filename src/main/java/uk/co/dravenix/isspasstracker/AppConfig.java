/*
 * Holds one app-wide flag, debugMode, fixed at false.
 */
package uk.co.dravenix.isspasstracker;

public final class AppConfig {

  public static final Boolean debugMode = false;

}
