/*
 * Lets the user pick an audio file, mark a start and end time on it, play back the marked range,
 * and save that range as a new MP3 through FFmpeg. A picked file, or one the host supplies, goes
 * through initMusic, which loads it into the single MediaPlayer and wires up the controls. After
 * that, CropView reports range changes through onUpdateTime into mStartTime and mEndTime. While
 * playback runs, an executor sends a message to mHandler on the main looper every 50 ms; the
 * handler moves the seek bar and rewinds when playback reaches mEndTime. The toolbar buttons only
 * record clickPos and show a video ad, and fragmentAdClose carries out the chosen action once the
 * ad closes.
 */
package com.seltarix.sound.zsix.fragment

import android.Manifest
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import com.seltarix.sound.zsix.App
import com.seltarix.sound.zsix.R
import com.seltarix.sound.zsix.ad.AdFragment
import com.seltarix.sound.zsix.activity.WorkActivity
import com.seltarix.sound.zsix.util.FileUtils
import com.seltarix.sound.zsix.util.MediaUtils
import com.seltarix.sound.zsix.util.MyPermissionsUtils
import com.seltarix.sound.zsix.view.CropView
import com.coder.ffmpeg.call.CommonCallBack
import com.coder.ffmpeg.jni.FFmpegCommand
import com.coder.ffmpeg.utils.FFmpegUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.quexin.pickmedialib.MediaModel
import com.quexin.pickmedialib.PickerMediaContract
import com.quexin.pickmedialib.PickerMediaParameter
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.jetbrains.anko.internals.AnkoInternals
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

class CropFragment : AdFragment(), CropView.Listener {
    /**
     * One player serves every loaded file: initMusic resets it for each new file, and onDestroy
     * releases it.
     */
    private val mMediaPlayer = MediaPlayer()
    internal lateinit var pickerAudio: ActivityResultLauncher<PickerMediaParameter>
    private var mScheduled: ScheduledThreadPoolExecutor? = null
    private var mIsStartScheduled = false
    /**
     * True while the user drags sb_music, so that mHandler leaves the bar alone and does not fight
     * the drag.
     */
    private var mIsTrackingTouch = false
    /**
     * Guards the prepared-listener setup so it runs once per loaded file; the picker clears it
     * before each new load.
     */
    private var mIsPrepared = false
    /**
     * Playback position in ms saved by onPause, only while playing, and restored by onResume.
     */
    private var mMsec = 0
    internal var mMediaModel:MediaModel? = null

    private var volume=1F




    override fun initKotlinWidget() {

        // The swipe-back gesture is turned off only when the first child of the content view is a
        // SwipeBackLayout.
        val parent=mActivity.findViewById<View>(Window.ID_ANDROID_CONTENT) as? ViewGroup
        if (parent?.getChildAt(0) is SwipeBackLayout){
            val mSwipeBackLayout=
                (mActivity.findViewById<View>(Window.ID_ANDROID_CONTENT) as? ViewGroup)?.getChildAt(0)!! as SwipeBackLayout
            mSwipeBackLayout.setEnableSwipeBack(false)
        }


        // Posted so the refresh runs after the view has been laid out.
        requireView().findViewById<CropView>(R.id.crop_view).post {
            requireView().findViewById<CropView>(R.id.crop_view).refreshView()
        }

        // Only the first picked item is used.
        pickerAudio = registerForActivityResult(PickerMediaContract()) { resutl ->
            if (resutl.isPicker) {
                mMediaModel = resutl.resultData[0]
                mIsPrepared = false
                // A new file starts from its beginning, not from where the old one was paused.
                mMsec = 0
                initMusic()
            }
        }

        // Opens the audio picker directly, with no ad first.
        requireView().findViewById<LinearLayout>(R.id.ll_music).setOnClickListener { pickerAudio.launch(PickerMediaParameter().audio()) }

        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_add).setOnClickListener {
            // clickPos tells fragmentAdClose what to do once the ad has closed.
            clickPos = 0
            showVideoAd()
        }

        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_save).setOnClickListener {
            clickPos = 1
            showVideoAd()
        }

        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_my).setOnClickListener {
            clickPos = 2
            showVideoAd()
        }

        requireView().findViewById<QMUIAlphaImageButton>(R.id.more).setOnClickListener {
            clickPos=3
            showVideoAd()
        }

        // A model handed in by the host (CropActivity) is loaded as a picked one would be.
        if (mMediaModel != null) initMusic()

    }

    /**
     * Runs on the main thread, so each tick from the executor thread can update views.
     */
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (mIsTrackingTouch) return
            val currentPosition = mMediaPlayer.currentPosition
            if (mMediaPlayer.isPlaying && currentPosition < mEndTime) {
                requireView().findViewById<TextView>(R.id.tv_play).text = "播放：${MediaUtils.formatHoursMinutesSeconds(currentPosition)}"
                // The bar counts from the range start: with mStartTime 5000 and position 7300,
                // progress is 2300.
                requireView().findViewById<SeekBar>(R.id.sb_music).progress = currentPosition - mStartTime
            } else if (mMediaPlayer.isPlaying || currentPosition >= mEndTime) {
                // Reaching mEndTime rewinds to mStartTime; a pause keeps its place.
                if (mMediaPlayer.isPlaying) {
                    mMediaPlayer.pause()
                }
                mMediaPlayer.seekTo(mStartTime)
                requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_play).setImageResource(R.mipmap.icon_play_b)
                requireView().findViewById<TextView>(R.id.tv_play).text = "播放：${MediaUtils.formatHoursMinutesSeconds(mStartTime)}"
                requireView().findViewById<SeekBar>(R.id.sb_music).progress = 0
            }
        }
    }
    /**
     * The selected range in ms, as reported by CropView. sb_music's progress is an offset from
     * mStartTime.
     */
    internal var mStartTime = 0
    internal var mEndTime = 0

    /**
     * -1 means no toolbar button has been pressed yet.
     */
    private var clickPos=-1

    /**
     * Call only after mMediaModel is set. reset() lets the same player load a new file; prepare()
     * blocks until the player is ready.
     */
    private fun initMusic() {
        mMediaPlayer.reset()
        mMediaPlayer.setDataSource(mMediaModel?.path)
        mMediaPlayer.isLooping = false
        mMediaPlayer.prepare()
        // When it runs, it shows the full length, sets the seek bar and CropView to that length,
        // and selects the whole clip.
        mMediaPlayer.setOnPreparedListener {
            if (!mIsPrepared) {
                val s: String = MediaUtils.formatHoursMinutesSeconds(mMediaPlayer.duration)
                requireView().findViewById<TextView>(R.id.tv_crop).text = "已选：$s"
                requireView().findViewById<TextView>(R.id.tv_play).text = "播放：00:00:00"
                requireView().findViewById<TextView>(R.id.tv_all).text = "全部：$s"
                requireView().findViewById<TextView>(R.id.tv_time1).text = "00:00:00"
                requireView().findViewById<TextView>(R.id.upDateTime).text = "00:00:00"
                requireView().findViewById<TextView>(R.id.tv_time2).text = s
                requireView().findViewById<SeekBar>(R.id.sb_music).max = mMediaPlayer.duration
                requireView().findViewById<SeekBar>(R.id.sb_music).progress = 0
                requireView().findViewById<CropView>(R.id.crop_view).setListener(mMediaPlayer.duration, this@CropFragment)
                // A newly loaded clip starts with its whole range selected.
                mStartTime = 0
                mEndTime = mMediaPlayer.duration
                mIsPrepared = true
            }
        }
        // Each call to initMusic sets these listeners again, replacing the ones set for the
        // previous file.
        mMediaPlayer.setOnCompletionListener { requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_play).setImageResource(R.mipmap.icon_play_b) }
        requireView().findViewById<TextView>(R.id.tv_title).text = mMediaModel?.name
        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_play).setOnClickListener {
            if (mMediaPlayer.isPlaying) {
                requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_play).setImageResource(R.mipmap.icon_play_b)
                mMediaPlayer.pause()
            } else {
                requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_play).setImageResource(R.mipmap.icon_pause_b)
                mMediaPlayer.start()
                // Playback starts from the current position; startSchedule starts the ticks only
                // if they are not already running.
                startSchedule()
            }
        }
        requireView().findViewById<SeekBar>(R.id.sb_music).setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                requireView().findViewById<TextView>(R.id.tv_time1).text = MediaUtils.formatHoursMinutesSeconds(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                mIsTrackingTouch = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                mIsTrackingTouch = false
                // Adds the range start back to the bar's offset. With mStartTime 3000 and progress
                // 2000, the player seeks to 5000.
                mMediaPlayer.seekTo(mStartTime + requireView().findViewById<SeekBar>(R.id.sb_music).progress)
            }
        })

        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_left).setOnClickListener {
            if (mStartTime>0){
                // Steps the start back by 5000 ms, to no earlier than 0. The step is only taken
                // while mStartTime is above zero.
                mStartTime = maxOf(0, mStartTime - 5000)
                mMediaPlayer.seekTo(mStartTime)
                requireView().findViewById<TextView>(R.id.upDateTime).text = MediaUtils.formatHoursMinutesSeconds(mStartTime)
            }else {
                Toast.makeText(requireActivity(), "已到开始时间", Toast.LENGTH_SHORT).show()
            }
        }

        Log.d("89757", "initMusic: ${mMediaPlayer.duration.toLong()}")

        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_right).setOnClickListener {
            // Moves the start forward only while it stays more than 5000 ms before the end. With
            // duration 12000: 5000 becomes 10000, and from 10000 the toast shows.
            if (mStartTime.toLong() < mMediaPlayer.duration.toLong()-5000){
                mStartTime += 5000
                mMediaPlayer.seekTo(mStartTime)
                requireView().findViewById<TextView>(R.id.upDateTime).text = MediaUtils.formatHoursMinutesSeconds(mStartTime)
            }else {
                Toast.makeText(requireActivity(), "已到结束时间", Toast.LENGTH_SHORT).show()
            }
        }

        requireView().findViewById<SeekBar>(R.id.seek_bar_s).setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The step is mapped to a factor and applied to both channels. Step 6 gives the
                // label "2.0x".
                updateVolume(progress)
                mMediaPlayer.setVolume(volume, volume)
                requireView().findViewById<TextView>(R.id.num).text="$volume" + "x"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    override fun fragmentAdClose() {
        super.fragmentAdClose()
        // Posted to the top bar, so the action runs after the ad has closed and the fragment's UI
        // is back. clickPos 3 matches no branch here, so nothing runs for it.
        requireView().findViewById<QMUITopBarLayout>(R.id.topBar).post {
            when(clickPos){
                0-> pickerAudio.launch(PickerMediaParameter().audio())
                1-> if (mMediaModel != null) {
                    // Ranges shorter than 1000 ms are refused before any permission request or
                    // FFmpeg run.
                    if (mEndTime - mStartTime < 1000) {
                        showNormalTip(requireView().findViewById<QMUITopBarLayout>(R.id.topBar), "裁剪时长最短1秒钟")
                    } else MyPermissionsUtils.requestPermissionsTurn(this@CropFragment, object : MyPermissionsUtils.HavePermissionListener {
                        override fun havePermission() {
                            save()
                        }
                    }, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                }else{
                    showErrorTip(requireView().findViewById<QMUITopBarLayout>(R.id.topBar), "还未添加音频")
                }
                2-> AnkoInternals.internalStartActivity(requireActivity(), WorkActivity::class.java, emptyArray())
            }
        }
    }

    // Maps the volume seek bar step to a gain factor
     fun updateVolume(num:Int){
        // Step 4 is unity gain. Values outside 0..10 leave volume unchanged.
        when (num){
            0-> volume=0.1f
            1-> volume=0.2f
            2-> volume=0.5f
            3-> volume=0.75f
            4-> volume=1f
            5-> volume=1.5f
            6-> volume=2f
            7-> volume=2.5f
            8-> volume=3f
            9-> volume=3.5f
            10-> volume=4f
        }
    }


    /**
     * The flag is set before stopSchedule so that call runs its body: it shuts down any old
     * executor, clears the flag and, in its finally block, builds a new two-thread executor.
     * mScheduled is therefore non-null at the !! below. The flag is set again, so the executor
     * keeps ticking across play presses until stopSchedule(true) at destroy shuts it down.
     */
    private fun startSchedule() {
        if (!mIsStartScheduled) {
            mIsStartScheduled = true
            stopSchedule(false)
            mIsStartScheduled = true
            mScheduled!!.scheduleAtFixedRate(
                {mHandler.sendEmptyMessage(0) },
                0,
                50,
                TimeUnit.MILLISECONDS
            )
        }
    }

    /**
     * Does nothing unless ticks are marked as started. With isDestroy true, the early return still
     * passes through finally, which then skips building a new executor. With false, finally always
     * leaves a fresh executor in mScheduled. Exceptions are printed, not rethrown.
     */
    private fun stopSchedule(isDestroy: Boolean) {
        if (mIsStartScheduled) {
            mIsStartScheduled = false
            try {
                if (mScheduled != null) {
                    mScheduled!!.shutdown()
                    mScheduled = null
                }
                if (isDestroy) {
                    return
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                if (!isDestroy) {
                    mScheduled = ScheduledThreadPoolExecutor(2)
                }
            }
        }
    }

    /**
     * Called by CropView with new bounds in ms. The player seeks only when the start changes, so
     * moving just the end keeps the current position.
     */
    override fun onUpdateTime(startTime: Int, endTime: Int) {
        if (mStartTime != startTime) {
            mStartTime = startTime
            mMediaPlayer.seekTo(startTime)
        }
        if (mEndTime != endTime) {
            mEndTime = endTime
        }
        // With start 3000 and end 15000, these labels show the 12000 ms length, and the bar's max
        // becomes 12000.
        requireView().findViewById<TextView>(R.id.tv_time2).text = MediaUtils.formatHoursMinutesSeconds(mEndTime - mStartTime)
        requireView().findViewById<TextView>(R.id.tv_crop).text = "已选：" + requireView().findViewById<TextView>(R.id.tv_time2).text
        requireView().findViewById<TextView>(R.id.tv_play).text = "播放：${MediaUtils.formatHoursMinutesSeconds(mStartTime)}"
        requireView().findViewById<SeekBar>(R.id.sb_music).max = mEndTime - mStartTime
    }

    /**
     * Called once the storage permission is granted. The output goes into the app's audio folder
     * under a random name with the .mp3 suffix.
     */
    internal fun save() {
        showLoadingC("裁剪中")
        val savePath = "${App.getContext().audioPath}/" + FileUtils.getRandomFileName() + ".mp3"
        val rxCommand = RxFFmpegCommandList()
        rxCommand.append("-i")
        rxCommand.append(mMediaModel?.path)
        rxCommand.append("-ss")
        // The times are passed as whole seconds by integer division: start 12500 becomes 12, and a
        // length of 4999 becomes 4.
        rxCommand.append("${mStartTime/1000}")
        rxCommand.append("-t")
        rxCommand.append("${(mEndTime-mStartTime)/1000}")
        rxCommand.append(savePath)
        // Stored in a field so that onDestroy can dispose it if the run is still going.
        mRxFFmpegSubscriber= object : RxFFmpegSubscriber() {
            override fun onFinish() {
                hideLoading()
                // On success, the new file is handed to MediaUtils.refreshSystemMedia and a toast
                // confirms the save.
                MediaUtils.refreshSystemMedia(mContext, savePath)
                Toast.makeText(requireActivity(), "已保存", Toast.LENGTH_SHORT).show()
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Crop-progress: $progress")
            }

            override fun onCancel() {
                println("Crop-onCancel")
            }

            override fun onError(message: String?) {
                hideLoading()
                showErrorTip(requireView().findViewById<QMUITopBarLayout>(R.id.topBar), "音频有误或已被处理过！")
            }
        }
        // The built argument list is run through RxFFmpegInvoke, which reports back to the
        // subscriber above.
        RxFFmpegInvoke.getInstance().runCommandRxJava(rxCommand.build()).subscribe(mRxFFmpegSubscriber)
    }



    /**
     * Writes a copy of the picked file at the current volume factor into the temp cache, keeping
     * the original suffix. The FFmpeg run happens in a GlobalScope coroutine.
     */
    fun changeVolume() {
        val targetPath=App.getContext().cacheTempPath+"/audio_volume_"+FileUtils.getRandomFileName()+FileUtils.getSuffix(mMediaModel?.name)
        GlobalScope.launch {
            FFmpegCommand.runCmd(FFmpegUtils.changeVolume(mMediaModel?.path, volume, targetPath),
                callback("音频音量修改",targetPath))
        }
    }

    /**
     * Each callback that touches the UI does so through runOnUiThread, since FFmpegCommand may
     * call back off the main thread. On cancel or error, the partial output at targetPath is
     * deleted.
     */
    private fun callback(msg: String?,targetPath:String): CommonCallBack {
        return object : CommonCallBack() {
            override fun onStart() {
                mActivity.runOnUiThread { }
            }

            override fun onProgress(progress: Int, pts: Long) {
            }

            override fun onComplete() {
                mActivity.runOnUiThread {
                    hideLoading()
                }
            }

            override fun onCancel() {
                mActivity.runOnUiThread {
                    hideLoading()
                    FileUtils.delFile(targetPath)
                }
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                if (errorMsg != null) {
                    Log.d("FFmpegCmd", errorMsg)
                }
                mActivity.runOnUiThread {
                    hideLoading()
                    MediaUtils.deleteAudio(mActivity, targetPath)
                }
            }
        }
    }


    override fun onResume() {
        super.onResume()
        // Restores the position saved in onPause; mMsec is 0 if nothing was saved.
        mMediaPlayer.seekTo(mMsec)
    }

    override fun onPause() {
        // The position is saved only when playback was running, so a paused player keeps whatever
        // mMsec held before.
        if (mMediaPlayer.isPlaying) {
            requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_play).setImageResource(R.mipmap.icon_play_b)
            mMsec = mMediaPlayer.currentPosition
            mMediaPlayer.pause()
        }
        super.onPause()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Passing true shuts the executor down without building a new one; ticks already queued
        // are dropped, as the view is gone, and then the player is released.
        stopSchedule(true)
        mHandler.removeCallbacksAndMessages(null)
        mRxFFmpegSubscriber?.dispose()
        mMediaPlayer.release()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_crop
    }

    /**
     * Set by save and disposed in onDestroy; it stays null until the first save.
     */
    private var mRxFFmpegSubscriber: RxFFmpegSubscriber? = null
}
