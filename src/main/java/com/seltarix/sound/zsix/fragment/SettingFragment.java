/*
 * A settings screen that opens the privacy policy, user agreement, about and feedback screens, and
 * toggles the personalized recommendation flag. The flag is read and written through
 * TTAdManagerHolder, and the notice icon is kept in step with its stored value. init sets the icon
 * on first display, and viewClick flips the flag and the icon together.
 */
package com.seltarix.sound.zsix.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.seltarix.sound.zsix.R;
import com.seltarix.sound.zsix.activity.AboutActivity;
import com.seltarix.sound.zsix.activity.FeedbackActivity;
import com.seltarix.sound.zsix.activity.PrivacyActivity;
import com.seltarix.sound.zsix.ad.TTAdManagerHolder;
import com.seltarix.sound.zsix.base.BaseFragment;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class SettingFragment extends BaseFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.qib_user_notice)
    ImageView qib_user_notice;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_ui;
    }

    @Override
    protected void init() {
        // The icon is set from the stored flag so it matches the saved state when the screen
        // opens.
        if (TTAdManagerHolder.getNoticeState()) {
            qib_user_notice.setImageResource(R.mipmap.icon_set_notice_open);
        } else {
            qib_user_notice.setImageResource(R.mipmap.icon_set_notice_close);
        }
    }

    @OnClick({R.id.feedback, R.id.policy, R.id.layoutPrivacy, R.id.layoutAbout, R.id.qib_user_notice})
    public void viewClick(View view) {
        // All five ids in @OnClick are handled, one case each.
        switch (view.getId()) {
            case R.id.layoutPrivacy:
                // The privacy and policy rows open the same activity, and only the constant passed
                // in selects which document it shows.
                PrivacyActivity.showRule(getContext(), PrivacyActivity.ShowPolicy);
                break;
            case R.id.layoutAbout:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.policy:
                PrivacyActivity.showRule(getContext(), PrivacyActivity.ShowUserAgreement);
                break;
            case R.id.feedback:
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;
            case R.id.qib_user_notice:
                // The current state is read, then the opposite is saved and shown; for example, if
                // the flag is true, the icon switches to closed and updateNotice(false) is
                // written.
                if (TTAdManagerHolder.getNoticeState()) {
                    qib_user_notice.setImageResource(R.mipmap.icon_set_notice_close);
                    TTAdManagerHolder.updateNotice(false);
                    Toast.makeText(getActivity(), "个性化推荐已关闭", Toast.LENGTH_SHORT).show();
                } else {
                    qib_user_notice.setImageResource(R.mipmap.icon_set_notice_open);
                    TTAdManagerHolder.updateNotice(true);
                    Toast.makeText(getActivity(), "个性化推荐已开启", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
