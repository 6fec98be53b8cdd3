/*
 * Wires the seven annotated views of LogActivity from the window's view tree and clears them on
 * unbind. Each id comes from the same resource class as the matching @BindView in LogActivity.
 */
package com.seltarix.sound.zsix.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.npbgso.eaezdsc.hqevyba.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class LogActivity_ViewBinding implements Unbinder {
    private LogActivity target;

    public LogActivity_ViewBinding(LogActivity target) {
        // Defaults the lookup root to the activity's decor view.
        this(target, target.getWindow().getDecorView());
    }

    public LogActivity_ViewBinding(LogActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when a view is missing or of another type, naming the
        // field in its message.
        target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", QMUITopBarLayout.class);
        target.et_title = Utils.findRequiredViewAsType(source, com.seltarix.sound.zsix.R.id.title, "field 'et_title'", EditText.class);
        target.et_content = Utils.findRequiredViewAsType(source, com.seltarix.sound.zsix.R.id.content, "field 'et_content'", EditText.class);
        target.time = Utils.findRequiredViewAsType(source, com.seltarix.sound.zsix.R.id.time, "field 'time'", TextView.class);
        target.bannerView = Utils.findRequiredViewAsType(source, com.quexin.pickmedialib.R.id.bannerView, "field 'bannerView'", FrameLayout.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.llMusic = Utils.findRequiredViewAsType(source, R.id.ll_music, "field 'llMusic'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        LogActivity target = this.target;
        // Unbinding twice throws, because the first call nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Drops all view references, so the activity no longer holds them after unbind.
        target.topBar = null;
        target.et_title = null;
        target.et_content = null;
        target.time = null;
        target.bannerView = null;
        target.tvTitle = null;
        target.llMusic = null;
    }
}
