/*
 * Connects a HomeFrament to its layout: the constructor finds each view by id, fills topBar,
 * qtvChange, list1 and tabList, and sends qtv_change and more clicks to onClick; unbind clears
 * those fields and listeners.
 */
package com.seltarix.sound.zsix.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.npbgso.eaezdsc.hqevyba.R;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class HomeFrament_ViewBinding implements Unbinder {
  private HomeFrament target;

  private View qtvChangeClickView;
  private View moreView;

  public HomeFrament_ViewBinding(final HomeFrament target, View source) {
    this.target = target;

    View view;
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", QMUITopBarLayout.class);
    // qtv_change is both a field and a click target, so the view is found once, cast to
    // QMUIAlphaTextView for the field and kept for its listener.
    view = Utils.findRequiredView(source, com.seltarix.sound.zsix.R.id.qtv_change, "field 'qtvChange' and method 'onClick'");
    target.qtvChange = Utils.castView(view, com.seltarix.sound.zsix.R.id.qtv_change, "field 'qtvChange'", QMUIAlphaTextView.class);
    qtvChangeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.list1 = Utils.findRequiredViewAsType(source, com.seltarix.sound.zsix.R.id.list1, "field 'list1'", RecyclerView.class);
    target.tabList = Utils.findRequiredViewAsType(source, com.seltarix.sound.zsix.R.id.tabList, "field 'tabList'", RecyclerView.class);
    // more has no field of its own; its view is kept only so unbind can detach the listener.
    view = Utils.findRequiredView(source, R.id.more, "method 'onClick'");
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    HomeFrament target = this.target;
    // target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBar = null;
    target.qtvChange = null;
    target.list1 = null;
    target.tabList = null;

    // Listeners are removed before the references are dropped, so the views no longer call into
    // the fragment.
    qtvChangeClickView.setOnClickListener(null);
    qtvChangeClickView = null;
    moreView.setOnClickListener(null);
    moreView = null;
  }
}
