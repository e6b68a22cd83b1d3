/*
 * A plain platform Dialog with no content or behaviour of its own.
 */
package uk.co.dravenix.isspasstracker.ui;

import android.app.Dialog;
import android.content.Context;

/**
 * Shown while the map loads; HomeActivity hides it once the camera starts moving.
 */
public class LoadingDialog extends Dialog {

  public LoadingDialog(Context context) {
    super(context);
  }
}
