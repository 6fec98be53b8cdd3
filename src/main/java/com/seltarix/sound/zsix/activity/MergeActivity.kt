/*
 * Lets the user pick up to two audio clips, trim each with a crop slider, set each clip's volume,
 * preview them, and join them into one MP3. Picking rebuilds mMergeList with one MergeModel per
 * clip, and refreshView inflates one row per model. Each row's slider, play button, volume bar and
 * delete button write back to that model and its MediaPlayer. Saving checks that every clip is at
 * least one second long, asks for storage permission and shows an ad; after the ad closes, save
 * runs change on each clip in turn with FFmpeg, collecting temp files in mTempPaths, and merge
 * then concatenates them. mMediaModelList, mMergeList and the row views stay in the same order, so
 * one index addresses all three.
 */
package com.seltarix.sound.zsix.activity

import android.Manifest
import android.graphics.Color
import android.media.MediaPlayer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.seltarix.sound.zsix.App
import com.seltarix.sound.zsix.R
import com.seltarix.sound.zsix.ad.AdActivity
import com.seltarix.sound.zsix.entity.MergeModel
import com.seltarix.sound.zsix.util.FileUtils
import com.seltarix.sound.zsix.util.MediaUtils
import com.seltarix.sound.zsix.util.MyPermissionsUtils
import com.seltarix.sound.zsix.view.CropView1
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.quexin.pickmedialib.MediaModel
import com.quexin.pickmedialib.PickerMediaContract
import com.quexin.pickmedialib.PickerMediaParameter
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import kotlinx.android.synthetic.main.activity_merge.*
import kotlin.concurrent.thread

class MergeActivity : AdActivity() {

    private val mMediaModelList = ArrayList<MediaModel>()
    /**
     * One MergeModel per picked clip, holding its trim range in milliseconds, its volume and its
     * player; the list order is the order of the clips in the merged file.
     */
    private val mMergeList = ArrayList<MergeModel>()
    /**
     * Temp file paths written by change, in clip order; merge reads them to build the concat input
     * and deletes them afterwards, and save clears them before each run.
     */
    private val mTempPaths = ArrayList<String>()

    /**
     * Holds the subscriber of whichever FFmpeg command is running; it is replaced at each step, so
     * onDestroy can dispose the current one.
     */
    private var mRxFFmpegSubscriber: RxFFmpegSubscriber? = null

    override fun getContentViewId(): Int {
        return R.layout.activity_merge
    }

    override fun init() {
        topBar.setTitle("音频拼接")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        // When the first child of the content view is a SwipeBackLayout, swipe-back is turned off
        // for this screen; otherwise nothing changes.
        if ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
            is SwipeBackLayout
        ) {
            ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) as SwipeBackLayout)
                .setEnableSwipeBack(false)
        }

        initEvent()

        showSecondPageAd_TwoBanner(bannerView, bannerView2)
    }

    private fun initEvent() {
        // registerForActivityResult must run before the activity is started, so the launcher is
        // created here in init rather than inside the click handler.
        val pickerAudio = registerForActivityResult(PickerMediaContract()) {
            // A cancelled pick leaves the current list and rows untouched; a confirmed pick
            // replaces them all, so trim and volume settings from the old rows are dropped.
            if (it.isPicker) {
                mMediaModelList.clear()
                mMediaModelList.addAll(it.resultData)
                // The rows are rebuilt, so the old rows' players are released first.
                mMergeList.forEach { mergeModel -> mergeModel.mediaPlayer?.release() }
                mMergeList.clear()
                for(mediaModel in mMediaModelList){
                    mMergeList.add(MergeModel(mediaModel))
                }
                refreshView()
            }
        }
        ll_music.setOnClickListener {
            // At most two audio files can be picked, and the current selection is handed to the
            // picker through pickerData.
            pickerAudio.launch(PickerMediaParameter().audio().max(2).pickerData(mMediaModelList))
        }
        qib_save.setOnClickListener {
            var canMerge = true
            // Any clip whose trimmed range is under 1000 ms blocks saving; e.g. start 4200 and end
            // 5000 give 800, so the tip is shown instead.
            for(mergeModel in mMergeList){
                if(mergeModel.endTime-mergeModel.startTime<1000){
                    canMerge = false
                }
            }
            if(canMerge){
                // Saving continues only through havePermission, which shows the video ad; the
                // FFmpeg work starts later from adCloseCallBack.
                MyPermissionsUtils.requestPermissionsTurn(this@MergeActivity, object :
                    MyPermissionsUtils.HavePermissionListener{
                    override fun havePermission() {
                        showVideoAd()
                    }
                },Manifest.permission.MANAGE_EXTERNAL_STORAGE)
            }
            else{
                showNormalTip(topBar,"裁剪时长最短1秒钟")
            }
        }
    }

    private fun refreshView() {
        // Rows are rebuilt from scratch, one per MergeModel, so each row's child index equals its
        // model's index in mMergeList.
        ll_music_list.removeAllViews()
        mMergeList.forEachIndexed { index, mergeModel ->
            val musicView = LayoutInflater.from(this)
                .inflate(R.layout.item_music, ll_music_list, false)
            // Odd-indexed rows get the second set of slider images and colour, so the two rows are
            // drawn differently.
            if (index % 2 == 1) {
                musicView.findViewById<CropView1>(R.id.crop_view1).setCropMusicResource(R.mipmap.ic_crop_music2)
                musicView.findViewById<CropView1>(R.id.crop_view1).setCropLeftResource(R.mipmap.ic_crop_slider_left2)
                musicView.findViewById<CropView1>(R.id.crop_view1).setCropRightResource(R.mipmap.ic_crop_slider_right2)
                musicView.findViewById<CropView1>(R.id.crop_view1).setViewColor(Color.parseColor("#FB476A"))
            }
            // refreshView on the crop view is posted so it runs after the row has been laid out.
            musicView.findViewById<CropView1>(R.id.crop_view1).post {
                musicView.findViewById<CropView1>(R.id.crop_view1).refreshView()
            }
            val tvTitle = musicView.findViewById<TextView>(R.id.tv_title1)
            tvTitle.text = mergeModel.mediaModel.name

            // Each row owns a new MediaPlayer stored in its MergeModel; it is released on delete,
            // on a new pick and in onDestroy.
            val mediaPlayer = MediaPlayer()
            mediaPlayer.setDataSource(mergeModel.mediaModel.path)
            mediaPlayer.isLooping = false
            mediaPlayer.prepare()
            mediaPlayer.setOnPreparedListener {
                // isPrepared makes the slider wiring and the initial endTime happen once per
                // model, so a later prepared callback cannot reset the user's range.
                if (!mergeModel.isPrepared) {
                    musicView.findViewById<TextView>(R.id.tv_time1).text = "00:00:00"
                    musicView.findViewById<TextView>(R.id.tv_time2).text = MediaUtils.formatHoursMinutesSeconds(it.duration)
                    musicView.findViewById<CropView1>(R.id.crop_view1)
                        .setListener(it.duration) { start, end ->
                            if (mergeModel.startTime != start) {
                                mergeModel.startTime = start
                                mergeModel.mediaPlayer?.seekTo(start)
                            }
                            if (mergeModel.endTime != end) {
                                mergeModel.endTime = end
                            }
                            musicView.findViewById<TextView>(R.id.tv_time1).text =
                                MediaUtils.formatHoursMinutesSeconds(start)
                            musicView.findViewById<TextView>(R.id.tv_time2).text = MediaUtils.formatHoursMinutesSeconds(end)
                        }
                    // Until the slider moves, endTime is the clip's full duration.
                    mergeModel.endTime = it.duration
                    mergeModel.isPrepared = true
                }
            }
            mediaPlayer.setOnCompletionListener {
                musicView.findViewById<QMUIAlphaImageButton>(R.id.qib_play1)
                    .setImageResource(R.mipmap.ic_play1)
            }
            mergeModel.mediaPlayer = mediaPlayer
            musicView.findViewById<QMUIAlphaImageButton>(R.id.qib_delete1).setOnClickListener {
                mergeModel.mediaPlayer?.run {
                    if (isPlaying) {
                        pause()
                    }
                    release()
                }
                // The index is looked up at click time rather than taken from forEachIndexed,
                // because earlier deletes shift positions; e.g. after row 0 is deleted, this row
                // moves to 0.
                val deleteIndex = mMergeList.indexOf(mergeModel)
                mMediaModelList.removeAt(deleteIndex)
                mMergeList.removeAt(deleteIndex)
                ll_music_list.removeViewAt(deleteIndex)
                // With fewer than two rows left there is nothing to join, so the save button is
                // hidden.
                if(ll_music_list.childCount<2){
                    qib_save.visibility = View.GONE
                }
            }
            musicView.findViewById<QMUIAlphaImageButton>(R.id.qib_play1).setOnClickListener {
                // Only one clip plays at a time: pause every other playing clip first
                mMergeList.forEachIndexed { index, otherMergeModel ->
                    if(otherMergeModel != mergeModel){
                        otherMergeModel.mediaPlayer?.run {
                            if(isPlaying){
                                pause()
                                val otherMusicView = ll_music_list.getChildAt(index)
                                otherMusicView.findViewById<QMUIAlphaImageButton>(R.id.qib_play1).setImageResource(R.mipmap.ic_play1)
                            }
                        }
                    }
                }
                // A playing clip pauses and shows the play icon; otherwise it starts from its
                // current position and shows the pause icon.
                if(mergeModel.mediaPlayer?.isPlaying == true){
                    mergeModel.mediaPlayer?.pause()
                    musicView.findViewById<QMUIAlphaImageButton>(R.id.qib_play1).setImageResource(R.mipmap.ic_play1)
                }
                else{
                    mergeModel.mediaPlayer?.start()
                    musicView.findViewById<QMUIAlphaImageButton>(R.id.qib_play1).setImageResource(R.mipmap.ic_pause1)
                }
            }
            musicView.findViewById<SeekBar>(R.id.sb_volume1)
                .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                        // Progress is divided by 100, e.g. 50 gives 0.5, and change later passes
                        // this factor to FFmpeg's volume filter.
                        mergeModel.volume = progress / 100F
                        musicView.findViewById<TextView>(R.id.tv_volume_p1).text = "${progress}%"
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {
                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar) {
                    }
                })
            ll_music_list.addView(musicView)
        }
        if(ll_music_list.childCount>=2){
            qib_save.visibility = View.VISIBLE
        }
        else{
            qib_save.visibility = View.GONE
        }
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // save is posted onto topBar so it runs on the UI thread after the ad-close handling has
        // returned.
        topBar.post {
            save()
        }
    }

    private fun save() {
        showLoadingC("合并中")
        // Clearing the temp list lets a save that follows an earlier failed run start fresh; the
        // chain then begins with the first clip.
        mTempPaths.clear()
        change(0)
    }

    // Cuts each clip to its selected range and volume into a temp file, one after another, then merges them
    private fun change(position: Int) {
        // Temp names depend only on the clip's position, e.g. temp0.mp3 for the first clip.
        val tempPath = "${App.getContext().cacheTempPath}/temp$position.mp3"
        val mergeModel = mMergeList[position]
        val commandList = RxFFmpegCommandList()
        commandList.append("-i")
        commandList.append(mergeModel.mediaModel.path)
        commandList.append("-ss")
        // Times are passed as whole seconds through integer division: start 2500 and end 9800 give
        // -ss 2 and -t 7.
        commandList.append("${mergeModel.startTime / 1000}")
        commandList.append("-t")
        commandList.append("${(mergeModel.endTime - mergeModel.startTime) / 1000}")
        commandList.append("-af")
        commandList.append("volume=${mergeModel.volume}")
        commandList.append(tempPath)
        mRxFFmpegSubscriber = object : RxFFmpegSubscriber() {
            // Each finished clip starts the next, so FFmpeg runs one command at a time; after the
            // last index, merge takes over with the collected temp files.
            override fun onFinish() {
                mTempPaths.add(tempPath)
                val nextIndex = position+1
                if(nextIndex>=mMergeList.size){
                    merge()
                }
                else{
                    change(nextIndex)
                }
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Merge-change-progress: $progress")
            }

            override fun onCancel() {
                println("Merge-change-onCancel")
            }

            // A failed clip stops the chain: no later clip is processed and merge is not reached.
            override fun onError(message: String) {
                hideLoading()
                showErrorTip(topBar, "音频有误或已被处理过！")
            }
        }
        RxFFmpegInvoke.getInstance()
            .runCommandRxJava(commandList.build())
            .safeSubscribe(mRxFFmpegSubscriber)
    }

    private fun merge() {
        val outFilePath =
            "${App.getContext().audioPath}/${FileUtils.getRandomFileName()}.mp3"
        val commandList = RxFFmpegCommandList()
        commandList.append("-i")
        val mergePaths = StringBuffer()
        // Temp files are joined with bars for the concat input; e.g. paths a and b build
        // concat:a|b|, and the substring drops the last character to give concat:a|b.
        mergePaths.append("concat:")
        mTempPaths.forEach {
            mergePaths.append(it)
            mergePaths.append("|")
        }
        val strPath = mergePaths.toString().substring(0, mergePaths.lastIndex)
        commandList.append(strPath)
        // -acodec copy joins the encoded streams without re-encoding, so the trim and volume
        // applied in change carry through unchanged.
        commandList.append("-acodec")
        commandList.append("copy")
        commandList.append(outFilePath)
        mRxFFmpegSubscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                // Temp files are deleted off the UI thread; the UI work then returns through
                // runOnUiThread, and the new file goes to MediaUtils.refreshSystemMedia before the
                // activity closes.
                thread {
                    mTempPaths.forEach {
                        FileUtils.delFile(it)
                    }
                    runOnUiThread {
                        hideLoading()
                        MediaUtils.refreshSystemMedia(mContext, outFilePath)
                        Toast.makeText(this@MergeActivity, "已保存", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Merge-progress: $progress")
            }

            override fun onCancel() {
                println("Merge-onCancel")
            }

            override fun onError(message: String) {
                // Temp files are deleted on a background thread while the loading view is hidden
                // right away on the current one.
                thread {
                    mTempPaths.forEach {
                        FileUtils.delFile(it)
                    }
                }
                hideLoading()
                showErrorTip(topBar, "音频有误或已被处理过！")
            }
        }
        RxFFmpegInvoke.getInstance()
            .runCommandRxJava(commandList.build())
            .safeSubscribe(mRxFFmpegSubscriber)
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen pauses any playing clip and resets its row's icon, using the loop
        // index as the row's child index.
        mMergeList.forEachIndexed { index, mergeModel ->
            mergeModel.mediaPlayer?.run {
                if(isPlaying){
                    pause()
                    val musicView = ll_music_list.getChildAt(index)
                    musicView.findViewById<QMUIAlphaImageButton>(R.id.qib_play1).setImageResource(R.mipmap.ic_play1)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the current subscriber detaches the running FFmpeg step's callbacks; then the
        // player of every remaining row is released.
        mRxFFmpegSubscriber?.dispose()
        mMergeList.forEach { it.mediaPlayer?.release() }
    }
}
