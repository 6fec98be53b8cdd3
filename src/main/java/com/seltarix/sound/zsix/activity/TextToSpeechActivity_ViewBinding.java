/*
 * Binds TextToSpeechActivity's top bar, text field and start button from its view tree, and clears
 * them on unbind.
 */
package com.seltarix.sound.zsix.activity;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.npbgso.eaezdsc.hqevyba.R;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class TextToSpeechActivity_ViewBinding implements Unbinder {
  private TextToSpeechActivity target;

  @UiThread
  public TextToSpeechActivity_ViewBinding(TextToSpeechActivity target) {
    // Uses the window decor view as the root for the lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TextToSpeechActivity_ViewBinding(TextToSpeechActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the named type.
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", QMUITopBarLayout.class);
    target.etText = Utils.findRequiredViewAsType(source, com.seltarix.sound.zsix.R.id.et_text, "field 'etText'", EditText.class);
    target.start = Utils.findRequiredViewAsType(source, com.seltarix.sound.zsix.R.id.start, "field 'start'", QMUIAlphaTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TextToSpeechActivity target = this.target;
    // Throws on a second call, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBar = null;
    target.etText = null;
    target.start = null;
  }
}
