/*
 * Lists the ad sources an activity can be set to, including none.
 */
package uk.co.dravenix.isspasstracker;

enum AdProvider {
  AMAZON,
  GOOGLE,
  DISABLED
}
