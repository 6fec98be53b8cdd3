/*
 * Shows the home screen: a tab list that opens a ShowActivity page, a four-column grid of clips,
 * and buttons for the voice picker and the "more" page. Every click only records its choice in
 * pos, clickPos or checkPos and calls showVideoAd; fragmentAdClose later acts on one recorded
 * choice and resets all three to -1. A grid clip plays straight from assets when checkType is 0;
 * otherwise toChange runs it through an FFmpeg voice filter and plays the output. One MediaPlayer
 * is held at a time and is stopped on pause.
 */
package com.seltarix.sound.zsix.fragment;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.seltarix.sound.zsix.App;
import com.seltarix.sound.zsix.R;
import com.seltarix.sound.zsix.activity.ShowActivity;
import com.seltarix.sound.zsix.ad.AdFragment;
import com.seltarix.sound.zsix.adapter.IconAdapter;
import com.seltarix.sound.zsix.adapter.TabAdapter;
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
import java.util.Arrays;
import java.util.List;

public class HomeFrament extends AdFragment {

    @BindView(com.npbgso.eaezdsc.hqevyba.R.id.topBar)
    QMUITopBarLayout topBar;

    @BindView(R.id.qtv_change)
    QMUIAlphaTextView qtvChange;
    @BindView(R.id.list1)
    RecyclerView list1;
    private IconAdapter adapter1;
    @BindView(R.id.tabList)
    RecyclerView tabList;

    /**
     * Loaded once in init; the grid shows its first eight entries, and toChange also reads it by
     * grid position.
     */
    private List<MusicModel> musicModels;
    private TabAdapter tabAdapter;
    /**
     * View id of a pending button click, or -1.
     */
    private int clickPos = -1;
    private String[] tabTitles = new String[]{"精选语录", "原声大碟", "只因鸡美", "Music"};
    /**
     * Tab index waiting to be opened in ShowActivity, or -1.
     */
    private int checkPos = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_ui;
    }

    @Override
    protected void init() {
        topBar.setTitle("首页");

        musicModels = MusicUtils.loadMusicModels("jingdian");


        tabList.setLayoutManager(new LinearLayoutManager(mContext));
        tabAdapter = new TabAdapter(Arrays.asList(tabTitles));
        tabList.setAdapter(tabAdapter);
        // clickTime is shared with the grid listener, so the 500 ms gap counts across both lists.
        tabAdapter.setOnItemClickListener((adapter, view, position) -> {
            // ignore clicks arriving within 500 ms of the previous one
            if (System.currentTimeMillis() - clickTime > 500) {
                clickTime = System.currentTimeMillis();
                checkPos = position;
                showVideoAd();
            }
        });

        list1.setLayoutManager(new GridLayoutManager(mActivity, 4));
        list1.addItemDecoration(new GridSpaceItemDecoration(4, QMUIDisplayHelper.dp2px(mActivity, 14), QMUIDisplayHelper.dp2px(mActivity, 14)));
        // subList(0, 8) needs at least eight models or it throws IndexOutOfBoundsException; it is
        // a view over musicModels, so grid position p is musicModels index p.
        adapter1 = new IconAdapter(musicModels.subList(0, 8));
        list1.setAdapter(adapter1);

        adapter1.setOnItemClickListener((adapter, view, position) -> {
            if (System.currentTimeMillis() - clickTime > 500) {
                clickTime = System.currentTimeMillis();
                pos = position;
                showVideoAd();
            }

        });


    }


    @OnClick({R.id.qtv_change, com.npbgso.eaezdsc.hqevyba.R.id.more})
    public void onClick(View view) {
        clickPos = view.getId();
        showVideoAd();
    }

    @Override
    protected void fragmentAdClose() {
            // Only one pending choice is acted on, checked in this order: a grid clip, then a
            // button, then a tab.
            topBar.post(() -> {
                if (pos != -1) {
                    // checkType 0 plays the clip unchanged from assets; any other value from the
                    // voice dialog converts it first.
                    if (checkType == 0) {
                        playAudioFromAssets(adapter1.getItem(pos).getMusic());
                    } else {
                        toChange();
                    }
                } else if (clickPos != -1) {
                    if (clickPos == com.npbgso.eaezdsc.hqevyba.R.id.more) {
                        // 4 is passed as the page index, one past the four tab positions 0 to 3.
                        ShowActivity.start(mContext, 4);
                    } else if (clickPos == R.id.qtv_change) {
                        showDialog();
                    }
                } else {
                    if (checkPos != -1) {
                        ShowActivity.start(mContext, checkPos);
                    }
                }
                // All three are reset so a later ad close without a new click does nothing.
                clickPos = -1;
                checkPos = -1;
                pos = -1;
            });
    }

    /**
     * Starts at construction time, so clicks in the first 500 ms after the fragment is built are
     * ignored too.
     */
    private long clickTime = System.currentTimeMillis();

    /**
     * Plays a file path; prepare blocks until the file is ready, and the loading tip is hidden
     * when playback completes or setup fails with IOException.
     */
    private void playAudio(String url) {
        try {
            stopAudio();
            showLoadingC("正在播放");
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setOnCompletionListener(mp -> {
                hideLoading();
            });
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            hideLoading();
            e.printStackTrace();
        }
    }

    /**
     * Plays a file bundled in assets by handing MediaPlayer the asset's descriptor, start offset
     * and length; the descriptor is closed once setDataSource has taken them.
     */
    private void playAudioFromAssets(String url) {
        try {
            stopAudio();
            showLoadingC("正在播放");
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(mp -> {
                hideLoading();
            });
            AssetFileDescriptor assetFileDescriptor = App.getContext().getAssets().openFd(url);
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            assetFileDescriptor.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            hideLoading();
            e.printStackTrace();
        }
    }

    /**
     * Stops and releases the current player; an IllegalStateException, such as isPlaying on a
     * player released by an earlier call, is swallowed.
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

    @Override
    public void onPause() {
        super.onPause();
        stopAudio();
    }

    /**
     * Index into ThisUtils.getVoiceType(), set by the voice dialog; 0 means no conversion.
     */
    private int checkType = 0;
    private MediaPlayer mediaPlayer;
    /**
     * Grid position waiting to be played or converted, or -1.
     */
    private int pos = -1;

    private void showDialog() {
        InputDialog dialog = new InputDialog(getContext());
        dialog.show();
        dialog.setOnSureListener(new InputDialog.OnSureListener() {
            @Override
            public void onSureClick(int type, String name) {
                // The chosen type only takes effect on the next grid click.
                checkType = type;
                qtvChange.setText("选择声音：" + name);
                dialog.dismiss();
            }
        });
    }

    private String mTempAudio = "";
    private String path = "";

    /**
     * Converts the clip at grid position pos: makes sure a copy of the asset is in the cache,
     * builds the command "-i <cache file> [-filter_complex <voice cmd>] <random name>.mp3", runs
     * it and plays the output when it finishes.
     */
    private void toChange() {
        File file = new File(this.path);
        // Copies the clip's asset to <cache>/<name>.mp3, the same path the command reads below.
        if (!file.exists()) {
            AssetsUtils.copyFilesFromAssets(mContext, adapter1.getItem(pos).getMusic(), App.getContext().getCachePath() + "/" + musicModels.get(pos).getName() + ".mp3");
        }

        List<TransformTypeModel> voiceType = ThisUtils.getVoiceType();
        String savePath = App.getContext().getCachePath() + "/" + FileUtils.getRandomFileName() + ".mp3";
        RxFFmpegCommandList cmdList = new RxFFmpegCommandList();
        String path = App.getContext().getCachePath() + "/" + adapter1.getItem(pos).getName() + ".mp3";
        cmdList.append("-i");
        cmdList.append(path);

        // checkType must be a valid index into the voice list or get throws; an empty filter
        // leaves the command as just "-i in.mp3 out.mp3".
        final TransformTypeModel transformTypeModel = voiceType.get(checkType);
        String complexCmd = transformTypeModel.getCmd();
        if (!TextUtils.isEmpty(complexCmd)) {
            cmdList.append("-filter_complex");
            cmdList.append(complexCmd);
        }

        cmdList.append(savePath);
        RxFFmpegSubscriber subscriber = new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                // remove the previous converted file before keeping the new one
                if (!TextUtils.isEmpty(mTempAudio)) {
                    if (mTempAudio != path) {
                        FileUtils.delFile(mTempAudio);
                    }
                }
                mTempAudio = savePath;
                Log.d("89757", "onFinish: " + mTempAudio);
                if (!TextUtils.isEmpty(mTempAudio)) {
                    stopAudio();
                    playAudio(mTempAudio);
                } else {
                    stopAudio();
                }
            }

            @Override
            public void onProgress(int progress, long progressTime) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String message) {
                hideLoading();
                showErrorTip(topBar, "音频有误或已被处理过！");
            }
        };

        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(cmdList.build())
                .subscribe(subscriber);
    }
}
