package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' map, a renderer over a tile service that is not on this machine. It
 * draws nothing: it keeps what the app puts on it (markers, lines, polygons, the map type and the
 * camera target) and tells the camera listeners when the camera moves.
 */
public class GoogleMap {

  /**
   * Told when the camera has stopped moving.
   */
  public interface OnCameraIdleListener {
    void onCameraIdle();
  }

  /**
   * Told when the camera starts moving, and why.
   */
  public interface OnCameraMoveStartedListener {
    void onCameraMoveStarted(int reason);
  }

  public static final int MAP_TYPE_NORMAL = 1;
  public static final int MAP_TYPE_SATELLITE = 2;
  public static final int MAP_TYPE_TERRAIN = 3;
  public static final int MAP_TYPE_HYBRID = 4;
  private static final int REASON_APP_MOVE = 3;

  public final List<Marker> markers = new ArrayList<>();
  public final List<PolylineOptions> polylines = new ArrayList<>();
  public final List<Polygon> polygons = new ArrayList<>();
  public int mapType = MAP_TYPE_NORMAL;
  public LatLng cameraTarget;
  private final UiSettings uiSettings = new UiSettings();
  private OnCameraIdleListener idleListener;
  private OnCameraMoveStartedListener moveStartedListener;

  public void setMapType(int mapType) {
    this.mapType = mapType;
  }

  /**
   * A layer the renderer would draw; nothing is drawn here.
   */
  public void setIndoorEnabled(boolean enabled) {
  }

  /**
   * A layer the renderer would draw; nothing is drawn here.
   */
  public void setBuildingsEnabled(boolean enabled) {
  }

  public UiSettings getUiSettings() {
    return uiSettings;
  }

  /**
   * Returns nothing here, unlike Google Maps, which hands back a Polyline that can be changed
   * later.
   */
  public void addPolyline(PolylineOptions polyline) {
    polylines.add(polyline);
  }

  public Marker addMarker(MarkerOptions marker) {
    Marker added = new Marker(marker);
    markers.add(added);
    return added;
  }

  public Polygon addPolygon(PolygonOptions polygon) {
    Polygon added = new Polygon(polygons, polygon);
    polygons.add(added);
    return added;
  }

  public void moveCamera(CameraUpdate move) {
    // Both camera listeners run inside this call here; on a device they run later, as the map
    // renders the move.
    if (moveStartedListener != null) {
      moveStartedListener.onCameraMoveStarted(REASON_APP_MOVE);
    }
    cameraTarget = move.target;
    if (idleListener != null) {
      idleListener.onCameraIdle();
    }
  }

  /**
   * Animates the camera; with nothing drawn, the animation ends at once.
   */
  public void animateCamera(CameraUpdate move) {
    moveCamera(move);
  }

  public void setOnCameraIdleListener(OnCameraIdleListener listener) {
    idleListener = listener;
  }

  public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
    moveStartedListener = listener;
  }
}
