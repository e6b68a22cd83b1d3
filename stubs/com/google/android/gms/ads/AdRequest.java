package com.google.android.gms.ads;

import android.location.Location;

/**
 * Stand-in for AdMob, an ad service that is not on this machine: an ad request.
 */
public class AdRequest {

  static final String TAG = "Ads";
  static final int ERROR_CODE_NO_FILL = 3;

  final Location location;

  private AdRequest(Location location) {
    this.location = location;
  }

  public static class Builder {

    private Location location;

    /**
     * No ad is served here, so a test device changes nothing.
     */
    public Builder addTestDevice(String deviceId) {
      return this;
    }

    public Builder setLocation(Location location) {
      this.location = location;
      return this;
    }

    public AdRequest build() {
      return new AdRequest(location);
    }
  }
}
