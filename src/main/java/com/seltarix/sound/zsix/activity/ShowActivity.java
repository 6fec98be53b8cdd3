/*
 * Screen that shows one category of sound clips in a four-column grid and, after a video ad, plays
 * the tapped clip either straight from the app's assets or after running it through an FFmpeg
 * filter chosen in a dialog. A tap records the item position and starts the ad. adCloseCallBack
 * then reads the shared fields pos and checkType to pick the path. Voice type 0 plays the asset
 * directly. Any other type copies the asset into the cache, converts it to a new cache file and
 * plays that file when the conversion finishes. Each play call stops the previous player first, so
 * at most one plays at a time.
 */
package com.seltarix.sound.zsix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.seltarix.sound.zsix.App;
import com.seltarix.sound.zsix.R;
import com.seltarix.sound.zsix.ad.AdActivity;
import com.seltarix.sound.zsix.adapter.IconAdapter;
import com.seltarix.sound.zsix.decoration.GridSpaceItemDecoration;
import com.seltarix.sound.zsix.entity.MusicModel;
import com.seltarix.sound.zsix.entity.TransformTypeModel;
import com.seltarix.sound.zsix.util.AssetsUtils;
import com.seltarix.sound.zsix.util.FileUtils;
import com.seltarix.sound.zsix.util.MusicUtils;
import com.seltarix.sound.zsix.util.ThisUtils;
import com.seltarix.sound.zsix.view.InputDialog;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import io.microshow.rxffmpeg.RxFFmpegCommandList;
import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShowActivity extends AdActivity {

    @BindView(R.id.qtv_change)
    QMUIAlphaTextView qtvChange;
    @BindView(com.npbgso.eaezdsc.hqevyba.R.id.topBar)
    QMUITopBarLayout topBar;
    @BindView(R.id.list1)
    RecyclerView list1;
    private int clickPos = -1;
    /**
     * Category index from the launching intent; 0 to 4 each pick a title and a type key.
     */
    private int checkPos = -1;
    /**
     * Index into ThisUtils.getVoiceType(), set by the dialog; 0 plays the clip unchanged, any
     * other value goes through toChange.
     */
    private int checkType = 0;
    private String type;
    private IconAdapter iconAdapter;
    private List<MusicModel> musicModels;
    /**
     * Grid position of the last accepted tap, read again once the ad closes.
     */
    private int pos = 0;
    private MediaPlayer mediaPlayer;
    /**
     * Output file of the previous conversion, deleted when the next conversion finishes.
     */
    private String mTempAudio = "";
    private RxFFmpegSubscriber mRxFFmpegSubscriber;
    private String path = "";

    /**
     * Opens the screen for category pos, which init maps to a title and type key.
     */
    public static void start(Context mContext, int pos) {
        Intent intent = new Intent(mContext, ShowActivity.class);
        intent.putExtra("pos", pos);
        mContext.startActivity(intent);
    }

    /**
     * Starts at construction time, so a tap within 500 ms of the screen being created is ignored,
     * just like a tap within 500 ms of the previous accepted one.
     */
    private long clickTime = System.currentTimeMillis();

    @Override
    protected void init() {

        //左上角返回图标
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());

        // A missing extra gives -1, which matches no case, so type stays null and the title is
        // unset when loadMusicModels runs.
        checkPos = getIntent().getIntExtra("pos", -1);
        switch (checkPos) {
            case 0:
                topBar.setTitle("精选语录");
                type = "jingxuan";
                break;
            case 1:
                topBar.setTitle("原声大碟");
                type = "yuansheng";
                break;
            case 2:
                topBar.setTitle("只因鸡美");
                type = "mei";
                break;
            case 3:
                topBar.setTitle("Music");
                type = "music";
                break;
            case 4:
                topBar.setTitle("经典语录");
                type = "jingdian";
                break;
        }

        // Loads the clips for the chosen key and shows them in a four-column grid with 14 dp
        // spacing both ways.
        musicModels = MusicUtils.loadMusicModels(type);
        list1.setLayoutManager(new GridLayoutManager(mActivity, 4));
        list1.addItemDecoration(new GridSpaceItemDecoration(4, QMUIDisplayHelper.dp2px(mActivity, 14), QMUIDisplayHelper.dp2px(mActivity, 14)));
        iconAdapter = new IconAdapter(musicModels);
        list1.setAdapter(iconAdapter);

        iconAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Debounce: with clickTime at 1000, a tap at 1400 is dropped, and a tap at 1600 is
            // accepted and becomes the new clickTime. The position is saved before the ad so the
            // close callback knows which clip to use.
            if (System.currentTimeMillis() - clickTime > 500) {
                clickTime = System.currentTimeMillis();
                pos = position;
                showVideoAd();
            }
        });
    }

    @OnClick(R.id.qtv_change)
    public void onClick(View view) {
        showDialog();
    }

    @Override
    protected void adCloseCallBack() {
        super.adCloseCallBack();
        // Posting to the top bar runs the play step on the UI thread, after the ad close handling
        // has returned.
        topBar.post(new Runnable() {
            @Override
            public void run() {

                if (checkType == 0) {
                    playAudioFromAssets(iconAdapter.getItem(pos).getMusic());
                } else {
                    toChange();
                }
            }
        });
    }

    /**
     * Plays a clip packaged in assets. openFd gives a descriptor into the whole APK, so the start
     * offset and length pick out this asset's bytes. openFd fails with an IOException for
     * compressed assets; that failure, like playback completion, hides the loading tip. prepare is
     * synchronous and blocks the UI thread until the clip is ready.
     */
    private void playAudioFromAssets(String audio_path) {
        try {
            stopAudio();
            showLoadingC("正在播放");
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);             // 使用媒体音频流
            mediaPlayer.setOnCompletionListener(mp -> hideLoading());
            AssetFileDescriptor fd = App.getContext().getAssets().openFd(audio_path);
            mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            // The descriptor can be closed once setDataSource has returned.
            fd.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            hideLoading();
            e.printStackTrace();
        }
    }

    /**
     * Plays a converted cache file by path. It shows no loading tip of its own, because toChange
     * has already shown one; completion or an IOException hides it.
     */
    private void playAudio(String audio_path) {
        try {
            stopAudio();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();//复位播放器
            mediaPlayer.setOnCompletionListener(mp -> hideLoading());
            mediaPlayer.setDataSource(audio_path);
            mediaPlayer.prepare();  // 装载媒体资源
            mediaPlayer.start();  // 开始播放
        } catch (IOException e) {
            hideLoading();
            e.printStackTrace();
        }

    }

    /**
     * Stops and releases the current player but leaves the field pointing at it; each play method
     * assigns a new player right after calling this. An IllegalStateException from a player in an
     * unexpected state is swallowed, so stopping never aborts the caller.
     */
    private void stopAudio() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            }
        } catch (IllegalStateException e) {
        }
    }

    /**
     * 在程序进入后台时停止播放
     */
    @Override
    public void onPause() {
        super.onPause();
        stopAudio();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRxFFmpegSubscriber != null) {
            mRxFFmpegSubscriber.dispose();
        }
        // Releases the player and clears the field, so nothing refers to a released player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Lets the user pick a voice effect. The chosen index replaces checkType and applies from the
     * next tapped clip on, while the label shows the chosen name.
     */
    private void showDialog() {
        InputDialog inputDialog = new InputDialog(mActivity);
        inputDialog.show();
        inputDialog.setOnSureListener(new InputDialog.OnSureListener() {
            @Override
            public void onSureClick(int type, String name) {
                checkType = type;
                qtvChange.setText("选择声音：" + name);
                inputDialog.dismiss();
            }
        });
    }

    /**
     * Builds and runs an FFmpeg command over the tapped clip, which is first copied out of assets
     * to <cache>/<name>.mp3 so FFmpeg can read it as a file. For a clip named a with an empty
     * filter, the command is -i <cache>/a.mp3 <cache>/<random>.mp3. With a filter, -filter_complex
     * <cmd> goes before the output. Each run writes a new randomly named file.
     */
    private void toChange() {
        showLoadingC("正在播放");
        // Tests the field path, not the local declared below; when that file is absent, the asset
        // is copied into the cache.
        if (!new File(path).exists()) {
            AssetsUtils.copyFilesFromAssets(mContext, iconAdapter.getItem(pos).getMusic(), App.getContext().getCachePath() + "/" + musicModels.get(pos).getName() + ".mp3");
        }
        ArrayList<TransformTypeModel> typeModels = ThisUtils.getVoiceType();
        // This local shadows the field of the same name and is the output of this run only.
        String path = App.getContext().getCachePath() + "/" + FileUtils.getRandomFileName() + ".mp3";
        RxFFmpegCommandList list = new RxFFmpegCommandList();
        String input = App.getContext().getCachePath() + "/" + iconAdapter.getItem(pos).getName() + ".mp3";
        list.append("-i");
        list.append(input);
        String cmd = typeModels.get(checkType).getCmd();
        if (!TextUtils.isEmpty(cmd)) {
            list.append("-filter_complex");
            list.append(cmd);
        }
        list.append(path);

        // Callbacks for the end of the FFmpeg job; onFinish swaps in the new output and plays it.
        RxFFmpegSubscriber subscriber = new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                // 删除上一次转换生成的临时文件
                if (!TextUtils.isEmpty(mTempAudio) && !mTempAudio.equals(input)) {
                    FileUtils.delFile(mTempAudio);
                }
                // Remembered so the next finished conversion can delete it.
                mTempAudio = path;
                Log.d("89757", "onFinish: " + mTempAudio);
                if (TextUtils.isEmpty(mTempAudio)) {
                    stopAudio();
                } else {
                    stopAudio();
                    playAudio(mTempAudio);
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(String message) {
                // On failure the loading tip is cleared and an error tip is shown; nothing is
                // played.
                hideLoading();
                showErrorTip(topBar, "音频有误或已被处理过！");
            }

            @Override
            public void onProgress(int progress, long progressTime) {
            }
        };

        // Kept so that onDestroy can stop a conversion still running from playing its result.
        mRxFFmpegSubscriber = subscriber;
        // The command runs asynchronously, and its results arrive only through the subscriber.
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(list.build())
                .subscribe(subscriber);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_show;
    }

}
