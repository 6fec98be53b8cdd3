/*
 * Connects LogFrament to its layout. The constructor finds four required views and assigns them to
 * the fragment's fields, then attaches click listeners to the search, create, more1 and more2
 * views, each of which forwards to LogFrament.onClick. unbind reverses all of this and can run
 * only once.
 */
package com.seltarix.sound.zsix.fragment;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltarix.sound.zsix.R;

public class LogFrament_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private LogFrament target;

  /**
   * The clickable views are kept here so unbind can detach their listeners.
   */
  private View searchView;

  private View qibCreateView;

  private View more1View;

  private View more2View;

  public LogFrament_ViewBinding(final LogFrament target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of the wrong type makes this lookup throw instead of leaving the
    // field null.
    target.list1 = Utils.findRequiredViewAsType(source, R.id.list1, "field 'list1'", RecyclerView.class);
    target.etFind = Utils.findRequiredViewAsType(source, R.id.et_find, "field 'etFind'", EditText.class);
    target.rvChange = Utils.findRequiredViewAsType(source, R.id.rv_change, "field 'rvChange'", RecyclerView.class);
    target.list2 = Utils.findRequiredViewAsType(source, R.id.list2, "field 'list2'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.search, "method 'onClick'");
    searchView = view;
    // The debouncing listener drops a repeat tap that arrives before the previous one has been
    // handled, which limits double triggers of showVideoAd.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.qib_create, "method 'onClick'");
    qibCreateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.more1, "method 'onClick'");
    more1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.more2, "method 'onClick'");
    more2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LogFrament target = this.target;
    // A second call throws, because the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from holding views that no longer exist.
    target.list1 = null;
    target.etFind = null;
    target.rvChange = null;
    target.list2 = null;

    searchView.setOnClickListener(null);
    searchView = null;
    qibCreateView.setOnClickListener(null);
    qibCreateView = null;
    more1View.setOnClickListener(null);
    more1View = null;
    more2View.setOnClickListener(null);
    more2View = null;
  }
}
