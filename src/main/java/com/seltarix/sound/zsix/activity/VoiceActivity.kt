/*
 * Plays a picked audio file, lets the user crop a range with CropView, applies a voice effect from
 * an FFmpeg filter and saves the result. init reads the MediaModel from the intent, initMusic
 * loads it into the single MediaPlayer, and initEvent wires the play button, seek bar, voice grid
 * and save button. Choosing a voice runs audition, which renders a temporary wav that refreshMusic
 * then loads and plays. mStartTime and mEndTime, in milliseconds, bound both the handler's
 * playback loop and the cut made by save, which runs from adCloseCallBack and then opens
 * LogActivity.
 */
package com.seltarix.sound.zsix.activity

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.seltarix.sound.zsix.App
import com.seltarix.sound.zsix.R
import com.seltarix.sound.zsix.ad.AdActivity
import com.seltarix.sound.zsix.adapter.TransformTypeAdapter
import com.seltarix.sound.zsix.util.FileUtils
import com.seltarix.sound.zsix.util.MediaUtils.formatHoursMinutesSeconds
import com.seltarix.sound.zsix.util.MyPermissionsUtils
import com.seltarix.sound.zsix.util.ThisUtils
import com.seltarix.sound.zsix.view.CropView
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.quexin.pickmedialib.MediaModel
import com.quexin.pickmedialib.PickerMediaContract
import com.quexin.pickmedialib.PickerMediaParameter

import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber

import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_voice.*

import org.jetbrains.anko.startActivity

class VoiceActivity : AdActivity(), CropView.Listener {
    /**
     * True while the 50 ms timer is meant to run, so that repeated play presses in startSchedule
     * keep a single timer.
     */
    private var mIsStartScheduled = false
    /**
     * While true the handler skips its update, so the timer does not overwrite the seek bar while
     * the user drags it.
     */
    private var mIsTrackingTouch = false
    /**
     * Voice index taken from the "type" extra, 0 by default; the grid also scrolls to it.
     */
    private var checkPos: Int = 0

    /**
     * Adapter index whose cmd both audition and save apply; 0 means the source audio with no
     * filter.
     */
    private var mAuditionPosition = 0
    private lateinit var mMediaModel: MediaModel
    private lateinit var mAdapter: TransformTypeAdapter


    private val mMediaPlayer = MediaPlayer()

    /**
     * The prepared-listener bodies run only while this is false, so the duration and range setup
     * happens once per load. refreshMusic clears it itself, while initMusic relies on its caller
     * having cleared it.
     */
    private var mIsPrepared = false
    private var mScheduled: ScheduledThreadPoolExecutor? = null

    // Refreshes the play position while the cropped range is playing
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (mIsTrackingTouch) return
            // currentPosition is absolute in the file, but the bar shows an offset into the range:
            // with mStartTime 2000 and position 5000, the progress is 3000.
            val currentPosition: Int = mMediaPlayer.currentPosition
            if (mMediaPlayer.isPlaying && currentPosition < mEndTime) {
                tv_play.text = "播放：${formatHoursMinutesSeconds(currentPosition)}"
                sb_music.progress = currentPosition - mStartTime
            } else if (mMediaPlayer.isPlaying || currentPosition >= mEndTime) {
                // Once playback reaches mEndTime, the player is rewound to mStartTime and the bar
                // is reset to 0. A pause keeps its place, and so does a seek made while paused.
                if (mMediaPlayer.isPlaying) {
                    mMediaPlayer.pause()
                }
                mMediaPlayer.seekTo(mStartTime)
                qib_play.setImageResource(R.mipmap.ic_play)
                tv_play.text = "播放：${formatHoursMinutesSeconds(mStartTime)}"
                sb_music.progress = 0
            }
        }
    }
    /**
     * Path that refreshMusic last loaded: either the picked source or a wav from audition. It is
     * empty until the first load.
     */
    private var mTempAudio = ""
    var mStartTime = 0
    var mEndTime = 0

    /**
     * Kept so that onDestroy can dispose a running FFmpeg job; each audition or save replaces it.
     */
    private var mRxFFmpegSubscriber: RxFFmpegSubscriber? = null

    override fun getContentViewId(): Int = R.layout.activity_voice

    /**
     * Position stored in onPause and restored in onResume. It is reset to 0 when a new file is
     * picked.
     */
    private var mMsec = 0


    override fun init() {
        topBar.setTitle("变声")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        // The extra is read here only to check that it is present; finish followed by return skips
        // the rest of init when it is missing.
        intent.getParcelableExtra<MediaModel>("Model") ?: run {
            finish()
            return
        }
        checkPos = intent.getIntExtra("type", 0)
        mMediaModel = intent.getParcelableExtra("Model")
        initMusic()
        initEvent()

        val rootView = findViewById<View>(android.R.id.content) as? ViewGroup
        if (rootView?.getChildAt(0) is SwipeBackLayout) {
            (rootView.getChildAt(0) as SwipeBackLayout).setEnableSwipeBack(false)
        }

        // Deferred with post so that refreshView runs after the current init pass instead of
        // during it.
        crop_view.post { crop_view.refreshView() }

        // registerForActivityResult has to be called before the activity is started, which is why
        // the launcher is created in init.
        val launcher = registerForActivityResult(PickerMediaContract()) { resutl ->
            if (resutl.isPicker) {
                // Only the first picked item is used.
                val mediaModel = resutl.resultData[0]
                // Picking the same file again changes nothing. A new file resets the voice choice
                // to position 0, the unprocessed audio, and plays from its own start.
                if (mMediaModel.path != mediaModel.path) {
                    mMediaModel = mediaModel
                    mIsPrepared = false
                    mMsec = 0
                    initMusic()
                    mAdapter.updateCheckPosition(0)
                    mAuditionPosition = 0
                }
            }
        }
        ll_music.setOnClickListener {
            launcher.launch(PickerMediaParameter().audio())
        }


        // A non-zero "type" extra applies that voice right away, and the grid marks it. Otherwise
        // the source file plays as is.
        if (checkPos != 0) {
            mAuditionPosition = checkPos
            mAdapter.updateCheckPosition(checkPos)
            audition()
        } else {
            mTempAudio = mMediaModel.path
            refreshMusic()
        }
        showSecondPageAd_TwoBanner(bannerView , bannerView2)
    }

    /**
     * Loads the picked file synchronously and fills the duration labels. Unlike refreshMusic, it
     * does not start playback.
     */
    private fun initMusic() {
        mMediaPlayer.reset()
        mMediaPlayer.setDataSource(mMediaModel.path)
        mMediaPlayer.isLooping = false
        mMediaPlayer.prepare()
        mMediaPlayer.setOnPreparedListener {
            if (!mIsPrepared) {
                val allTime = mMediaPlayer.duration
                val formatAllTime = formatHoursMinutesSeconds(allTime)
                tv_crop.text = "已选：$formatAllTime"
                tv_play.text = "播放：00:00:00"
                tv_all.text = "全部：$formatAllTime"
                tv_time1.text = "00:00:00"
                tv_time2.text = formatAllTime
                sb_music.max = mMediaPlayer.duration
                sb_music.progress = 0
                crop_view.setListener(mMediaPlayer.duration, this)
                mStartTime = 0
                mEndTime = mMediaPlayer.duration
                mIsPrepared = true
            }
        }
        // Completion only resets the icon, so the player stays at the position where it stopped.
        mMediaPlayer.setOnCompletionListener { qib_play.setImageResource(R.mipmap.ic_play) }
        tv_title.text = mMediaModel.name
    }

    /**
     * Loads mTempAudio, resets the crop range to its full length and then starts playback through
     * the play button. Here the listener is registered before prepare.
     */
    private fun refreshMusic() {
        mIsPrepared = false
        mMediaPlayer.reset()
        mMediaPlayer.setDataSource(mTempAudio)
        mMediaPlayer.isLooping = false
        mMediaPlayer.setOnPreparedListener {
            if (!mIsPrepared) {
                val allTime = mMediaPlayer.duration
                val formatAllTime = formatHoursMinutesSeconds(allTime)
                tv_crop.text = "已选：$formatAllTime"
                tv_play.text = "播放：00:00:00"
                tv_all.text = "全部：$formatAllTime"
                tv_time1.text = "00:00:00"
                tv_time2.text = formatAllTime
                sb_music.max = mMediaPlayer.duration
                sb_music.progress = 0
                crop_view.setListener(mMediaPlayer.duration, this)
                mStartTime = 0
                mEndTime = mMediaPlayer.duration
                mIsPrepared = true
                // The click goes through the play button's handler, which starts the player and
                // the position timer when the player is not already playing.
                qib_play.performClick()
            }
        }
        mMediaPlayer.setOnCompletionListener { qib_play.setImageResource(R.mipmap.ic_play) }
        mMediaPlayer.prepare()
    }

    private fun initEvent() {
        qib_play.setOnClickListener {
            if (mMediaPlayer.isPlaying) {
                qib_play.setImageResource(R.mipmap.ic_play)
                mMediaPlayer.pause()
            } else {
                qib_play.setImageResource(R.mipmap.ic_pause)
                mMediaPlayer.start()
                startSchedule()
            }
        }
        sb_music.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The label shows the offset into the cropped range, not the absolute file
                // position.
                tv_time1.text = formatHoursMinutesSeconds(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                mIsTrackingTouch = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                mIsTrackingTouch = false
                // Converts the relative progress back to a file position: mStartTime 2000 plus
                // progress 1500 seeks to 3000.
                mMediaPlayer.seekTo(mStartTime + sb_music.progress)
            }
        })
        mAdapter = TransformTypeAdapter(ThisUtils.getVoiceType())
        mAdapter.setOnItemClickListener { _, _, position ->
            if (mMediaPlayer.isPlaying) {
                qib_play.setImageResource(R.mipmap.ic_play)
                mMediaPlayer.pause()
            }
            // The choice is applied only when updateCheckPosition returns true.
            if (mAdapter.updateCheckPosition(position)) {
                // Position 0 reloads the untouched source without running FFmpeg.
                if (position != 0) {
                    mAuditionPosition = position
                    audition()
                } else {
                    mAuditionPosition = 0
                    mTempAudio = mMediaModel.path
                    refreshMusic()
                }
            }
        }
        recycler_voice.layoutManager = GridLayoutManager(this, 4)
        (recycler_voice.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_voice.adapter = mAdapter
        // Scrolls so that a voice preselected through the "type" extra is visible.
        recycler_voice.scrollToPosition(checkPos)
        qib_save.setOnClickListener {
            // The range must be at least 1000 ms: a crop from 500 to 1300 gives 800 and shows the
            // tip instead of saving.
            if (mEndTime - mStartTime < 1000) {
                showNormalTip(topBar, "裁剪时长最短1秒钟")
            } else MyPermissionsUtils.requestPermissionsTurn(this, object : MyPermissionsUtils.HavePermissionListener {
                override fun havePermission() {
                    showVideoAd()
                }
            }, "android.permission.MANAGE_EXTERNAL_STORAGE")
        }
    }

    private fun startSchedule() {
        if (!mIsStartScheduled) {
            // The flag is set first so that stopSchedule enters its branch. That call shuts down
            // any previous executor and creates a new one; it clears the flag, which is set again
            // so that stopSchedule(true) at destroy shuts this executor down.
            mIsStartScheduled = true
            stopSchedule(false)
            mIsStartScheduled = true
            // Every 50 ms a pool thread sends message 0 to the main-looper handler, so the views
            // are only touched on the main thread.
            mScheduled!!.scheduleAtFixedRate({ mHandler.sendEmptyMessage(0) }, 0L, 50L, TimeUnit.MILLISECONDS)
        }
    }

    /**
     * Acts only while the flag is set. With isDestroy true, the executor is shut down and none
     * replaces it; with false, a new two-thread executor takes its place.
     */
    private fun stopSchedule(isDestroy: Boolean) {
        if (mIsStartScheduled) {
            mIsStartScheduled = false
            try {
                if (mScheduled != null) {
                    mScheduled!!.shutdown()
                    mScheduled = null
                }
                // Returns inside the try, and again after the catch, so that a destroy never
                // creates a new executor even when shutdown throws.
                if (isDestroy) return
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (isDestroy) return
            mScheduled = ScheduledThreadPoolExecutor(2)
        }
    }

    /**
     * Called by CropView with millisecond bounds. Moving the start seeks the player there, while
     * moving the end only changes the limit the handler checks. The bar's maximum becomes the
     * range length: a range from 2000 to 7000 gives a maximum of 5000.
     */
    override fun onUpdateTime(startTime: Int, endTime: Int) {
        // 开始时间变化的
        if (mStartTime != startTime) {
            mStartTime = startTime
            mMediaPlayer.seekTo(startTime)
        }
        // 结束时间变化的
        if (mEndTime != endTime) {
            mEndTime = endTime
        }
        tv_time2.text = formatHoursMinutesSeconds(mEndTime - mStartTime)
        // Reuses the range text just written to tv_time2.
        tv_crop.text = "已选：" + tv_time2.text
        tv_play.text = "播放：${formatHoursMinutesSeconds(mStartTime)}"
        sb_music.max = mEndTime - mStartTime
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Posted to the main thread so that save runs after the ad callback has returned.
        topBar.post {
            save()
        }
    }

    /**
     * Renders the whole source file, with no -ss or -t, through the selected filter into a cache
     * wav, so the preview ignores the crop. The command is -i <source> [-filter_complex <cmd>]
     * <out>.wav; an empty cmd gives a plain conversion.
     */
    private fun audition() {
        showLoadingC("变声中")
        val savePath: String = App.getContext().cacheTempPath + "/" + FileUtils.getRandomFileName() + ".wav"
        val ffmpegCmd = RxFFmpegCommandList()
        ffmpegCmd.append("-i")
        ffmpegCmd.append(mMediaModel.path)

        val cmd = mAdapter.getItem(mAuditionPosition).cmd
        if (!cmd.isNullOrEmpty()) {
            ffmpegCmd.append("-filter_complex")
            ffmpegCmd.append(cmd)
        }
        ffmpegCmd.append(savePath)

        mRxFFmpegSubscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                println("Voice-change-onFinish")
                hideLoading()
                // The previous preview wav is deleted before the new one replaces it, but the
                // picked source file is never deleted.
                if (mTempAudio.isNotEmpty() && mTempAudio != mMediaModel.path) {
                    FileUtils.delFile(mTempAudio,)
                }
                mTempAudio = savePath
                refreshMusic()
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Voice-change-progress: $progress")
            }

            override fun onCancel() {
                println("Voice-change-onCancel")
            }

            // On error, mTempAudio and the player keep their previous file.
            override fun onError(message: String) {
                hideLoading()
                showErrorTip(topBar, "音频有误或已被处理过！")
            }
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(ffmpegCmd.build()).subscribe(mRxFFmpegSubscriber!!)
    }

    /**
     * Re-encodes the original file, not the preview, with the crop and the filter. The cut uses
     * whole seconds by integer division: a range from 2500 to 7900 gives -ss 2 and -t 5.
     */
    private fun save() {
        val savePath: String = App.getContext().cacheTempPath + "/" + FileUtils.getRandomFileName() + ".wav"
        val ffmpegCmd = RxFFmpegCommandList()
        ffmpegCmd.append("-i")
        ffmpegCmd.append(mMediaModel.path)
        ffmpegCmd.append("-ss")
        ffmpegCmd.append((mStartTime / 1000).toString())
        ffmpegCmd.append("-t")
        ffmpegCmd.append(((mEndTime - mStartTime) / 1000).toString())

        val cmd = mAdapter.getItem(mAuditionPosition).cmd
        if (!cmd.isNullOrEmpty()) {
            ffmpegCmd.append("-filter_complex")
            ffmpegCmd.append(cmd)
        }
        ffmpegCmd.append(savePath)
        mRxFFmpegSubscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                println("Voice-save-onFinish")
                hideLoading()
                // Removes the last preview before handing the output to LogActivity and closing
                // this screen.
                if (mTempAudio.isNotEmpty() && mTempAudio != mMediaModel.path) {
                    FileUtils.delFile(mTempAudio,)
                }
                LogActivity.showDetail(mActivity, 1, savePath)
                finish()
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Voice-save-progress: $progress")
            }

            override fun onCancel() {
                println("Voice-save-onCancel")
            }

            override fun onError(message: String) {
                hideLoading()
                showErrorTip(topBar, "音频有误或已被处理过！")
            }
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(ffmpegCmd.build()).subscribe(mRxFFmpegSubscriber!!)
    }

    override fun onResume() {
        super.onResume()
        // Returns to the position stored at the last pause; on the first resume this is 0.
        mMediaPlayer.seekTo(mMsec)
    }

    override fun onPause() {
        if (mMediaPlayer.isPlaying) {
            qib_play.setImageResource(R.mipmap.ic_play)
            // A position is stored only when the player was playing at the pause.
            mMsec = mMediaPlayer.currentPosition
            mMediaPlayer.pause()
        }
        super.onPause()
    }

    /**
     * The timer is stopped and pending messages are dropped before release, so the handler cannot
     * query a released player. Any running FFmpeg job is disposed.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopSchedule(true)
        mHandler.removeCallbacksAndMessages(null)
        mRxFFmpegSubscriber?.dispose()
        mMediaPlayer.release()
    }

    /**
     * Launch helpers. The overload without a type leaves checkPos at 0, so the source plays
     * without an effect.
     */
    companion object {
        fun show(context: Context?, model: MediaModel) {
            context?.startActivity<VoiceActivity>("Model" to model)
        }

        fun show(context: Context?, model: MediaModel, type: Int) {
            context?.startActivity<VoiceActivity>("Model" to model, "type" to type)
        }
    }
}
