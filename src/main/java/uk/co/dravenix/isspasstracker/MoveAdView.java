/*
 * Coordinator behaviour for an AdView that shrinks the ad while a snackbar overlaps it.
 * layoutDependsOn makes every snackbar layout a dependency. Each time one moves,
 * onDependentViewChanged recomputes a uniform scale from how far the overlapping snackbars have
 * slid in. The behaviour can only be attached to an AdView, since both callbacks cast the child.
 */
package uk.co.dravenix.isspasstracker;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.ads.AdView;

import java.util.List;

public class MoveAdView extends CoordinatorLayout.Behavior {

  public MoveAdView(Context context, AttributeSet attributeSet) {super(context, attributeSet);}

  /**
   * Returns zero or a negative offset: the smallest translationY minus height over the overlapping
   * snackbars. For example, a 100 px snackbar at translationY 0 gives -100, and at translationY 50
   * it gives -50. A snackbar that does not overlap the ad contributes nothing.
   */
  private float computeSnackbarTranslation(CoordinatorLayout parent, AdView child) {
    float translation = 0.0F;
    List<View> dependencies = parent.getDependencies(child);

    for (int index = 0, size = dependencies.size(); index < size; ++index) {
      View dependency = dependencies.get(index);

      if ((dependency instanceof Snackbar.SnackbarLayout) && parent.doViewsOverlap(child, dependency)) {
        translation = Math.min(translation,
            ViewCompat.getTranslationY(dependency) - dependency.getHeight());
      }
    }

    return translation;
  }

  public boolean isSnackbarDependency(CoordinatorLayout parent, AdView child, View dependency) {
    return (dependency instanceof Snackbar.SnackbarLayout);
  }

  public boolean updateScaleForSnackbar(CoordinatorLayout parent, AdView child, View dependency) {
    // Scale is 1 minus the slid-in distance over the snackbar height: -50 over 100 gives 0.5, and
    // -100 gives 0, so the ad vanishes when the snackbar is fully shown.
    float scale = 1.0F - -computeSnackbarTranslation(parent, child) / dependency.getHeight();
    child.setScaleX(scale);
    child.setScaleY(scale);

    return false;
  }

  @Override
  public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
    return this.isSnackbarDependency(parent, (AdView) child, dependency);
  }

  @Override
  public boolean onDependentViewChanged(CoordinatorLayout parent, View child,
      View dependency) {
    return this.updateScaleForSnackbar(parent, (AdView) child, dependency);
  }

}
