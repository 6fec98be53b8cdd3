/*
 * Binds PlayAudioActivity's seven view fields by looking up each ID in a root view, and nulls them
 * again on unbind.
 */
package com.seltarix.sound.zsix.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.npbgso.eaezdsc.hqevyba.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class PlayAudioActivity_ViewBinding implements Unbinder {
  private PlayAudioActivity target;

  /**
   * Uses the window's decor view as the root, so the activity's content view must already be set.
   */
  public PlayAudioActivity_ViewBinding(PlayAudioActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each findRequiredViewAsType throws, naming the field, if the ID is absent or the view has
   * another type. The layout must therefore contain all seven views.
   */
  public PlayAudioActivity_ViewBinding(PlayAudioActivity target, View source) {
    this.target = target;

    target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", QMUITopBarLayout.class);
    target.imgSong = Utils.findRequiredViewAsType(source, com.seltarix.sound.zsix.R.id.img, "field 'imgSong'", ImageView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, com.seltarix.sound.zsix.R.id.seekbar, "field 'seekBar'", SeekBar.class);
    target.playOrPause = Utils.findRequiredViewAsType(source, com.seltarix.sound.zsix.R.id.playorpause, "field 'playOrPause'", ImageButton.class);
    target.proTime = Utils.findRequiredViewAsType(source, com.seltarix.sound.zsix.R.id.progress, "field 'proTime'", TextView.class);
    target.totalTime = Utils.findRequiredViewAsType(source, com.seltarix.sound.zsix.R.id.total, "field 'totalTime'", TextView.class);
    target.bannerView = Utils.findRequiredViewAsType(source, com.quexin.pickmedialib.R.id.bannerView, "field 'bannerView'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    PlayAudioActivity target = this.target;
    // unbind may run only once. A second call throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping target and every field means this binding holds no references to the activity's
    // views after unbinding.
    this.target = null;

    target.topBar = null;
    target.imgSong = null;
    target.seekBar = null;
    target.playOrPause = null;
    target.proTime = null;
    target.totalTime = null;
    target.bannerView = null;
  }
}
