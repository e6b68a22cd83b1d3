package uk.co.dravenix.isspasstracker.orbit;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Computes the Sun's position from a millisecond timestamp using fixed orbital elements counted
 * from epochSeconds.
 */
@SuppressWarnings({"NumericOverflow"})
class SunPosition {

    // Full circle in radians (single precision value)
    private static final double PI2 = 6.2831854820251465; // 2PI

    // Epoch of the orbital elements in seconds since 1970 (1989-12-31 00:00 UTC)
    private static final long epochSeconds = 631065600L;

    // Orbit-specific parameters
    private static final double ecliptic = 0.4091155;
    private static final double eccentricity = 0.016713;

    // (1 + e) / (1 - e)
    private static final double a2 = 1.033994144130859;

    // Sine and Cosine of plane's tilt
    private static final double cosEcl = Math.cos(ecliptic);
    private static final double sinEcl = Math.sin(ecliptic);

    // Mean daily motion of the Sun in radians
    private static final double dailyMotion = 0.017202792111235436;

    // Ecliptic longitude of the Sun at the epoch, in radians
    private static final double epochLongitude = 4.87650757893409;

    // Ecliptic longitude of the Sun's perigee, in radians
    private static final double offset2000 = 4.935239985213178;

    // --- Internal routines -------------------------------------------------------

    // Calculate eccentric anomaly (in radians) based on mean anomaly (in
    // radians)
    // and eccentricity of the orbit
    private static double solveKepler(double m) {
        double absErr = 1e-10;
        // Solve equation E - e*sin E = m, where:
        // E - eccentric anomaly, m - mean anomaly, e - eccentricity
        // Using Newton's method

        double x = m;

        while (true) {
            double y = x - eccentricity * Math.sin(x) - m;
            if (Math.abs(y) <= absErr) {
                return x;
            }
            // 1 - e cos x is at least 1 - 0.016713, so this step never divides by zero and each
            // Newton step stays close to a plain residual subtraction.
            x -= y / (1 - eccentricity * Math.cos(x));
        }
    }

    // Calculate Sun's right ascension (in radians) based on its
    // true longitude (in radians) and inclination of its orbital plane.
    private static double rightAscension(double lon, double lat) {
        // atan2 returns a value in (-π, π], not 0..2π.
        return Math.atan2(Math.sin(lon) * cosEcl - Math.tan(lat) * sinEcl, Math.cos(lon));
    }

    // Calculate Greenwich Sidereal Time in hours
    // Here julianday is the Julian Date of the calendar day

    private static double localSiderealTime(double julianday, GregorianCalendar calendar) {
        double GMST0;
        double JD;

        // Number of days since JD 2451545.0
        JD = (julianday - 2451545.0D);
        // Julian centuries since JD 2451545.0.
        double jd100 = JD / 36525.0D;
        // GMST at 00:00 UTC in hours
        GMST0 = (6.697374558D) + (jd100 * (0.000025862D * jd100 + 2400.051336D));

        // Java's % keeps the dividend's sign, so a negative remainder needs +24 to land in 0..24.
        GMST0 = GMST0 % 24.0;
        if (GMST0 < 0.0) GMST0 += 24.0;

        // Time of day in hours
        double UTdayfraction = calendar.get(Calendar.HOUR_OF_DAY) + (calendar.get(Calendar.MINUTE) + calendar.get(Calendar.SECOND) / 60.0) / 60.0;

        // GMST Correction

        GMST0 += (UTdayfraction * 1.002737909D);

        GMST0 = GMST0 % 24.0;
        if (GMST0 < 0.0) GMST0 += 24.0;

        return GMST0;
    }

    // --- External interface --------------------------------------------------------

    private static double julianDate(GregorianCalendar calendar) {

        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1 below.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        //This function computes the Julian date given the year, month, day.
        month += 1;

        //January and February count as months 13 and 14 of the previous year.
        if ((month == 1) || (month == 2)) {
            year -= 1;
            month += 12;
        }

        //N is a leap year correction
        int N = 2 - (year / 100) + (year / 400);

        //Julian Date at 0h UTC
        double JD = N + (int) (365.25 * year) + (int) (30.6001 * (month + 1)) + day + 1720994.5;

        return JD;
    }

    // Passed in parameters:
    // time - date for which Sun's position should be calculated, using the
    //        same format as in java.util.Date (i.e. number of milliseconds
    //        since January 1, 1970, 00:00:00 GMT)

    // Returns the Sun's right ascension less the Greenwich sidereal angle and
    // the Sun's declination, both in degrees.
     static EquatorialCoords sunPosition(long time) {
        double E, m, SunRA, SunDec;

        // Julian Date of the calendar day

        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(new Date(time));

        long offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        calendar.setTime(new Date(time- offset));
        // Read after the shift, so the Julian day comes from the same UTC date as the time of day.
        double JD = julianDate(calendar);

        // Integer division drops milliseconds; a time exactly one day past epochSeconds gives 1.0.
        double dj1 = ((time / 1000L) - epochSeconds) / 86400.0;

        // Calculate Sun's true longitude

        m = meanAnomaly(dj1);
        E = trueLongitude(m);
        SunRA = rightAscension(E, 0); // ecliptic(0), so does not matter

        // Calculate Sun's declination

        SunDec = declination(E, 0);    // ecliptic(0), so does not matter

        // Sidereal time converted from hours to radians
        SunRA -= localSiderealTime(JD, calendar) * 0.2617993950843811;

        // SunRA is not normalised after the subtraction, so it may be negative.
        SunRA = Math.toDegrees(SunRA);
        SunDec = Math.toDegrees(SunDec);

        return new EquatorialCoords(SunRA, SunDec);
    }

    // Calculate Sun's mean anomaly (measured from its perigee) based on
    // the number of days since the epoch.
    // Value is in radians
    private static double meanAnomaly(double days) {
        // Timestamps before the epoch give a negative remainder, corrected by +PI2.
        double m = (dailyMotion * days) % PI2;
        if (m < 0) m += PI2;
        // epochLongitude - offset2000 is about -0.059, so m can drop below zero but never rise
        // above PI2.
        m = m + epochLongitude - offset2000;
        if (m < 0) m += PI2;
        return m;
    }

    // Calculate Sun's declination (in radians) based on its
    // true longitude (in radians) and inclination of its orbital plane.
    private static double declination(double lon, double lat) {
        return Math.asin(Math.sin(lat) * cosEcl + Math.cos(lat) * sinEcl * Math.sin(lon));
    }

    // Calculate Sun's true longitude (in radians) using the current mean anomaly
    // (measured from its perigee, in radians)
    private static double trueLongitude(double m) {
        double E, v; // eccentric and polar angles

        E = solveKepler(m);
        // atan keeps v/2 in (-π/2, π/2), so v lies in (-π, π) before normalising.
        v = 2 * Math.atan(Math.sqrt(a2) * Math.tan(E / 2.0));
        return normalizeAngle(v + offset2000);
    }

    // Adjust the angle to be within the 0..2Pi range
    private static double normalizeAngle(double w) {
        // The loops handle any number of whole turns; PI2 itself is kept, so the result lies in
        // 0..PI2 inclusive.
        if (w < 0.0) {
            do w += PI2; while (w < 0.0);
        } else {
            if (w > PI2) {
                do w -= PI2; while (w > PI2);
            }
        }
        return w;
    }

}
