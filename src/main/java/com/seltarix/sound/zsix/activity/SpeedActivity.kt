package com.seltarix.sound.zsix.activity

import android.Manifest
import android.content.Context
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.seltarix.sound.zsix.App
import com.seltarix.sound.zsix.R
import com.seltarix.sound.zsix.ad.AdActivity
import com.seltarix.sound.zsix.adapter.AdjustAdapter
import com.seltarix.sound.zsix.util.FileUtils
import com.seltarix.sound.zsix.util.MediaUtils
import com.seltarix.sound.zsix.util.MyPermissionsUtils
import com.quexin.pickmedialib.MediaModel
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import kotlinx.android.synthetic.main.activity_speed.*
import org.jetbrains.anko.startActivity

/**
 * Changes the speed of the picked audio with ffmpeg's atempo filter (steps 0.5x to 2x), as an mp3
 * in the audio folder.
 */
class SpeedActivity : AdActivity() {

    private lateinit var mMediaModel: MediaModel
    private lateinit var mAdapter: AdjustAdapter
    private var mRxFFmpegSubscriber: RxFFmpegSubscriber? = null

    override fun getContentViewId(): Int = R.layout.activity_speed

    override fun init() {
        topBar.setTitle("音频变速")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        mMediaModel = intent.getParcelableExtra<MediaModel>("Model") ?: run {
            finish()
            return
        }
        tv_title.text = mMediaModel.name

        // The first step starts selected.
        mAdapter = AdjustAdapter(arrayListOf("0.5x", "0.75x", "1.25x", "1.5x", "2x"))
        mAdapter.setOnItemClickListener { _, _, position -> mAdapter.updateCheckPosition(position) }
        recycler_speed.layoutManager = GridLayoutManager(this, 5)
        (recycler_speed.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_speed.adapter = mAdapter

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
        // "1.5x" gives the atempo factor 1.5.
        val speed = mAdapter.checkData.removeSuffix("x")
        showLoadingC("变速中")
        val savePath = App.getContext().audioPath + "/" + FileUtils.getRandomFileName() + ".mp3"
        val ffmpegCmd = RxFFmpegCommandList()
        ffmpegCmd.append("-i")
        ffmpegCmd.append(mMediaModel.path)
        ffmpegCmd.append("-filter:a")
        ffmpegCmd.append("atempo=$speed")
        ffmpegCmd.append(savePath)
        mRxFFmpegSubscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                hideLoading()
                // Registers the new file with the system media store so other apps can list it.
                MediaUtils.refreshSystemMedia(this@SpeedActivity, savePath)
                Toast.makeText(this@SpeedActivity, "已保存", Toast.LENGTH_SHORT).show()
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
            context?.startActivity<SpeedActivity>("Model" to model)
        }
    }
}
