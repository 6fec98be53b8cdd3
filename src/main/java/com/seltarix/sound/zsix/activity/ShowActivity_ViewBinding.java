/*
 * Binds ShowActivity's top bar, voice-change label and grid from its view tree and routes label
 * clicks to onClick; unbind reverses this and may run only once.
 */
package com.seltarix.sound.zsix.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.npbgso.eaezdsc.hqevyba.R;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class ShowActivity_ViewBinding implements Unbinder {
  private ShowActivity target;

  private View qtvChangeView;

  @UiThread
  public ShowActivity_ViewBinding(ShowActivity target) {
    // Uses the activity's window decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShowActivity_ViewBinding(final ShowActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the layout or the view is not of the named
    // type.
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", QMUITopBarLayout.class);
    view = Utils.findRequiredView(source, com.seltarix.sound.zsix.R.id.qtv_change, "field 'qtvChange' and method 'onClick'");
    target.qtvChange = Utils.castView(view, com.seltarix.sound.zsix.R.id.qtv_change, "field 'qtvChange'", QMUIAlphaTextView.class);
    // The raw view is kept so unbind can detach its click listener.
    qtvChangeView = view;
    // The debouncing listener drops repeated clicks in quick succession before forwarding to
    // onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.list1 = Utils.findRequiredViewAsType(source, com.seltarix.sound.zsix.R.id.list1, "field 'list1'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowActivity target = this.target;
    // A second unbind throws here, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBar = null;
    target.qtvChange = null;
    target.list1 = null;

    qtvChangeView.setOnClickListener(null);
    qtvChangeView = null;
  }
}
