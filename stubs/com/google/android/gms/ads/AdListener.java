package com.google.android.gms.ads;

/**
 * Stand-in for AdMob: told what becomes of an ad.
 */
public abstract class AdListener {

  public void onAdClosed() {
  }

  public void onAdFailedToLoad(int errorCode) {
  }

  public void onAdLeftApplication() {
  }

  public void onAdLoaded() {
  }

  public void onAdOpened() {
  }
}
