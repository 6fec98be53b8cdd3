/*
 * Shows the player screen for the shared MusicUtils singleton: the current track's title, cover
 * and time, a seek bar, a play-mode button, a sleep-clock panel and a track list. The activity
 * registers itself as MusicUtils' PlayListener in loadInfo and unregisters in onDestroy; between
 * those calls, callbacks such as onPrepared and onCountDownStop update the views. A
 * ScheduledThreadPoolExecutor sends an empty message every 50 ms to mHandler. The handler runs on
 * the main looper and copies the player's current time into the time text and seek bar. The seek
 * bar's max and progress share the units of the player's duration and current time, so dragging it
 * converts straight into a seekTo call.
 */
package com.seltarix.sound.zsix.activity

import android.Manifest
import android.graphics.Color
import android.graphics.Typeface
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.seltarix.sound.zsix.App
import com.seltarix.sound.zsix.R
import com.seltarix.sound.zsix.ad.AdActivity
import com.seltarix.sound.zsix.adapter.PlayMusicAdapter
import com.seltarix.sound.zsix.entity.MusicModel
import com.seltarix.sound.zsix.util.AssetsUtils
import com.seltarix.sound.zsix.util.MediaUtils
import com.seltarix.sound.zsix.util.MusicUtils
import com.seltarix.sound.zsix.util.MyPermissionsUtils
import com.seltarix.sound.zsix.util.Util
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import java.io.File
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

class MusicActivity : AdActivity(), MusicUtils.PlayListener {

    private var mIsTrackingTouch = false     // 是否在拖动进度条
    private lateinit var mMusicUtils: MusicUtils
    private lateinit var mAdapter: PlayMusicAdapter

    // 定时器，用于刷新时间和进度条
    private var mIsStartScheduled = false
    private var mScheduled: ScheduledThreadPoolExecutor? = null
    /**
     * Runs on the main looper, so the executor's ticks reach the views on the UI thread; each
     * message refreshes the current time and the seek bar once.
     */
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Skipping the update while the user drags keeps the thumb and time text under their
            // finger instead of snapping back to the play position.
            if (mMusicUtils.isPlaying && !mIsTrackingTouch) {
                val time = mMusicUtils.playCurrentTime
                findViewById<TextView>(R.id.tv_time_current).text =
                    MediaUtils.formatMinutesSeconds(time)
                findViewById<SeekBar>(R.id.seeb_bar_music).progress = time
            }
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_music
    }

    override fun isStatusTextBlack(): Boolean {
        return false
    }

    /**
     * Sets up the back button, then loads state from MusicUtils, then wires clicks, and finally
     * shows the two banners; loadInfo must run first because the click handlers use mMusicUtils.
     */
    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar)
            .addLeftBackImageButton().setOnClickListener {
                // Leaving stops the track that plays; one that is stopped stays so.
                if (mMusicUtils.isPlaying) {
                    findViewById<QMUIAlphaImageButton>(R.id.qib_play)
                        .setImageResource(R.mipmap.ic_music_play)
                    mMusicUtils.stop()
                }
                finish()
            }
        loadInfo()
        initClickListener()

        showSecondPageAd_TwoBanner(
            findViewById(R.id.bannerView),
            findViewById(R.id.bannerView2)
        )
    }

    /**
     * Registering as listener here means later prepare, next, collection and countdown events from
     * MusicUtils land in this activity until onDestroy unregisters it.
     */
    private fun loadInfo() {
        mMusicUtils = MusicUtils.getInstance()
        mMusicUtils.registerPlayListener(this)
        val model = mMusicUtils.currentModel
        showInfo(model)
        // The model's music field is an asset path; its duration is read up front so the total
        // time shows even before anything plays.
        justLoadDuration(model?.music)

        // When a track is already playing on entry, the pause icon and the refresh timer are
        // restored at once rather than waiting for the next onPrepared.
        if (mMusicUtils.isPlaying) {
            findViewById<QMUIAlphaImageButton>(R.id.qib_play).setImageResource(R.mipmap.ic_music_pause)
            startSchedule()
        }

        val radius = QMUIDisplayHelper.dp2px(this, 20)
        findViewById<QMUIConstraintLayout>(R.id.qcl_music_clock).setRadius(radius)
        initClock()
        findViewById<QMUILinearLayout>(R.id.qll_music_list).setRadius(radius)
        initList()
    }

    /**
     * The clock slider's left thumb holds a minute count; the indicator text shows it and
     * releasing the thumb saves it to MusicUtils.
     */
    private fun initClock() {
        findViewById<RangeSeekBar>(R.id.range_seek_bar_clock).setOnRangeChangedListener(
            object : OnRangeChangedListener {
                override fun onRangeChanged(
                    view: RangeSeekBar,
                    left: Float,
                    right: Float,
                    isFromUser: Boolean
                ) {
                    // Values above 60 are split into hours and minutes, for example 90 gives h=1,
                    // m=30 and "1小时30分钟", while 120 gives m=0 and just "2小时"; exactly 60 falls to
                    // the else branch and shows "60分钟".
                    if (left > 60) {
                        val value = left.toInt()
                        val h = value / 60
                        val m = value % 60
                        if (m == 0) {
                            findViewById<RangeSeekBar>(R.id.range_seek_bar_clock).leftSeekBar.setIndicatorText(
                                "${h}小时"
                            )
                        } else {
                            findViewById<RangeSeekBar>(R.id.range_seek_bar_clock).leftSeekBar.setIndicatorText(
                                "${h}小时${m}分钟"
                            )
                        }
                    } else {
                        findViewById<RangeSeekBar>(R.id.range_seek_bar_clock).leftSeekBar.setIndicatorText(
                            "${left.toInt()}分钟"
                        )
                    }
                }

                override fun onStartTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {

                }

                // The minute count is saved only when the thumb is released, not on every change
                // while dragging.
                override fun onStopTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {
                    mMusicUtils.updateClockMinute(
                        findViewById<RangeSeekBar>(R.id.range_seek_bar_clock).leftSeekBar.progress.toInt()
                    )
                }
            })
        // Restores the saved minute count; setting the progress also fires onRangeChanged, so the
        // indicator text matches it.
        findViewById<RangeSeekBar>(R.id.range_seek_bar_clock).setProgress(
            mMusicUtils.clockMinute.toFloat()
        )
        if (mMusicUtils.isClockSwitch) {
            findViewById<QMUIAlphaImageButton>(R.id.qib_clock_switch).setImageResource(R.mipmap.ic_music_clock_sel)
        }
        // updateClockSwitch flips the switch and returns the new state, which picks the selected
        // or normal icon.
        findViewById<QMUIAlphaImageButton>(R.id.qib_clock_switch).setOnClickListener {
            if (mMusicUtils.updateClockSwitch()) {
                findViewById<QMUIAlphaImageButton>(R.id.qib_clock_switch).setImageResource(R.mipmap.ic_music_clock_sel)
            } else {
                findViewById<QMUIAlphaImageButton>(R.id.qib_clock_switch).setImageResource(R.mipmap.ic_music_clock_nor)
            }
        }
    }

    /**
     * The list shows mMusicUtils.musicModels; tapping a row makes it the current track, starts it,
     * and closes the list panel.
     */
    private fun initList() {
        findViewById<TextView>(R.id.tv_music_list_title).text = mMusicUtils.title
        mAdapter = PlayMusicAdapter(mMusicUtils.musicModels)
        mAdapter.setOnItemClickListener { _, _, position ->
            mMusicUtils.updatePosition(position)
            mMusicUtils.play()
            startSchedule()
            findViewById<QMUIAlphaImageButton>(R.id.qib_play)
                .setImageResource(R.mipmap.ic_music_pause)
            showInfo(mMusicUtils.currentModel)
            findViewById<QMUILinearLayout>(R.id.qll_music_list).visibility = View.GONE
        }
        mAdapter.setEmptyView(getEmptyView())
        // Turning off change animations on the item animator stops rows from flashing when the
        // adapter updates them in place.
        findViewById<RecyclerView>(R.id.recycler_music).layoutManager =
            LinearLayoutManager(this)
        (findViewById<RecyclerView>(R.id.recycler_music).itemAnimator as SimpleItemAnimator)
            .supportsChangeAnimations = false
        findViewById<RecyclerView>(R.id.recycler_music).adapter = mAdapter
    }

    /**
     * Fills the list area with a centred grey bold label when the adapter has no items.
     */
    private fun getEmptyView(): TextView {
        return TextView(this).apply {
            setWidth(ConstraintLayout.LayoutParams.MATCH_PARENT)
            setHeight(ConstraintLayout.LayoutParams.MATCH_PARENT)
            gravity = Gravity.CENTER
            text = "暂无音乐"
            textSize = 20f
            setTextColor(Color.GRAY)
            setTypeface(Typeface.DEFAULT_BOLD)
        }
    }

    /**
     * With a null model every field goes back to the default: app name, 00:00 times, a 0..100 seek
     * bar and the default image; otherwise only the title, cover and current time change.
     */
    private fun showInfo(model: MusicModel?) {
        if (model == null) {
            findViewById<TextView>(R.id.tv_music_title).setText(R.string.app_name)
            findViewById<TextView>(R.id.tv_time_current).setText(R.string._00_00)
            findViewById<TextView>(R.id.tv_time_count).setText(R.string._00_00)
            findViewById<SeekBar>(R.id.seeb_bar_music).apply {
                isEnabled = false
                progress = 0
                max = 100
            }

            findViewById<ImageView>(R.id.iv_music).setImageResource(R.mipmap.ic_tomato_clock_bg)
            return
        }
        // Using the image view's current drawable as placeholder keeps the previous cover on
        // screen until the new one loads.
        Glide.with(App.getContext())
            .load(model.cover)
            .placeholder(findViewById<ImageView>(R.id.iv_music).drawable)
            .into(findViewById<ImageView>(R.id.iv_music))

        findViewById<TextView>(R.id.tv_music_title).text = model.name
        // Only the current time is reset here; the total time and the seek bar max come later from
        // onPrepared or justLoadDuration.
        findViewById<TextView>(R.id.tv_time_current).setText(R.string._00_00)
        findViewById<SeekBar>(R.id.seeb_bar_music).progress = 0
    }

    /**
     * A null or empty path resets the total time to 00:00 and the seek bar max to 100.
     */
    private fun justLoadDuration(path: String?) {
        if (path.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_time_count).setText(R.string._00_00)
            findViewById<SeekBar>(R.id.seeb_bar_music).max = 100
            return
        }
        // This player is only prepared to read the duration of the asset at path. It is never
        // started, so nothing plays, and it is released once the duration is read.
        MediaPlayer().run {
            val afd = assets.openFd(path)
            setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            afd.close()
            setOnPreparedListener {
                findViewById<TextView>(R.id.tv_time_count).text = MediaUtils.formatMinutesSeconds(it.duration)
                findViewById<SeekBar>(R.id.seeb_bar_music).max = it.duration
                it.release()
            }
            prepare()
        }
    }

    /**
     * Sets the play-mode icon once from the saved mode, then attaches listeners to the buttons,
     * the seek bar and the cover image.
     */
    private fun initClickListener() {
        updatePlayType()
        findViewById<QMUIAlphaImageButton>(R.id.qib_play_type).setOnClickListener {
            mMusicUtils.updateType()
            updatePlayType()
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_clock).setOnClickListener {
            findViewById<QMUIConstraintLayout>(R.id.qcl_music_clock).visibility = View.VISIBLE
        }
        // Play and stop both go through playOrStop, which swaps the icon to match the result.
        findViewById<QMUIAlphaImageButton>(R.id.qib_play).setOnClickListener {
            playOrStop()
        }
        // Sharing needs the storage permission first; share() runs only from the granted callback.
        findViewById<QMUIAlphaImageButton>(R.id.qib_share).setOnClickListener {
            MyPermissionsUtils.requestPermissionsTurn(
                this,
                object : MyPermissionsUtils.HavePermissionListener {
                    override fun havePermission() {
                        share()
                    }
                },
                Manifest.permission.MANAGE_EXTERNAL_STORAGE
            )
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_list).setOnClickListener {
            findViewById<QMUILinearLayout>(R.id.qll_music_list).visibility = View.VISIBLE
        }
        // While the user drags, only the time text follows the thumb; the player seeks once, on
        // release.
        findViewById<SeekBar>(R.id.seeb_bar_music).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (mIsTrackingTouch) {
                        findViewById<TextView>(R.id.tv_time_current).text =
                            MediaUtils.formatMinutesSeconds(findViewById<SeekBar>(R.id.seeb_bar_music).progress)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    mIsTrackingTouch = true
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    mIsTrackingTouch = false
                    mMusicUtils.seekTo(findViewById<SeekBar>(R.id.seeb_bar_music).progress)
                }
            }
        )
        // Tapping the cover closes whichever overlay panel, list or clock, is open.
        findViewById<ImageView>(R.id.iv_music).setOnClickListener {
            if (findViewById<QMUILinearLayout>(R.id.qll_music_list).visibility == View.VISIBLE) {
                findViewById<QMUILinearLayout>(R.id.qll_music_list).visibility = View.GONE
            }
            if (findViewById<QMUIConstraintLayout>(R.id.qcl_music_clock).visibility == View.VISIBLE) {
                findViewById<QMUIConstraintLayout>(R.id.qcl_music_clock).visibility = View.GONE
            }
        }
    }

    /**
     * Modes 1 to 4 each map to their own icon; any other value leaves the current icon as it is.
     */
    private fun updatePlayType() {
        when (mMusicUtils.playType) {
            1 -> findViewById<QMUIAlphaImageButton>(R.id.qib_play_type).setImageResource(R.mipmap.ic_music_play_type1)
            2 -> findViewById<QMUIAlphaImageButton>(R.id.qib_play_type).setImageResource(R.mipmap.ic_music_play_type2)
            3 -> findViewById<QMUIAlphaImageButton>(R.id.qib_play_type).setImageResource(R.mipmap.ic_music_play_type3)
            4 -> findViewById<QMUIAlphaImageButton>(R.id.qib_play_type).setImageResource(R.mipmap.ic_music_play_type4)
        }
    }

    /**
     * Copies the current track's asset to the app's audio folder and shares the copy; a null
     * current model does nothing.
     */
    private fun share() {
        mMusicUtils.currentModel?.run {
            val musicPath = music!!
            // The file name is kept with its leading slash, so "music/a.mp3" becomes audioPath +
            // "/a.mp3".
            val copyPath =
                App.getContext().audioPath + musicPath.substring(musicPath.lastIndexOf("/"))
            AssetsUtils.copyFile(musicPath, copyPath)
            val copyFile = File(copyPath)
            // If the copy is already there it is shared at once; otherwise the copy is retried on
            // a worker thread behind a loading view, and the result is handled back on the UI
            // thread.
            if (copyFile.exists()) {
                Util.shareFile(this@MusicActivity, copyPath)
            } else {
                showLoadingC("")
                thread {
                    val copied = AssetsUtils.copyFile(music, copyPath)
                    runOnUiThread {
                        hideLoading()
                        if (copied) {
                            Util.shareFile(this@MusicActivity, copyPath)
                        } else {
                            showNormalTip(findViewById<QMUITopBarLayout>(R.id.topBar), "分享失败")
                        }
                    }
                }
            }
        }
    }

    /**
     * Stop is immediate, but the pause icon is shown only when play() returns true, so a failed
     * start leaves the play icon.
     */
    private fun playOrStop() {
        if (mMusicUtils.isPlaying) {
            findViewById<QMUIAlphaImageButton>(R.id.qib_play).setImageResource(R.mipmap.ic_music_play)
            mMusicUtils.stop()
        } else {
            if (mMusicUtils.play()) {
                findViewById<QMUIAlphaImageButton>(R.id.qib_play).setImageResource(R.mipmap.ic_music_pause)
            }
        }
    }

    /**
     * Starts the refresh timer once; later calls do nothing while it is running, so it keeps
     * ticking across tracks and the handler's isPlaying check skips idle ticks.
     */
    private fun startSchedule() {
        if (!mIsStartScheduled) {
            mIsStartScheduled = true
            stopSchedule(false)
            // stopSchedule clears the flag; mark the new executor as running again
            mIsStartScheduled = true
            // Ticks start at once and repeat every 50 ms, which is 20 refreshes a second.
            mScheduled!!.scheduleAtFixedRate(
                {
                    mHandler.sendEmptyMessage(0)
                }, 0, 50, TimeUnit.MILLISECONDS
            )
        }
    }

    /**
     * Shuts down the current executor and, unless the activity is being destroyed, creates a fresh
     * one with two threads, ready for startSchedule; it does nothing when the flag says no timer
     * is running.
     */
    private fun stopSchedule(isDestroy: Boolean) {
        if (mIsStartScheduled) {
            mIsStartScheduled = false
            try {
                mScheduled?.apply {
                    shutdown()
                    mScheduled = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Skipping the new executor on destroy means nothing is left around to post to the
                // handler after the activity ends.
                if (!isDestroy) {
                    mScheduled = ScheduledThreadPoolExecutor(2)
                }
            }
        }
    }

    /**
     * Back closes the list panel first, then the clock panel, and only leaves the screen when
     * neither is open.
     */
    override fun doOnBackPressed() {
        if (findViewById<QMUILinearLayout>(R.id.qll_music_list).visibility == View.VISIBLE) {
            findViewById<QMUILinearLayout>(R.id.qll_music_list).visibility = View.GONE
        } else if (findViewById<QMUIConstraintLayout>(R.id.qcl_music_clock).visibility == View.VISIBLE) {
            findViewById<QMUIConstraintLayout>(R.id.qcl_music_clock).visibility = View.GONE
        } else {
            super.doOnBackPressed()
        }
    }

    /**
     * Stops the timer for good and detaches the listener so MusicUtils no longer calls into this
     * finished activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopSchedule(true)
        mMusicUtils.unregisterPlayListener()
    }

    /**
     * Called when MusicUtils has prepared a track: the seek bar max and total time take its
     * duration, progress starts at 0, and the timer is made sure to run.
     */
    override fun onPrepared(mp: MediaPlayer) {
        val duration = mp.duration
        findViewById<SeekBar>(R.id.seeb_bar_music).max = duration
        findViewById<TextView>(R.id.tv_time_count).text = MediaUtils.formatMinutesSeconds(duration)
        findViewById<SeekBar>(R.id.seeb_bar_music).progress = 0
        startSchedule()
    }

    /**
     * Only the title, cover and current time change here; the new duration arrives through
     * onPrepared.
     */
    override fun onNext(model: MusicModel) {
        showInfo(model)
    }

    /**
     * Removes the item from the list, shows the play icon if playback has stopped, and redraws the
     * info for whatever track is now current.
     */
    override fun cancelCollection(model: MusicModel) {
        mAdapter.remove(model)
        if (!mMusicUtils.isPlaying) {
            findViewById<QMUIAlphaImageButton>(R.id.qib_play).setImageResource(R.mipmap.ic_music_play)
        }
        showInfo(mMusicUtils.currentModel)
    }

    /**
     * When the countdown ends, both the play button and the clock switch go back to their off
     * icons.
     */
    override fun onCountDownStop() {
        findViewById<QMUIAlphaImageButton>(R.id.qib_play).setImageResource(R.mipmap.ic_music_play)
        findViewById<QMUIAlphaImageButton>(R.id.qib_clock_switch).setImageResource(R.mipmap.ic_music_clock_nor)
    }
}
