/*
 * Binds 26 view fields of the home fragment and routes clicks from thirteen views to the
 * fragment's single onClick method. The constructor fills the fields first. It then finds each id
 * in CLICK_IDS and stores the views in clickViews at matching indexes. Unbind sets the fields to
 * null and removes the listener from every view in clickViews. Several clickable ids also back a
 * field, so the field and the click target can be the same view.
 */
package com.melnetec.superclean.activity.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.melnetec.superclean.R;
import com.melnetec.superclean.customview.ShadowLayout;
import com.melnetec.superclean.customview.VerPicTextView;

/**
 * Binds HomeFragment's view fields by id and connects the thirteen click targets of its
 * {@code @OnClick} to onClick. Must be built and unbound on the UI thread.
 */
public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * The ids of HomeFragment's {@code @OnClick}, in its order.
   */
  private static final int[] CLICK_IDS = {R.id.deep_clean_tv, R.id.vptv_clean_ram, R.id.vptv_battery,
      R.id.ll_more_wifi, R.id.cooling_tv, R.id.iv_setting, R.id.tv_wifi_turn_on, R.id.cl_wifi_not_open,
      R.id.tv_open_wifi, R.id.vptv_clean_rom, R.id.clean_wechat_tv, R.id.ll_security_check,
      R.id.ll_network_speed};

  /**
   * Non-null between construction and unbind. Unbind tests it to refuse a second call.
   */
  private HomeFragment target;

  /**
   * Index i holds the view found for CLICK_IDS[i]. It is kept only so unbind can remove the
   * listeners.
   */
  private View[] clickViews;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    // vptv_battery, vptv_clean_ram, vptv_clean_rom, ll_more_wifi, cooling_tv and others are also
    // in CLICK_IDS. Both lookups return the same view object.
    target.vptv_battery = Utils.findRequiredViewAsType(source, R.id.vptv_battery, "field 'vptv_battery'", VerPicTextView.class);
    target.vptv_clean_ram = Utils.findRequiredViewAsType(source, R.id.vptv_clean_ram, "field 'vptv_clean_ram'", VerPicTextView.class);
    target.vptv_clean_rom = Utils.findRequiredViewAsType(source, R.id.vptv_clean_rom, "field 'vptv_clean_rom'", VerPicTextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.llMoreWifi = Utils.findRequiredViewAsType(source, R.id.ll_more_wifi, "field 'llMoreWifi'", LinearLayout.class);
    target.iv_big_wifi_status = Utils.findRequiredViewAsType(source, R.id.iv_big_wifi_status, "field 'iv_big_wifi_status'", ImageView.class);
    target.tv_small_wifi_status = Utils.findRequiredViewAsType(source, R.id.tv_small_wifi_status, "field 'tv_small_wifi_status'", TextView.class);
    target.cl_wifi_not_open = Utils.findRequiredViewAsType(source, R.id.cl_wifi_not_open, "field 'cl_wifi_not_open'", ConstraintLayout.class);
    target.tv_open_wifi = Utils.findRequiredViewAsType(source, R.id.tv_open_wifi, "field 'tv_open_wifi'", TextView.class);
    target.tv_wifi_title_status_bottom = Utils.findRequiredViewAsType(source, R.id.tv_wifi_title_status_bottom, "field 'tv_wifi_title_status_bottom'", TextView.class);
    target.tv_wifi_title_status = Utils.findRequiredViewAsType(source, R.id.tv_wifi_title_status, "field 'tv_wifi_title_status'", TextView.class);
    target.tv_wifi_tip_bottom = Utils.findRequiredViewAsType(source, R.id.tv_wifi_tip_bottom, "field 'tv_wifi_tip_bottom'", TextView.class);
    target.coolingTv = Utils.findRequiredViewAsType(source, R.id.cooling_tv, "field 'coolingTv'", TextView.class);
    target.coolingTempTv = Utils.findRequiredViewAsType(source, R.id.cooling_temp_tv, "field 'coolingTempTv'", TextView.class);
    target.lottieSecurityCheck = Utils.findRequiredViewAsType(source, R.id.lottie_security_check, "field 'lottieSecurityCheck'", LottieAnimationView.class);
    target.lottieNetworkSpeed = Utils.findRequiredViewAsType(source, R.id.lottie_network_speed, "field 'lottieNetworkSpeed'", LottieAnimationView.class);
    target.rlAdTop = Utils.findRequiredViewAsType(source, R.id.rl_ad_top, "field 'rlAdTop'", ViewGroup.class);
    target.adSl = Utils.findRequiredViewAsType(source, R.id.ad_sl, "field 'adSl'", ShadowLayout.class);
    target.nestscroll = Utils.findRequiredViewAsType(source, R.id.nestscroll, "field 'nestscroll'", NestedScrollView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.tvWifiHint = Utils.findRequiredViewAsType(source, R.id.tv_wifi_hint, "field 'tvWifiHint'", TextView.class);
    target.tvPhoneLabel = Utils.findRequiredViewAsType(source, R.id.tv_phone_label, "field 'tvPhoneLabel'", TextView.class);
    target.llSecurityCheck = Utils.findRequiredViewAsType(source, R.id.ll_security_check, "field 'llSecurityCheck'", LinearLayout.class);
    target.llNetworkSpeed = Utils.findRequiredViewAsType(source, R.id.ll_network_speed, "field 'llNetworkSpeed'", LinearLayout.class);
    target.practicalToolSl = Utils.findRequiredViewAsType(source, R.id.practical_tool_sl, "field 'practicalToolSl'", ShadowLayout.class);
    target.cleanSl = Utils.findRequiredViewAsType(source, R.id.clean_sl, "field 'cleanSl'", ShadowLayout.class);

    // One listener serves all targets; DebouncingOnClickListener's debounce is shared by all
    // instances anyway.
    DebouncingOnClickListener listener = new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // The clicked view is passed through, so the one handler can tell the thirteen targets
        // apart by the view's id.
        target.onClick(clickedView);
      }
    };
    // Sized from CLICK_IDS, so adding an id to that array adds a click target with no other change
    // here.
    clickViews = new View[CLICK_IDS.length];
    for (int i = 0; i < CLICK_IDS.length; i++) {
      // An id that is absent from source throws here, which aborts construction of the binding.
      clickViews[i] = Utils.findRequiredView(source, CLICK_IDS[i], "method 'onClick'");
      clickViews[i].setOnClickListener(listener);
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing this first means any later unbind call throws at the check above.
    this.target = null;

    target.vptv_battery = null;
    target.vptv_clean_ram = null;
    target.vptv_clean_rom = null;
    target.recyclerView = null;
    target.llMoreWifi = null;
    target.iv_big_wifi_status = null;
    target.tv_small_wifi_status = null;
    target.cl_wifi_not_open = null;
    target.tv_open_wifi = null;
    target.tv_wifi_title_status_bottom = null;
    target.tv_wifi_title_status = null;
    target.tv_wifi_tip_bottom = null;
    target.coolingTv = null;
    target.coolingTempTv = null;
    target.lottieSecurityCheck = null;
    target.lottieNetworkSpeed = null;
    target.rlAdTop = null;
    target.adSl = null;
    target.nestscroll = null;
    target.mSwipeRefreshLayout = null;
    target.tvWifiHint = null;
    target.tvPhoneLabel = null;
    target.llSecurityCheck = null;
    target.llNetworkSpeed = null;
    target.practicalToolSl = null;
    target.cleanSl = null;

    // clickViews becomes null only after this point, and the target check above throws on a second
    // call, so this loop always sees the array.
    for (View view : clickViews) {
      view.setOnClickListener(null);
    }
    clickViews = null;
  }
}
