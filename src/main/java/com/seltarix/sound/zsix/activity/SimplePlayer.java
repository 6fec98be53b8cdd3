/*
 * Video screen: playVideo puts a title and a source string in the intent, and init hands the
 * source to the native player with a controller showing the title, then starts playback. The
 * shared player manager releases playback both when the screen stops and when it is destroyed, so
 * leaving the screen ends the video. While the player is full screen, back only leaves full
 * screen.
 */
package com.seltarix.sound.zsix.activity;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import butterknife.BindView;

import com.seltarix.sound.zsix.ad.AdActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.quexin.pickmedialib.R;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import com.xiao.nicevideoplayer.TxVideoPlayerController;

public class SimplePlayer extends AdActivity {

    @BindView(com.seltarix.sound.zsix.R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(com.seltarix.sound.zsix.R.id.video_player)
    NiceVideoPlayer videoPlayer;
    @BindView(R.id.bannerView)
    ViewGroup bannerView;

    /**
     * 播放
     */
    public static void playVideo(Context mContext, String title, String rawId) {
        Intent intent = new Intent(mContext, SimplePlayer.class);
        intent.putExtra("title", title);
        intent.putExtra("rawId", rawId);
        mContext.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return com.seltarix.sound.zsix.R.layout.activity_simple_play;
    }

    @Override
    protected void init() {
        initVideoPlayer();
    }

    private void initVideoPlayer() {
        String title = getIntent().getStringExtra("title");
        String rawId = getIntent().getStringExtra("rawId");
        topBar.setTitle(title);
        //左上角返回图标
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());

        videoPlayer.setPlayerType(NiceVideoPlayer.TYPE_NATIVE); // IjkPlayer or MediaPlayer
        // The rawId string from the intent is used as the source exactly as the caller gave it.
        videoPlayer.setUp(rawId, null);

        TxVideoPlayerController controller = new TxVideoPlayerController(this);
        controller.setTitle(title);
        videoPlayer.setController(controller);
        videoPlayer.start();
    }

    @Override
    protected void onDestroy() {
        // Release runs before the base class's own teardown.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
        super.onDestroy();
    }

    @Override
    protected void doOnBackPressed() {
        // While full screen, back only exits full screen and the screen stays open.
        if (videoPlayer != null && videoPlayer.isFullScreen()) {
            videoPlayer.exitFullScreen();
            return;
        }
        super.doOnBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releasing here ends playback whenever the screen is no longer visible, not only when it
        // is destroyed.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }


}
