package com.devbrackets.android.exomedia.a;

/**
 * Stand-in for ExoMedia: told when the video is prepared.
 */
public interface c {

  void a();
}
