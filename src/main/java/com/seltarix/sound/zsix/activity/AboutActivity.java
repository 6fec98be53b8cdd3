/*
 * About screen that titles its top bar, adds a back button that finishes the activity, and writes
 * a fixed version string into the version view.
 */
package com.seltarix.sound.zsix.activity;

import android.widget.TextView;

import butterknife.BindView;

import com.seltarix.sound.zsix.R;
import com.seltarix.sound.zsix.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity {
    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.version)
    TextView version;

    @Override
    protected void init() {
        topBar.setTitle("关于我们");
        topBar.addLeftImageButton(R.mipmap.back_white_icon, R.id.top_bar_right_text).setOnClickListener(v -> finish());
        // The version text is hard-coded here rather than read from package info.
        version.setText("V1.4");
    }

    @Override
    protected int getContentViewId() {
        return R.layout.about_ui;
    }

}
