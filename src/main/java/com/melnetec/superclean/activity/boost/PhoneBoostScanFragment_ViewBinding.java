/*
 * Fills five view fields of the scan fragment from its view and sets them to null again on unbind.
 * No listeners are set, so the fragment reference is the only state this binding keeps.
 */
package com.melnetec.superclean.activity.boost;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.melnetec.superclean.R;
import com.melnetec.superclean.customview.GradienteView;

/**
 * Binds PhoneBoostScanFragment's view fields by id. Must be built and unbound on the UI thread.
 */
public class PhoneBoostScanFragment_ViewBinding implements Unbinder {
  private PhoneBoostScanFragment target;

  @UiThread
  public PhoneBoostScanFragment_ViewBinding(PhoneBoostScanFragment target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when the id is missing from source or the
    // view is not of the given class, so every one of these ids must exist in the layout.
    target.mLottieView = Utils.findRequiredViewAsType(source, R.id.lottie_view, "field 'mLottieView'", LottieAnimationView.class);
    target.mTvPercent = Utils.findRequiredViewAsType(source, R.id.tv_percent, "field 'mTvPercent'", TextView.class);
    target.mTvPercentDesc = Utils.findRequiredViewAsType(source, R.id.tv_percent_desc, "field 'mTvPercentDesc'", TextView.class);
    target.mFlRoot = Utils.findRequiredViewAsType(source, R.id.fl_root, "field 'mFlRoot'", FrameLayout.class);
    target.gvGradientView = Utils.findRequiredViewAsType(source, R.id.gv_gradient_view, "field 'gvGradientView'", GradienteView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhoneBoostScanFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing the reference before the fields makes a second unbind throw instead of quietly
    // repeating.
    this.target = null;

    target.mLottieView = null;
    target.mTvPercent = null;
    target.mTvPercentDesc = null;
    target.mFlRoot = null;
    target.gvGradientView = null;
  }
}
