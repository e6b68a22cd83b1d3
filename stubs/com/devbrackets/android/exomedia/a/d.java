package com.devbrackets.android.exomedia.a;

/**
 * Stand-in for ExoMedia: told when the video fails; true when the error was handled.
 */
public interface d {

  boolean a(Exception e);
}
