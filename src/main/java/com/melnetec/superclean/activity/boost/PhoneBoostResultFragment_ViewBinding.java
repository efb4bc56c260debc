/*
 * Finds three text views and two click targets in the fragment's view and stores them on the
 * fragment. Unbind undoes all of it. The constructor keeps the two clickable views so that unbind
 * can remove their listeners later. Unbind clears the stored fragment before anything else, so
 * calling it a second time throws.
 */
package com.melnetec.superclean.activity.boost;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnetec.superclean.R;

/**
 * Binds PhoneBoostResultFragment's view fields by id and connects iv_back to onBackClick and
 * tv_btn to onCleanClick. Must be built and unbound on the UI thread.
 */
public class PhoneBoostResultFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. Unbind checks for null here to detect a repeated
   * call.
   */
  private PhoneBoostResultFragment target;

  private View viewIvBack;

  private View viewTvBtn;

  @UiThread
  public PhoneBoostResultFragment_ViewBinding(final PhoneBoostResultFragment target, View source) {
    this.target = target;

    target.mTvRubbish = Utils.findRequiredViewAsType(source, R.id.tv_rubbish, "field 'mTvRubbish'", TextView.class);
    target.mTvSize = Utils.findRequiredViewAsType(source, R.id.tv_size, "field 'mTvSize'", TextView.class);
    target.mTvSpeed = Utils.findRequiredViewAsType(source, R.id.tv_speed, "field 'mTvSpeed'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onBackClick'");
    viewIvBack = view;
    // The debouncing listener ignores a click that arrives right after another one, so a quick
    // double tap calls onBackClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_btn, "method 'onCleanClick'");
    viewTvBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCleanClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PhoneBoostResultFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mTvRubbish = null;
    target.mTvSize = null;
    target.mTvSpeed = null;

    // Removing the listeners stops later clicks from calling into a fragment whose view fields
    // have just been set to null.
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
    viewTvBtn.setOnClickListener(null);
    viewTvBtn = null;
  }
}
