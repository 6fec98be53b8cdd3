/*
 * Lets the user pick up to five audio files, shows each one as a row with its own player, crop
 * range and volume slider, and then mixes the cropped parts into one MP3 with FFmpeg.
 * mMediaModelList, mMergeList and the children of ll_music_list are kept index-aligned, so a row's
 * position is also its position in both lists. On save, change runs once per row in index order
 * and writes a trimmed, volume-adjusted temp file into mTempPaths. After the last one finishes,
 * mix feeds every temp file into amix, deletes the temp files and closes the page.
 */
package com.seltarix.sound.zsix.activity

import android.Manifest
import android.graphics.Color
import android.media.MediaPlayer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast

import androidx.activity.result.ActivityResultCallback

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
import com.quexin.pickmedialib.PickerMediaResutl

import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber

import kotlin.concurrent.thread

import kotlinx.android.synthetic.main.activity_mix.*
import kotlinx.android.synthetic.main.item_music1.view.*

/**
 * 说明：混合页
 */
class MixActivity : AdActivity() {
    override fun getContentViewId() = R.layout.activity_mix

    // Holds whichever FFmpeg job is running, trimming or mixing, so that onDestroy can dispose of
    // it.
    private var mRxFFmpegSubscriber: RxFFmpegSubscriber? = null


    // The picker's current selection, handed back to the picker on each launch; its order matches
    // mMergeList.
    private val mMediaModelList = ArrayList<MediaModel>()//剪切的音频
    // One MergeModel per picked file, holding that row's player, crop start and end in
    // milliseconds, volume and prepared flag.
    private val mMergeList = ArrayList<MergeModel>()
    // Temp file paths in row order, filled by change and read by mix; save clears it before each
    // run so paths from a failed run are not mixed in.
    private val mTempPaths = ArrayList<String>()//change后保存的音频  mix使用


    override fun init() {
        topBar.setTitle("混合")


        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        // The activity's root content child is checked for a SwipeBackLayout, and swipe-back is
        // turned off only when one is found.
        val swipeBackLayout = (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
        if (swipeBackLayout is SwipeBackLayout) {
            swipeBackLayout.setEnableSwipeBack(false)
        }
        initEvent()

        showSecondPageAd_TwoBanner(bannerView, bannerView2)

    }


    private fun initEvent() {
        // A new pick replaces the whole selection, so both lists are rebuilt from the result and
        // refreshView redraws every row.
        val pickerAudio =
            registerForActivityResult(PickerMediaContract(), ActivityResultCallback { resutl: PickerMediaResutl ->
                if (resutl.isPicker) {
                    mMediaModelList.clear()
                    mMediaModelList.addAll(resutl.resultData)
                    // The rows are rebuilt, so the old rows' players are released first.
                    mMergeList.forEach { it.mediaPlayer?.release() }
                    mMergeList.clear()
                    for (model in mMediaModelList) {
                        mMergeList.add(MergeModel(model))
                    }
                    refreshView()
                }
            })

        ll_music.setOnClickListener {
            // Caps the pick at five audio files and passes the current list back as the picker's
            // data.
            val parameter = PickerMediaParameter().audio().max(5).pickerData(mMediaModelList)
            pickerAudio.launch(parameter)
        }
        qib_save.setOnClickListener {
            // Save is refused if any row's range is under one second. For example, start 2500 and
            // end 3200 gives 700, which is below 1000.
            var flag = true
            for (model in mMergeList) {
                if (model.endTime - model.startTime < 1000) {
                    flag = false
                }
            }
            if (flag) {
                //判断权限
                MyPermissionsUtils.requestPermissionsTurn(
                    this, object : MyPermissionsUtils.HavePermissionListener {
                        override fun havePermission() {
                            // After permission is granted, the save continues through the ad flow,
                            // and adCloseCallBack starts the actual save.
                            showVideoAd()
                        }
                    }, Manifest.permission.MANAGE_EXTERNAL_STORAGE
                )
            } else {
                showNormalTip(topBar, "裁剪时长最短1秒钟")
            }
        }
    }

    // Rebuilds every row from mMergeList and gives each row a new MediaPlayer. The save controls
    // appear only when there are at least two rows, because mixing needs two or more inputs.
    private fun refreshView() {
        ll_music_list.removeAllViews()
        mMergeList.forEachIndexed { index, model ->
            val view = LayoutInflater.from(this)
                .inflate(R.layout.item_music1, ll_music_list, false)

            // Odd-indexed rows (1, 3) use the second set of crop images and colour, so
            // neighbouring rows look different.
            if (index % 2 == 1) {
                view.crop_view1.setCropMusicResource(R.mipmap.ic_crop_music2)
                view.crop_view1.setCropLeftResource(R.mipmap.ic_crop_slider_left2)
                view.crop_view1.setCropRightResource(R.mipmap.ic_crop_slider_right2)
                view.crop_view1.setViewColor(Color.parseColor("#FB476A"))
            }
            // Queued with post so the crop view refreshes after this pass, once the row has been
            // added to the list.
            view.crop_view1.post(object : Runnable {
                override fun run() {
                    view.crop_view1.refreshView()
                }
            })

            view.tv_title1.text = model.mediaModel.name

            val player = MediaPlayer()
            player.setDataSource(model.mediaModel.path)
            player.isLooping = false
            // prepare is synchronous and blocks the UI thread until the file is ready.
            player.prepare()
            player.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(player: MediaPlayer?) {
                    // isPrepared keeps this setup to a single run per model, so the crop listener
                    // is attached once and endTime is reset to the full duration only the first
                    // time.
                    if (!model.isPrepared) {
                        view.tv_time1.text = "00:00:00"
                        view.tv_time2.text = MediaUtils.formatHoursMinutesSeconds(player!!.duration)

                        view.crop_view1.setListener(player!!.duration, object : CropView1.Listener {
                            override fun onUpdateTime(leftTime: Int, rightTime: Int) {
                                // When the left handle moves, the player jumps to the new start,
                                // so pressing play begins at the crop start. Moving only the right
                                // handle does not seek.
                                if (model.startTime != leftTime) {
                                    model.startTime = leftTime
                                    model.mediaPlayer?.seekTo(model.startTime)
                                }
                                if (model.endTime != rightTime) {
                                    model.endTime = rightTime
                                }
                                view.tv_time1.text = MediaUtils.formatHoursMinutesSeconds(leftTime)
                                view.tv_time2.text = MediaUtils.formatHoursMinutesSeconds(rightTime)
                            }
                        })
                        // Sets the default range end to the whole file, so an untouched row is
                        // kept to its full length.
                        model.endTime = player!!.duration
                        model.isPrepared = true
                    }
                }
            })
            player.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(player: MediaPlayer?) {
                    view.qib_play1.setImageResource(R.mipmap.ic_play1)
                }
            })

            model.mediaPlayer = player

            //删除
            view.qib_delete1.setOnClickListener {
                if (model.mediaPlayer?.isPlaying == true) {
                    model.mediaPlayer?.pause()
                }
                model.mediaPlayer?.release()
                // The row's index is looked up at click time because earlier deletions shift the
                // positions. The same index is then removed from both lists and from the view list
                // to keep them aligned.
                val i = mMergeList.indexOf(model)
                mMediaModelList.removeAt(i)
                mMergeList.removeAt(i)
                ll_music_list.removeViewAt(i)
                // With fewer than two rows left there is nothing to mix, so the save controls are
                // hidden.
                if (ll_music_list.childCount < 2) {
                    ll_mix_save.visibility = View.GONE
                    qib_save.visibility = View.GONE
                }
                refreshLine()
            }
            //播放
            view.qib_play1.setOnClickListener {
                //暂停其他的音乐
                mMergeList.forEachIndexed { index, it ->
                    if (it != model) {
                        if (it.mediaPlayer?.isPlaying == true) {
                            it.mediaPlayer?.pause()
                            val childAt = ll_music_list.getChildAt(index)
                            childAt.findViewById<QMUIAlphaImageButton>(R.id.qib_play1)
                                .setImageResource(R.mipmap.ic_play1)
                        }
                    }
                }
                //自己
                if (model.mediaPlayer?.isPlaying == true) {
                    model.mediaPlayer?.pause()
                    view.qib_play1.setImageResource(R.mipmap.ic_play1)
                } else {
                    model.mediaPlayer?.start()
                    view.qib_play1.setImageResource(R.mipmap.ic_pause1)
                }
            }
            //音量
            view.sb_volume1.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Maps the 0–100 slider to a 0.0–1.0 gain, for example 80 gives 0.8, which
                    // change writes as volume=0.8.
                    model.volume = progress * 1.0f / 100
                    view.tv_volume_p1.text = "$progress%"
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }

            })

            val v_line = view.v_line
            if (index > 0) {
                v_line.visibility = View.VISIBLE
            } else {
                v_line.visibility = View.GONE
            }
            ll_music_list.addView(view)
        }
        if (ll_music_list.childCount >= 2) {
            ll_mix_save.visibility = View.VISIBLE
            qib_save.visibility = View.VISIBLE
        } else {
            ll_mix_save.visibility = View.GONE
            qib_save.visibility = View.GONE

        }
    }

    // Shows the divider on every row but the first. It is called after a delete because the
    // remaining rows are not re-inflated.
    fun refreshLine() {
        for (i in 0 until ll_music_list.childCount) {
            val childAt = ll_music_list.getChildAt(i)
            val v_line = childAt.findViewById<View>(R.id.v_line)
            if (i > 0) {
                v_line.visibility = View.VISIBLE
            } else {
                v_line.visibility = View.GONE
            }
        }
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Posted to the topBar so the save starts after the ad-close callback has returned.
        topBar.post {
            save()
        }
    }

    private fun save() {
        showLoadingC("混合中")
        mTempPaths.clear()
        change(0)
    }


    // Trims and re-levels row index into temp<index>.mp3. Each job's onFinish starts the next
    // index, so the rows are processed one after another, and the last one hands off to mix.
    private fun change(index: Int) {
        //裁剪音频
        val tempPath = App.getContext().cacheTempPath + "/temp" + index + ".mp3"
        mTempPaths.add(tempPath)
        val mergeModel = mMergeList.get(index)
        val commandList = RxFFmpegCommandList()
        commandList.append("-i")
        commandList.append(mergeModel.mediaModel.path)
        commandList.append("-ss")
        // Integer division drops the sub-second part. For example, start 2500 and end 7900 give
        // -ss 2 and -t 5, since 5400 / 1000 = 5.
        commandList.append((mergeModel.startTime / 1000).toString())
        commandList.append("-t")
        commandList.append(((mergeModel.endTime - mergeModel.startTime) / 1000).toString())
        //音量
        commandList.append("-af")
        commandList.append("volume=" + mergeModel.volume)
        commandList.append(tempPath)
        mRxFFmpegSubscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                //完成
                if ((index + 1) >= mMergeList.size) {
                    //下一步
                    mix()
                } else {
                    change(index + 1)
                }
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Mix-change-progress: $progress");
            }

            override fun onCancel() {
                println("Mix-change-onCancel");
            }

            // An error hides the loader and shows a tip, and no later index or mix is started for
            // this run.
            override fun onError(message: String?) {
                hideLoading()
                showErrorTip(topBar, "音频有误或已被处理过！");

            }
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(commandList.build())
            .safeSubscribe(mRxFFmpegSubscriber!!)
    }

    // Mixes every temp file into one MP3 with a random name under the app's audio path.
    private fun mix() {
        val outPath = App.getContext().audioPath + "/" + FileUtils.getRandomFileName() + ".mp3"

        val commandList = RxFFmpegCommandList()

        for (path in mTempPaths) {
            commandList.append("-i")
            commandList.append(path)
        }

        commandList.append("-filter_complex")
        // With rb_mix1 checked, the output lasts as long as the longest input; otherwise it is cut
        // to the shortest.
        val duration = if (rb_mix1.isChecked) {
            "longest"
        } else {
            "shortest"
        }
        // The inputs count must match the number of -i inputs added above. For example, three temp
        // files give amix=inputs=3:duration=longest.
        commandList.append("amix=inputs=" + mTempPaths.size + ":duration=" + duration)

        commandList.append("-f")
        commandList.append("mp3")
        commandList.append(outPath)

        mRxFFmpegSubscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                //完成
                thread {
                    //删除temp
                    for (path in mTempPaths) {
                        FileUtils.delFile(path)
                    }
                    runOnUiThread {
                        hideLoading()
                        MediaUtils.refreshSystemMedia(mContext, outPath)
                        Toast.makeText(this@MixActivity, "已保存", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Mix-progress: $progress");
            }

            override fun onCancel() {
                println("Mix-onCancel");
            }

            override fun onError(message: String?) {
                hideLoading()
                showErrorTip(topBar, "音频有误或已被处理过！");

            }
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(commandList.build())
            .safeSubscribe(mRxFFmpegSubscriber!!)
    }

    override fun onPause() {
        super.onPause()
        //暂停音乐
        mMergeList.forEachIndexed { index, it ->
            if (it.mediaPlayer?.isPlaying == true) {
                it.mediaPlayer?.pause()
                val childAt = ll_music_list.getChildAt(index)
                childAt.findViewById<QMUIAlphaImageButton>(R.id.qib_play1)
                    .setImageResource(R.mipmap.ic_play1)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes of any running FFmpeg job and releases every row's player when the page is
        // destroyed.
        mRxFFmpegSubscriber?.dispose()
        mMergeList.forEach { it.mediaPlayer?.release() }
    }

}
