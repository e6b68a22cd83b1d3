package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

/**
 * Stand-in for ExoMedia's video view, a player and renderer that is not on this machine. It plays
 * nothing: it keeps the address it is given, reports it prepared as a player does once a stream
 * has buffered, and plays when told to start. Nothing fails here, so no error is reported.
 */
public class VideoView extends View {

  private Uri videoUri;
  private boolean playing;
  private OnPreparedListener preparedListener;

  public VideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setOnPreparedListener(OnPreparedListener listener) {
    preparedListener = listener;
  }

  /**
   * The listener is dropped here, unlike in ExoMedia, which calls it when playback fails.
   */
  public void setOnErrorListener(OnErrorListener listener) {
  }

  public void setVideoURI(final Uri uri) {
    videoUri = uri;
    playing = false;
    post(new Runnable() {
      @Override
      public void run() {
        if (uri == videoUri && preparedListener != null) {
          preparedListener.onPrepared();
        }
      }
    });
  }

  public Uri getVideoUri() {
    return videoUri;
  }

  /**
   * Starts playing.
   */
  public void start() {
    playing = true;
  }

  /**
   * Pauses.
   */
  public void pause() {
    playing = false;
  }

  /**
   * Whether it is playing.
   */
  public boolean isPlaying() {
    return playing;
  }
}
