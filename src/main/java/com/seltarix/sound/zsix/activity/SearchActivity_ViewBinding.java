/*
 * Binds SearchActivity's top bar, banner container and list fields from a root view and nulls them
 * on unbind.
 */
package com.seltarix.sound.zsix.activity;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltarix.sound.zsix.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  public SearchActivity_ViewBinding(SearchActivity target) {
    // Uses the decor view as the root, so it must run after the content view is set.
    this(target, target.getWindow().getDecorView());
  }

  public SearchActivity_ViewBinding(SearchActivity target, View source) {
    this.target = target;

    // Each lookup throws if the view is missing or has another type, and the message names the
    // field.
    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
    target.bannerView = Utils.findRequiredViewAsType(source, com.quexin.pickmedialib.R.id.bannerView, "field 'bannerView'", FrameLayout.class);
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SearchActivity target = this.target;
    // Guards against a second unbind, since after the first one target is null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topbar = null;
    target.bannerView = null;
    target.list = null;
  }
}
