package com.seltarix.sound.zsix.activity

import android.Manifest
import android.content.Context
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
import kotlinx.android.synthetic.main.activity_audio.*
import org.jetbrains.anko.startActivity

/**
 * Writes the sound track of the picked video out as an mp3 in the audio folder.
 */
class AudioActivity : AdActivity() {

    private lateinit var mMediaModel: MediaModel
    private var mRxFFmpegSubscriber: RxFFmpegSubscriber? = null

    override fun getContentViewId(): Int = R.layout.activity_audio

    override fun init() {
        topBar.setTitle("提取音频")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        mMediaModel = intent.getParcelableExtra<MediaModel>("Model") ?: run {
            finish()
            return
        }
        tv_title.text = mMediaModel.name

        qib_save.setOnClickListener {
            MyPermissionsUtils.requestPermissionsTurn(this, object : MyPermissionsUtils.HavePermissionListener {
                override fun havePermission() {
                    // The file is written only after the ad closes, in adCloseCallBack.
                    showVideoAd()
                }
            }, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        }
        showSecondPageAd_TwoBanner(bannerView, bannerView2)
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        topBar.post {
            save()
        }
    }

    private fun save() {
        showLoadingC("提取中")
        val savePath = App.getContext().audioPath + "/" + FileUtils.getRandomFileName() + ".mp3"
        val ffmpegCmd = RxFFmpegCommandList()
        ffmpegCmd.append("-i")
        ffmpegCmd.append(mMediaModel.path)
        // -vn drops the video stream; the .mp3 name makes ffmpeg encode the sound as mp3.
        ffmpegCmd.append("-vn")
        ffmpegCmd.append(savePath)
        mRxFFmpegSubscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                hideLoading()
                // Registers the new file with the system media store so other apps can list it.
                MediaUtils.refreshSystemMedia(this@AudioActivity, savePath)
                Toast.makeText(this@AudioActivity, "已保存", Toast.LENGTH_SHORT).show()
            }

            override fun onProgress(progress: Int, progressTime: Long) {
            }

            override fun onCancel() {
                hideLoading()
            }

            override fun onError(message: String?) {
                hideLoading()
                showErrorTip(topBar, message ?: "视频有误或没有声音！")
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
            context?.startActivity<AudioActivity>("Model" to model)
        }
    }
}
