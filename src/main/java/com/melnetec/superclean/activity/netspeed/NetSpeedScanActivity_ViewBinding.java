/*
 * Binds three of NetSpeedScanActivity's view fields to views found by id and sets them back to
 * null on unbind. The one-argument constructor looks them up in the window's decor view. A binding
 * can be unbound only once.
 */
package com.melnetec.superclean.activity.netspeed;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melnetec.superclean.R;
import com.melnetec.superclean.customview.NetSpeedDialPlateView;

/**
 * Binds NetSpeedScanActivity's view fields by id. Must be built and unbound on the UI thread.
 */
public class NetSpeedScanActivity_ViewBinding implements Unbinder {
  /**
   * The bound screen; null once unbind has run, which is how a second unbind is detected.
   */
  private NetSpeedScanActivity activity;

  @UiThread
  public NetSpeedScanActivity_ViewBinding(NetSpeedScanActivity activity) {
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public NetSpeedScanActivity_ViewBinding(NetSpeedScanActivity activity, View source) {
    this.activity = activity;

    // Each lookup fails at once if the id is missing from source or its view is not of the given
    // type.
    activity.nsdpvPlate = Utils.findRequiredViewAsType(source, R.id.nsdpv_plate, "field 'nsdpvPlate'", NetSpeedDialPlateView.class);
    activity.tvNetPercent = Utils.findRequiredViewAsType(source, R.id.tv_net_percent, "field 'tvNetPercent'", TextView.class);
    activity.tvNetSpeed = Utils.findRequiredViewAsType(source, R.id.tv_net_speed, "field 'tvNetSpeed'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NetSpeedScanActivity target = activity;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before the fields, so any later unbind call throws instead of running again.
    activity = null;

    target.nsdpvPlate = null;
    target.tvNetPercent = null;
    target.tvNetSpeed = null;
  }
}
