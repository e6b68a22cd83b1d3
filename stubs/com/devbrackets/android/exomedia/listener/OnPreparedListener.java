package com.devbrackets.android.exomedia.listener;

/**
 * Stand-in for ExoMedia: told when the video is prepared.
 */
public interface OnPreparedListener {

  void onPrepared();
}
