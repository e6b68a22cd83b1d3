/*
 * Immutable pair of angles, set once by the constructor and read directly within the package.
 */
package uk.co.dravenix.isspasstracker.orbit;

class EquatorialCoords {

    /**
     * SunPosition puts degrees here with the Greenwich sidereal angle already subtracted.
     */
    final double rightAscension;
    final double declination;

    EquatorialCoords(double rightAscension, double declination) {
        this.rightAscension = rightAscension;
        this.declination = declination;
    }

}
