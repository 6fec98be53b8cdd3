/*
 * When the binding object is created, it looks up the fragment's two view fields and wires five
 * click listeners. unbind then undoes both steps, leaving the fragment with no view references and
 * the views with no listeners. The binding holds the fragment only until unbind runs, and a second
 * unbind call throws.
 */
package com.seltarix.sound.zsix.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltarix.sound.zsix.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * Binds the top bar and the notice icon, and routes the feedback, policy, privacy and about rows
 * and the notice icon to viewClick.
 */
public class SettingFragment_ViewBinding implements Unbinder {
  /**
   * A null value here marks the bindings as cleared.
   */
  private SettingFragment target;

  /**
   * The view references are kept only so unbind can detach their listeners.
   */
  private View feedbackView;

  private View policyView;

  private View layoutPrivacyView;

  private View layoutAboutView;

  private View qibUserNoticeView;

  public SettingFragment_ViewBinding(final SettingFragment target, View source) {
    this.target = target;

    View view;
    // The lookup throws if the layout lacks this id or if the view is not of the stated type.
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
    target.qib_user_notice = Utils.findRequiredViewAsType(source, R.id.qib_user_notice, "field 'qib_user_notice'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.feedback, "method 'viewClick'");
    feedbackView = view;
    // The debouncing listener drops a repeat tap that arrives before the previous one has been
    // handled, so a quick double tap opens a screen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.policy, "method 'viewClick'");
    policyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutPrivacy, "method 'viewClick'");
    layoutPrivacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutAbout, "method 'viewClick'");
    layoutAboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    // The notice icon is both a bound field and a click target, so it is looked up a second time
    // and also stored in qibUserNoticeView for unbinding.
    view = Utils.findRequiredView(source, R.id.qib_user_notice, "method 'viewClick'");
    qibUserNoticeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Because this forwards into viewClick, a tap reaches the switch case that flips the
        // notice flag.
        target.viewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SettingFragment target = this.target;
    // Because target is cleared on the first call, any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields keeps the fragment from holding onto destroyed views.
    target.topBar = null;
    target.qib_user_notice = null;

    // Listeners are detached so the five views stop holding a reference to the fragment.
    feedbackView.setOnClickListener(null);
    feedbackView = null;
    policyView.setOnClickListener(null);
    policyView = null;
    layoutPrivacyView.setOnClickListener(null);
    layoutPrivacyView = null;
    layoutAboutView.setOnClickListener(null);
    layoutAboutView = null;
    qibUserNoticeView.setOnClickListener(null);
    qibUserNoticeView = null;
  }
}
