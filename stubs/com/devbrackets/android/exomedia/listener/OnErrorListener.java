package com.devbrackets.android.exomedia.listener;

/**
 * Stand-in for ExoMedia: told when the video fails; true when the error was handled.
 */
public interface OnErrorListener {

  boolean onError(Exception e);
}
