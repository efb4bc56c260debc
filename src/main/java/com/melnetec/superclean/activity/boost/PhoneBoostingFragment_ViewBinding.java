/*
 * Fills four view fields of the boosting fragment from its view and sets them to null on unbind.
 * The stored fragment reference is cleared first, so unbind works only once.
 */
package com.melnetec.superclean.activity.boost;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melnetec.superclean.R;

/**
 * Binds PhoneBoostingFragment's view fields by id. Must be built and unbound on the UI thread.
 */
public class PhoneBoostingFragment_ViewBinding implements Unbinder {
  private PhoneBoostingFragment target;

  @UiThread
  public PhoneBoostingFragment_ViewBinding(PhoneBoostingFragment target, View source) {
    this.target = target;

    target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'mTvDesc'", TextView.class);
    target.mTvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'mTvProgress'", TextView.class);
    target.mIvProgress = Utils.findRequiredViewAsType(source, R.id.iv_progress, "field 'mIvProgress'", ImageView.class);
    // The field is named mFrameLayout while its id is frame_container. The quoted text only labels
    // the field in the exception message.
    target.mFrameLayout = Utils.findRequiredViewAsType(source, R.id.frame_container, "field 'mFrameLayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhoneBoostingFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // From here on, target is a local variable, and this.target is null, which marks the binding
    // as used.
    this.target = null;

    target.mTvDesc = null;
    target.mTvProgress = null;
    target.mIvProgress = null;
    target.mFrameLayout = null;
  }
}
