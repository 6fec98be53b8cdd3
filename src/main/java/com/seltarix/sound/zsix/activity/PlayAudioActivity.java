/*
 * Plays one audio item passed in as a LogModel through a MediaPlayer, and keeps a seek bar,
 * elapsed and total time labels and a play/pause button in step with it. init builds the top bar,
 * the click listener and the player, then wires the seek bar. initPlayer prepares asynchronously,
 * and only the prepared callback starts playback, sets the bar's max to the duration in
 * milliseconds and launches a MyThread. The flags isPause and isThreadRun are shared by the button
 * handler, the completion callback, onPause and the progress thread. Clearing isThreadRun is how
 * every path ends a running MyThread.
 */
package com.seltarix.sound.zsix.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.seltarix.sound.zsix.R;
import com.seltarix.sound.zsix.ad.AdActivity;
import com.seltarix.sound.zsix.entity.LogModel;
import com.seltarix.sound.zsix.util.DownloadListener;
import com.seltarix.sound.zsix.util.DownloadUtil;
import com.seltarix.sound.zsix.util.MediaUtils;
import com.seltarix.sound.zsix.util.MyPermissionsUtils;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class PlayAudioActivity extends AdActivity {

    @BindView(R.id.img)
    ImageView imgSong;
    @BindView(R.id.seekbar)
    SeekBar seekBar;
    @BindView(R.id.playorpause)
    ImageButton playOrPause;
    @BindView(R.id.progress)
    TextView proTime;
    @BindView(R.id.total)
    TextView totalTime;

    @BindView(com.npbgso.eaezdsc.hqevyba.R.id.topBar)
    QMUITopBarLayout topBar;
    /**
     * Set when the user pauses or a track completes. The button handler reads it together with
     * isPlaying to choose between pausing and starting again.
     */
    private boolean isPause = false;

    private MediaPlayer player;

    /**
     * Loop condition of MyThread. It is set before each new thread starts and cleared on pause, so
     * every resume has to launch a fresh thread.
     */
    private boolean isThreadRun = false;

    /**
     * Taken from the LogModel's path in initPlayer. It may be a network URL or a local file path,
     * and setDataSource accepts both.
     */
    private String sourceUrl;
    private String title;

    @BindView(com.quexin.pickmedialib.R.id.bannerView)
    FrameLayout bannerView;

    /**
     * The extra key "model" must match the one initPlayer reads back with getSerializableExtra, so
     * LogModel has to be Serializable.
     */
    public static void showDetail(Context context, LogModel model) {
        Intent data = new Intent(context, PlayAudioActivity.class);
        data.putExtra("model", model);
        context.startActivity(data);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_player_audio;
    }

    @Override
    protected void init() {
        topBar.setTitle("播放");
        // Back stops playback only when it is currently playing before it finishes the screen. The
        // player is still released in onDestroy.
        topBar.addLeftBackImageButton().setOnClickListener(view -> {
            if (player != null && player.isPlaying()) {
                player.stop();
            }
            finish();
        });

        // Both calls must run before the seek-bar listener is attached, since onProgressChanged
        // uses player without a null check.
        setListener();
        initPlayer();

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar1, int progress, boolean fromUser) {
                // A drag moves playback to the thumb, so the progress thread reads it back there.
                if (fromUser) {
                    player.seekTo(progress);
                }
                // Progress is in milliseconds because onPrepared sets the max to getDuration().
                // For example, a 185000 ms track gives 185 s here and shows as "03:05".
                int duration = player.getDuration() / 1000;//获取音频文件的总时间(单位秒);
                int currentTime = player.getCurrentPosition();//获取当前播放进度(单位毫秒)
                proTime.setText(calculateTime(currentTime / 1000));
                totalTime.setText(calculateTime(duration));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar1) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar1) {
            }
        });

        showSecondPageAd_TwoBanner(bannerView, findViewById(R.id.bannerView2));
    }

    private void download() {
        MyPermissionsUtils.requestPermissionsTurn(mActivity, new MyPermissionsUtils.HavePermissionListener() {
            @Override
            public void havePermission() {
                showLoading("");
                DownloadUtil.Companion.downloadFile(mActivity, sourceUrl, title, new DownloadListener() {
                    @Override
                    public void success(String path) {
                        MediaUtils.refreshSystemMedia(mActivity,path);
                        hideLoading();
                        Toast.makeText(mActivity, "下载成功,下载路径：" + path, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void fail() {
                        hideLoading();
                        Toast.makeText(mActivity, "下载失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, "android.permission.MANAGE_EXTERNAL_STORAGE");


    }

    private void setListener() {
        OnClickListener listener = new OnClickListener();
        playOrPause.setOnClickListener(listener);
    }

    private void initPlayer() {
        // The Intent must carry the "model" extra that showDetail puts in. Without it logModel is
        // null and getPath throws.
        LogModel logModel = (LogModel) getIntent().getSerializableExtra("model");
        sourceUrl = logModel.getPath();
        // Replaces the generic title set in init with the item's own title.
        topBar.setTitle(logModel.getTitle());
        player = new MediaPlayer();// 创建对象
        // AudioManager.STREAM_MUSIC music类型。
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            player.reset(); // 从新设置

            // 设置播放路径，http 是网络路径，sd卡是sd路径。
            player.setDataSource(sourceUrl);

            // Returns at once. Playback is started only by the prepared listener below, so nothing
            // plays until preparation finishes.
            player.prepareAsync(); // 准备

            // 准备监听
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    player.start();// 播放
                    playOrPause.setImageResource(R.mipmap.icon_zanting);
                    // 更新自己的UI。

                    int totalTime = player.getDuration();
                    // From here on the seek bar counts in milliseconds, matching the
                    // getCurrentPosition values that MyThread copies into it.
                    seekBar.setMax(totalTime);
                    isThreadRun = true;
                    new MyThread().start();// 开启子线程的更新。
                }
            });
            // 监听播放完成。
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Marking isPause sends the next button tap down the start branch, which plays
                    // the completed track again from the beginning. The bar is reset to 0 to
                    // match.
                    isPause = true;
                    playOrPause.setImageResource(R.mipmap.icon_bofang);
                    seekBar.setProgress(0);
                }
            });
        } catch (Exception e) {
            // Failures from setDataSource, such as an unreadable path or URL, land here, and the
            // player is left unprepared.
            Toast.makeText(mActivity, "播放失败！", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /**
     * Copies the current position into the seek bar in a tight loop. It exits once isThreadRun is
     * cleared or the progress reaches the max, which is the end of the track.
     */
    class MyThread extends Thread {
        @Override
        public void run() {
            super.run();

            // 持续把当前播放进度同步到进度条，直到暂停或播放到末尾
            while (isThreadRun && seekBar.getProgress() < (seekBar.getMax())) {
                int currentPosition = player.getCurrentPosition();
                seekBar.setProgress(currentPosition);
            }
        }
    }

    /***
     * 计算分钟数，音频的总时间和音频播放进度都要用到
     */
    public String calculateTime(int secTime) {
        String stringTime = null;
        // Formats whole seconds as mm:ss with zero padding, and minutes are not capped. For
        // example, 125 gives "02:05", 605 gives "10:05" and 3725 gives "62:05".
        if (secTime >= 60) {
            int minTime = secTime / 60;
            int sTime = secTime % 60;
            if (minTime >= 0 && minTime < 10) {
                if (sTime >= 0 && sTime < 10) {
                    stringTime = "0" + minTime + ":" + "0" + sTime;
                } else {
                    stringTime = "0" + minTime + ":" + sTime;
                }
            } else {
                if (sTime >= 0 && sTime < 10) {
                    stringTime = minTime + ":" + "0" + sTime;
                } else {
                    stringTime = minTime + ":" + sTime;
                }
            }
        } else if (secTime < 60) {
            // Under a minute, 7 gives "00:07" and 42 gives "00:42". A negative value takes the
            // else branch and is printed as it is, so -3 gives "00:-3".
            if (secTime >= 0 && secTime < 10) {
                stringTime = "00:" + "0" + secTime;
            } else {
                stringTime = "00:" + secTime;
            }
        }
        return stringTime;
    }

    /**
     * Handles only the play/pause button; clicks from other view IDs do nothing.
     */
    private class OnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.playorpause) {
                // Pauses only when the player is actually playing. Otherwise (a user pause,
                // completion or onPause) it starts again and launches a new progress thread,
                // because the previous one exited when isThreadRun went false.
                if (player.isPlaying() && !isPause) { // 是否正在播放
                    // 暂停
                    player.pause();
                    isPause = true;
                    isThreadRun = false;
                    playOrPause.setImageResource(R.mipmap.icon_bofang);
                } else {
                    player.start();
                    isPause = false;
                    isThreadRun = true;
                    new MyThread().start();
                    playOrPause.setImageResource(R.mipmap.icon_zanting);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("TAG", "onPause: ");
        // Pausing here also clears isThreadRun to end the progress thread. The button shows play,
        // so the user has to tap to resume.
        if (player != null) {
            playOrPause.setImageResource(R.mipmap.icon_bofang);
            player.pause();
            isThreadRun = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the native player; player must not be used after this.
        player.release();
    }
}
