package com.seltarix.sound.zsix.activity

import android.Manifest
import android.content.Context
import android.media.MediaMetadataRetriever
import android.widget.SeekBar
import android.widget.Toast
import com.seltarix.sound.zsix.App
import com.seltarix.sound.zsix.R
import com.seltarix.sound.zsix.ad.AdActivity
import com.seltarix.sound.zsix.util.FileUtils
import com.seltarix.sound.zsix.util.MediaUtils
import com.seltarix.sound.zsix.util.MyPermissionsUtils
import com.quexin.pickmedialib.MediaModel
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import kotlinx.android.synthetic.main.activity_fade.*
import org.jetbrains.anko.startActivity

/**
 * Fades the picked audio in and out (ffmpeg's afade; 0 to 10 s each) into an mp3 in the audio
 * folder. The fade-out starts at the source's duration minus its length.
 */
class FadeActivity : AdActivity() {

    private lateinit var mMediaModel: MediaModel
    private var mRxFFmpegSubscriber: RxFFmpegSubscriber? = null

    override fun getContentViewId(): Int = R.layout.activity_fade

    override fun init() {
        topBar.setTitle("淡入淡出")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        mMediaModel = intent.getParcelableExtra<MediaModel>("Model") ?: run {
            finish()
            return
        }
        tv_title.text = mMediaModel.name

        val listener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                showLengths()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        }
        sb_fade_in.setOnSeekBarChangeListener(listener)
        sb_fade_out.setOnSeekBarChangeListener(listener)
        showLengths()

        qib_save.setOnClickListener {
            // A length of 0 means no fade on that side; with both at 0 there is nothing to do.
            if (sb_fade_in.progress == 0 && sb_fade_out.progress == 0) {
                showNormalTip(topBar, "请设置淡入或淡出时长")
            } else MyPermissionsUtils.requestPermissionsTurn(this, object : MyPermissionsUtils.HavePermissionListener {
                override fun havePermission() {
                    // The file is written only after the ad closes, in adCloseCallBack.
                    showVideoAd()
                }
            }, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        }
        showSecondPageAd_TwoBanner(bannerView, bannerView2)
    }

    private fun showLengths() {
        tv_fade_in.text = "淡入时长：${sb_fade_in.progress}秒"
        tv_fade_out.text = "淡出时长：${sb_fade_out.progress}秒"
    }

    /**
     * The source's duration in milliseconds, or 0 when it cannot be read.
     */
    private fun getDuration(): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(mMediaModel.path)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } catch (e: Exception) {
            0L
        } finally {
            retriever.release()
        }
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        topBar.post {
            save()
        }
    }

    private fun save() {
        showLoadingC("处理中")
        val fadeIn = sb_fade_in.progress
        val fadeOut = sb_fade_out.progress
        val filters = ArrayList<String>()
        if (fadeIn > 0) {
            filters.add("afade=t=in:st=0:d=$fadeIn")
        }
        if (fadeOut > 0) {
            // For example, a 30000 ms source with a 3 s fade-out starts fading at 27.0 s.
            val start = (getDuration() - fadeOut * 1000L).coerceAtLeast(0L) / 1000.0
            filters.add("afade=t=out:st=$start:d=$fadeOut")
        }
        val savePath = App.getContext().audioPath + "/" + FileUtils.getRandomFileName() + ".mp3"
        val ffmpegCmd = RxFFmpegCommandList()
        ffmpegCmd.append("-i")
        ffmpegCmd.append(mMediaModel.path)
        ffmpegCmd.append("-af")
        ffmpegCmd.append(filters.joinToString(","))
        ffmpegCmd.append(savePath)
        mRxFFmpegSubscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                hideLoading()
                // Registers the new file with the system media store so other apps can list it.
                MediaUtils.refreshSystemMedia(this@FadeActivity, savePath)
                Toast.makeText(this@FadeActivity, "已保存", Toast.LENGTH_SHORT).show()
            }

            override fun onProgress(progress: Int, progressTime: Long) {
            }

            override fun onCancel() {
                hideLoading()
            }

            override fun onError(message: String?) {
                hideLoading()
                showErrorTip(topBar, message ?: "音频有误或已被处理过！")
            }
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(ffmpegCmd.build()).subscribe(mRxFFmpegSubscriber!!)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops a running FFmpeg callback from touching this finished screen.
        mRxFFmpegSubscriber?.dispose()
    }

    companion object {
        fun show(context: Context?, model: MediaModel) {
            context?.startActivity<FadeActivity>("Model" to model)
        }
    }
}
