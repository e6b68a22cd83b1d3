package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for Google Maps' map fragment; the map renderer and its tile service are not on this
 * machine. Its view is a plain area in the colour of the sea, and it hands the map over once the
 * map has loaded, after about as long as a map takes to load on a device.
 */
public class SupportMapFragment extends Fragment {

  private static final long LOAD_MILLIS = 500;

  private final GoogleMap map = new GoogleMap();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View area = new View(inflater.getContext());
    area.setBackgroundColor(0xFF1B4F72);
    return area;
  }

  public void getMapAsync(final OnMapReadyCallback callback) {
    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
      @Override
      public void run() {
        callback.onMapReady(map);
      }
    }, LOAD_MILLIS);
  }
}
