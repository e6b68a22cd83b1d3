package uk.co.dravenix.isspasstracker.orbit;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class GroundTrack {

	// Builds a line of 360 latitude/longitude points from the Sun's position at the given time
	public static List<LatLng> groundTrack(Date isstime) { 

		// A UTC calendar keeps the hour fields independent of the device time zone.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT")); // calendar in UTC

		cal.setTime(isstime);

		int hh = cal.get(Calendar.HOUR_OF_DAY);
		int mm = cal.get(Calendar.MINUTE);
		int ss = cal.get(Calendar.SECOND);

		// Fractional hours, e.g. 13:30:36 gives 13 + 0.5 + 0.01 = 13.51.
		double time = hh + mm / 60.0 + ss / 3600.0; // Time of day in GMT
		double gmtOffset = -6;
		double tloc = time + gmtOffset;
		double g = 0;

		double gha = 0;

		double deg2rad = 0.0174532925199433;

		
		double rightAscension;
        double declination;
		
		EquatorialCoords sunPosition = SunPosition.sunPosition(isstime.getTime());
		rightAscension = sunPosition.rightAscension; // RA
        declination = sunPosition.declination; // DEC

		List<LatLng> points = new ArrayList<>();

		// Loop thru and get a point at every Greenwich Hour Angle (GHA)
		for (g = 0; g <= 359; g++) {
			// One point per whole degree from 0 to 359, so the list always has 360 entries.
			gha = g ;

			double ssplat = Math.asin(Math.sin(gha * deg2rad)* Math.cos(declination * deg2rad)) / deg2rad; /* Latitude of the point */

			double ssplong = Math.atan2(-Math.sin(ssplat* deg2rad) * Math.sin(declination * deg2rad),Math.cos(declination * deg2rad) * Math.cos(gha * deg2rad)) / deg2rad - 15 * tloc; /* Longitude of the point */
			// A single 360-degree shift is applied, and only to values below -180.
			if (ssplong < -180)
				ssplong = ssplong + 360;
			LatLng sunMarker = new LatLng(ssplat, ssplong);
			points.add(sunMarker);
		} 
		return points;
	}


}
