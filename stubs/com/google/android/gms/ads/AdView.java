package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for AdMob's banner; the ad service is not on this machine. It serves no ad: a request
 * is only written to the local log, and the banner stays empty.
 */
public class AdView extends View {

  public AdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void loadAd(AdRequest request) {
    Log.i(AdRequest.TAG, "banner request, location " + request.location);
  }
}
