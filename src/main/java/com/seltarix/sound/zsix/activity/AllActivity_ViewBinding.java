/*
 * Binds AllActivity's top bar, banner container and list by id, and clears them in unbind. The
 * banner id comes from pickmedialib's R, while the other two come from this app's R, matching the
 * field annotations.
 */
package com.seltarix.sound.zsix.activity;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltarix.sound.zsix.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class AllActivity_ViewBinding implements Unbinder {
  private AllActivity target;

  @UiThread
  public AllActivity_ViewBinding(AllActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AllActivity_ViewBinding(AllActivity target, View source) {
    this.target = target;

    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
    target.bannerView = Utils.findRequiredViewAsType(source, com.quexin.pickmedialib.R.id.bannerView, "field 'bannerView'", FrameLayout.class);
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AllActivity target = this.target;
    // Throws on a second call, because the first call cleared target; the activity fields are
    // nulled only after this check passes.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topbar = null;
    target.bannerView = null;
    target.list = null;
  }
}
