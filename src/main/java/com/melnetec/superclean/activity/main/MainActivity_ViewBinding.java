/*
 * Connects MainActivity's annotated fields and click handler to views found under a root view.
 * Every lookup is required, so a missing or wrongly typed view fails while the binding is built.
 * The three clickable views pass clicks through a debouncing listener to onViewClicked. They are
 * kept in fields so unbind can detach those listeners, and unbind also nulls the activity's view
 * fields and may be called only once.
 */
package com.melnetec.superclean.activity.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.melnetec.superclean.R;
import com.melnetec.superclean.customview.SlidingViewPager;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity activity;

  private View viewTabNewsCl;

  private View viewTabWifiTv;

  private View viewTabVideoLl;

  @UiThread
  public MainActivity_ViewBinding(MainActivity activity) {
    // Uses the window's decor view as the root, so ids anywhere in the activity's layout can be
    // found.
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity activity, View source) {
    this.activity = activity;

    activity.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", SlidingViewPager.class);
    activity.tabNewsTv = Utils.findRequiredViewAsType(source, R.id.tab_news_tv, "field 'tabNewsTv'", TextView.class);
    View view;
    // tab_wifi_tv is both a bound field and a click target, so one lookup serves both before it is
    // cast to TextView.
    view = Utils.findRequiredView(source, R.id.tab_wifi_tv, "field 'tabWifiTv' and method 'onViewClicked'");
    activity.tabWifiTv = Utils.castView(view, R.id.tab_wifi_tv, "field 'tabWifiTv'", TextView.class);
    viewTabWifiTv = view;
    // ButterKnife's debouncing listener suppresses rapid repeat clicks before calling
    // onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        activity.onViewClicked(clickedView);
      }
    });
    activity.tabVideoTv = Utils.findRequiredViewAsType(source, R.id.tab_video_tv, "field 'tabVideoTv'", TextView.class);
    activity.tabGroup = Utils.findRequiredViewAsType(source, R.id.tab_group, "field 'tabGroup'", Group.class);
    activity.tabVideoLottie = Utils.findRequiredViewAsType(source, R.id.tab_video_lottie, "field 'tabVideoLottie'", LottieAnimationView.class);
    activity.tabVideoImg = Utils.findRequiredViewAsType(source, R.id.tab_video_img, "field 'tabVideoImg'", ImageView.class);
    activity.newMsgView = Utils.findRequiredView(source, R.id.new_msg_view, "field 'newMsgView'");
    // tab_news_cl and tab_video_ll are click targets only, with no activity field, so they are
    // stored here for unbind.
    view = Utils.findRequiredView(source, R.id.tab_news_cl, "method 'onViewClicked'");
    viewTabNewsCl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        activity.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_video_ll, "method 'onViewClicked'");
    viewTabVideoLl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        activity.onViewClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing activity first makes a second call throw IllegalStateException instead of clearing
    // twice.
    MainActivity target = activity;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    activity = null;

    target.viewPager = null;
    target.tabNewsTv = null;
    target.tabWifiTv = null;
    target.tabVideoTv = null;
    target.tabGroup = null;
    target.tabVideoLottie = null;
    target.tabVideoImg = null;
    target.newMsgView = null;

    // Removing the listeners stops these views from holding callbacks that reference the activity.
    viewTabWifiTv.setOnClickListener(null);
    viewTabWifiTv = null;
    viewTabNewsCl.setOnClickListener(null);
    viewTabNewsCl = null;
    viewTabVideoLl.setOnClickListener(null);
    viewTabVideoLl = null;
  }
}
