package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for AdMob's full-screen ad; the ad service is not on this machine. It serves no ad: a
 * request is written to the local log and then fails for want of an ad, so nothing is ever loaded
 * or shown.
 */
public class InterstitialAd {

  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private String adUnitId;
  private AdListener listener;
  private boolean loading;

  public InterstitialAd(Context context) {
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void setAdListener(AdListener listener) {
    this.listener = listener;
  }

  public boolean isLoaded() {
    return false;
  }

  public boolean isLoading() {
    return loading;
  }

  public void loadAd(AdRequest request) {
    loading = true;
    // A missing ad unit id is only logged as null here, whereas AdMob's InterstitialAd throws if
    // loadAd comes before setAdUnitId.
    Log.i(AdRequest.TAG, "interstitial request for " + adUnitId);
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        loading = false;
        if (listener != null) {
          listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
      }
    });
  }

  /**
   * No ad is ever loaded, so there is none to show.
   */
  public void show() {
  }
}
