/*
 * Keeps one shared audio player and the playlist state around it: the category title, the asset
 * folder, the play mode, the sleep-timer length and the current track index. Each of these is
 * restored from the "musicInfo" preferences when the instance is built and written back whenever
 * an update method changes it. The playlist comes from the asset files under voice/<folder>, or
 * from the LitePal-stored favourites when the folder is "collection". play() loads the track at
 * the current index; its completion callback moves the index according to the play mode, calls
 * play() again and reports to the one registered PlayListener, which the sleep timer also notifies
 * after stopping playback.
 */
package com.seltarix.sound.zsix.util;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.CountDownTimer;

import com.seltarix.sound.zsix.App;
import com.seltarix.sound.zsix.entity.MusicModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.litepal.LitePal;

public class MusicUtils {
    /**
     * Created on the first getInstance() call and shared after that; nothing ever resets it.
     */
    private static MusicUtils mMusicUtils;
    private final MediaPlayer mMediaPlayer;
    private final SharedPreferencesUtils mSpUtils;
    private CountDownTimer mCountDownTimer;
    /**
     * Preference keys, one per persisted field; mClockSwitch has no key, so the timer switch
     * starts off after every restart.
     */
    private final String musicTitle = "title", musicFolder = "folder", musicPlayType = "playType", musicClockMinute = "clockMinute", musicCurrentPosition = "currentPosition";
    private String mTitle;
    private String mFolder;
    /**
     * Play mode 1 to 4, cycled by updateType(); the completion listener in play() decides what
     * each value does.
     */
    private int mPlayType;
    private int mClockMinute;
    private boolean mClockSwitch;
    /**
     * Index into mMusicModels; it can fall outside the list, for example after switching to a
     * folder with fewer tracks, which is why getCurrentModel() checks the range.
     */
    private int mCurrentPosition;
    /**
     * Final, so loadMusicModels() refills this same list in place instead of replacing it.
     */
    private final List<MusicModel> mMusicModels = new ArrayList<>();
    private PlayListener mPlayListener;

    /**
     * The constructor reads preferences through App.getContext(), so the application context must
     * exist before the first call.
     */
    public static MusicUtils getInstance() {
        if (mMusicUtils == null) {
            mMusicUtils = new MusicUtils();
        }
        return mMusicUtils;
    }

    private MusicUtils() {
        mMediaPlayer = new MediaPlayer();

        // Defaults, used only for keys that have no stored value yet.
        mTitle = "自然";
        mFolder = "nature";
        mPlayType = 1;
        mClockMinute = 1;
        mClockSwitch = false;

        mSpUtils = new SharedPreferencesUtils(App.getContext(), "musicInfo");
        mTitle = mSpUtils.getValue(musicTitle, mTitle);
        mFolder = mSpUtils.getValue(musicFolder, mFolder);
        mPlayType = mSpUtils.getValue(musicPlayType, mPlayType);
        mClockMinute = mSpUtils.getValue(musicClockMinute, mClockMinute);
        mCurrentPosition = mSpUtils.getValue(musicCurrentPosition, 0);
        // Runs after mFolder is read from preferences, because the folder decides which list is
        // loaded.
        loadMusicModels();

    }

    public void updateTitle(String title) {
        if (mTitle.equals(title)) {
            return;
        }
        mTitle = title;
        mSpUtils.putValue(musicTitle, mTitle);
    }

    /**
     * Returns true only when the folder changed and the playlist was reloaded; the current index
     * is left as it was.
     */
    public boolean updateFolder(String folder) {
        if (mFolder.equals(folder)) {
            return false;
        }
        mFolder = folder;
        mSpUtils.putValue(musicFolder, mFolder);
        //重新加载音乐文件夹列表
        loadMusicModels();
        return true;
    }

    public void updateType() {
        // Cycles 1, 2, 3, 4, then back to 1.
        mPlayType++;
        if (mPlayType == 5) {
            mPlayType = 1;
        }
        mSpUtils.putValue(musicPlayType, mPlayType);
    }

    public void updatePositionByOrder() {
        // Wraps to 0 past the end; with 5 tracks, index 4 becomes 0, and with an empty list the
        // index also becomes 0.
        mCurrentPosition++;
        if (mCurrentPosition >= mMusicModels.size()) {
            mCurrentPosition = 0;
        }
        mSpUtils.putValue(musicCurrentPosition, mCurrentPosition);
    }

    public void updatePositionByRandom() {
        // With zero or one track there is no other track to choose, so the first one is used.
        if (mMusicModels.size() <= 1) {
            mCurrentPosition = 0;
            mSpUtils.putValue(musicCurrentPosition, mCurrentPosition);
            return;
        }
        Random random = new Random();
        // Draws from 0 to size-2 and moves a hit on the current index up by one, so a different
        // in-range index always results; with 4 tracks and current 1, a draw of 1 becomes 2.
        int result = random.nextInt(mMusicModels.size() - 1);
        /*防止重复*/
        if (result == mCurrentPosition) {
            result++;
        }
        mCurrentPosition = result;
        if (mCurrentPosition >= mMusicModels.size()) {
            mCurrentPosition = 0;
        }
        mSpUtils.putValue(musicCurrentPosition, mCurrentPosition);
    }

    /**
     * A repeat of the current index, or any index outside the list, is ignored and nothing is
     * stored.
     */
    public void updatePosition(int position) {
        if (position == mCurrentPosition) {
            return;
        }
        if (position < 0 || position >= mMusicModels.size()) {
            return;
        }
        mCurrentPosition = position;
        mSpUtils.putValue(musicCurrentPosition, mCurrentPosition);
    }

    public void updateClockMinute(int minute) {
        if (minute == mClockMinute) {
            return;
        }
        mClockMinute = minute;
        mSpUtils.putValue(musicClockMinute, mClockMinute);
    }

    /**
     * Turning the switch on starts a fresh countdown from mClockMinute; turning it off cancels the
     * running one; returns the new state.
     */
    public boolean updateClockSwitch() {
        mClockSwitch = !mClockSwitch;
        if (mClockSwitch) {
            startCountDown();
        } else {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        return mClockSwitch;
    }

    private void startCountDown() {
        // Minutes to milliseconds; 30 minutes gives 1,800,000 ms.
        int time = mClockMinute * 60 * 1000;
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        // Ticks once a minute, but only onFinish does any work.
        mCountDownTimer = new CountDownTimer(time, 60 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (isPlaying()) {
                    stop();
                }
                // Resets the switch, so the next updateClockSwitch() turns the timer on again;
                // startCountDown() cancels the old timer object when it replaces it.
                mClockSwitch = false;
                if (mPlayListener != null) {
                    mPlayListener.onCountDownStop();
                }
            }
        };
        mCountDownTimer.start();
    }

    //加载音乐文件
    private void loadMusicModels() {
        try {
            // The favourites playlist is the whole LitePal MusicModel table, in the order findAll
            // returns.
            if (mFolder.equals("collection")) {
                List<MusicModel> collectionModels = LitePal.findAll(MusicModel.class);
                // Cleared first, so no favourites leave an empty list, not the previous folder's.
                mMusicModels.clear();
                if (collectionModels == null || collectionModels.size() <= 0) {
                    return;
                }
                mMusicModels.addAll(collectionModels);
            } else {
                mMusicModels.clear();
                mMusicModels.addAll(loadMusicModels(mFolder));
            }
        } catch (Exception e) {
            // On failure the list stays as it was at that point, possibly empty.
            e.printStackTrace();
        }
    }

    /**
     * Builds the models afresh from the asset listing: "voice/nature/rain.mp3" gives name "rain",
     * music path "voice/nature/rain.mp3" and cover "cover/nature/rain.png" under the android_asset
     * file path.
     */
    public static List<MusicModel> loadMusicModels(String folder) {
        List<MusicModel> musicModels = new ArrayList<>();
        try {
            String[] musicNames = App.getContext().getAssets().list("voice/" + folder);
            if (musicNames != null && musicNames.length > 0) {
                for (String musicName : musicNames) {
                    MusicModel musicModel = new MusicModel();
                    // A file name with no dot makes lastIndexOf return -1 and substring throw; the
                    // catch below then returns only the models built before that name.
                    int endPosition = musicName.lastIndexOf(".");
                    musicModel.setName(musicName.substring(0, endPosition));
                    musicModel.setMusic("voice/" + folder + "/" + musicName);
                    musicModel.setCover("file:///android_asset/cover/" + folder + "/" + musicModel.getName() + ".png");
                    musicModels.add(musicModel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return musicModels;
    }

    //收藏音乐
    public void collection() {
        MusicModel musicModel = getCurrentModel();
        if (musicModel == null) {
            return;
        }
        // Stores the current track as a favourite row; cancelCollection() later matches rows by
        // the stored music path.
        musicModel.save();
    }

    //取消收藏音乐
    public void cancelCollection() {
        MusicModel musicModel = getCurrentModel();
        if (musicModel == null) {
            return;
        }
        // Deletes every favourite row with the same asset path, so a track saved twice is removed
        // in one call.
        LitePal.deleteAll(MusicModel.class, "music=?", musicModel.getMusic());
        // Only while the favourites list is showing is the track dropped from the in-memory
        // playlist. The index then already points at the next track (stepped back once so that
        // updatePositionByOrder keeps it, wrapping past the end), and playback stops.
        if (mTitle.equals("收藏")) {
            mMusicModels.remove(musicModel);
            mCurrentPosition--;
            updatePositionByOrder();
            if (isPlaying()) {
                stop();
            }
            if (mPlayListener != null) {
                mPlayListener.cancelCollection(musicModel);
            }
        }
    }

    public int getPlayType() {
        return mPlayType;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getClockMinute() {
        return mClockMinute;
    }

    public boolean isClockSwitch() {
        return mClockSwitch;
    }

    public List<MusicModel> getMusicModels() {
        //为了防止修改该返回的该数组
        return new ArrayList<>(mMusicModels);
    }

    public MusicModel getCurrentModel() {
        if (mCurrentPosition < 0 || mCurrentPosition >= mMusicModels.size()) {
            return null;
        }
        return mMusicModels.get(mCurrentPosition);
    }

    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    public int getPlayCurrentTime() {
        return mMediaPlayer.getCurrentPosition();
    }

    public void stop() {
        mMediaPlayer.stop();
    }

    /**
     * Returns false when there is no track at the current index or the asset cannot be opened or
     * prepared, and true once prepare() has succeeded.
     */
    public boolean play() {
        try {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            // reset() puts the player back in the idle state so setDataSource can be called again,
            // including after stop() or an error.
            mMediaPlayer.reset();
            MusicModel musicModel = getCurrentModel();
            if (musicModel == null) {
                return false;
            }
            AssetFileDescriptor fd = App.getContext().getAssets().openFd(musicModel.getMusic());
            // The offset and length pick out this asset's bytes inside the packaged file that the
            // descriptor refers to.
            mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            // The player keeps its own copy of the descriptor.
            fd.close();
            // Both listeners are set again on every play(), so they act on the current state.
            mMediaPlayer.setOnPreparedListener((mp -> {
                mMediaPlayer.start();
                if (mPlayListener == null) {
                    return;
                }
                mPlayListener.onPrepared(mp);
            }));
            mMediaPlayer.setOnCompletionListener((mp -> {
                // Mode 1 plays in order and stops after the last track: the index wraps to 0
                // without replaying, yet onNext still reports track 0. Mode 2 picks a random other
                // track, mode 3 repeats the current track without notifying, and mode 4 plays in
                // order and loops.
                switch (mPlayType) {
                    case 1:
                        updatePositionByOrder();
                        if (mCurrentPosition != 0) {
                            play();
                        }
                        if (mPlayListener == null) {
                            return;
                        }
                        mPlayListener.onNext(getCurrentModel());
                        break;
                    case 2:
                        updatePositionByRandom();
                        play();
                        if (mPlayListener == null) {
                            return;
                        }
                        mPlayListener.onNext(getCurrentModel());
                        break;
                    case 3:
                        play();
                        break;
                    case 4:
                        updatePositionByOrder();
                        play();
                        if (mPlayListener == null) {
                            return;
                        }
                        mPlayListener.onNext(getCurrentModel());
                        break;
                }
            }));
            // Prepares synchronously; the onPrepared listener then starts playback and passes the
            // player to the listener.
            mMediaPlayer.prepare();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void seekTo(int time) {
        try {
            mMediaPlayer.seekTo(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only one listener is held, so registering a new one replaces the previous one.
     */
    public void registerPlayListener(PlayListener playListener) {
        this.mPlayListener = playListener;
    }

    public void unregisterPlayListener() {
        this.mPlayListener = null;
    }

    public interface PlayListener {
        void onNext(MusicModel musicModel);

        default void onPrepared(MediaPlayer mediaPlayer) {

        }

        default void cancelCollection(MusicModel musicModel) {

        }

        default void onCountDownStop() {

        }
    }
}
