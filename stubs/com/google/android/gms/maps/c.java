package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.f;
import com.google.android.gms.maps.model.h;
import com.google.android.gms.maps.model.i;
import com.google.android.gms.maps.model.k;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' map, a renderer over a tile service that is not on this machine. It
 * draws nothing: it keeps what the app puts on it (markers, lines, polygons, the map type and the
 * camera target) and tells the camera listeners when the camera moves.
 */
public class c {

  /**
   * Told when the camera has stopped moving.
   */
  public interface a_2 {
    void a();
  }

  /**
   * Told when the camera starts moving, and why.
   */
  public interface b {
    void a(int reason);
  }

  private static final int REASON_APP_MOVE = 3;

  public final List<com.google.android.gms.maps.model.e> markers = new ArrayList<>();
  public final List<k> polylines = new ArrayList<>();
  public final List<h> polygons = new ArrayList<>();
  public int mapType = 1;
  public LatLng cameraTarget;
  private final g uiSettings = new g();
  private a_2 idleListener;
  private b moveStartedListener;

  public void a(int mapType) {
    this.mapType = mapType;
  }

  /**
   * A layer the renderer would draw; nothing is drawn here.
   */
  public void a(boolean enabled) {
  }

  /**
   * A layer the renderer would draw; nothing is drawn here.
   */
  public void b(boolean enabled) {
  }

  public g a() {
    return uiSettings;
  }

  public void a(k polyline) {
    polylines.add(polyline);
  }

  public com.google.android.gms.maps.model.e a(f marker) {
    com.google.android.gms.maps.model.e added = new com.google.android.gms.maps.model.e(marker);
    markers.add(added);
    return added;
  }

  public h a(i polygon) {
    h added = new h(polygons, polygon);
    polygons.add(added);
    return added;
  }

  public void a(a move) {
    moveCamera(move);
  }

  /**
   * Animates the camera; with nothing drawn, the animation ends at once.
   */
  public void b(a move) {
    moveCamera(move);
  }

  public void a(a_2 listener) {
    idleListener = listener;
  }

  public void a(b listener) {
    moveStartedListener = listener;
  }

  private void moveCamera(a move) {
    if (moveStartedListener != null) {
      moveStartedListener.a(REASON_APP_MOVE);
    }
    cameraTarget = move.target;
    if (idleListener != null) {
      idleListener.a();
    }
  }
}
