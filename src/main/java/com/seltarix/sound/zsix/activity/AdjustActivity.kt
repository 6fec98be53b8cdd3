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
import kotlinx.android.synthetic.main.activity_adjust.*
import org.jetbrains.anko.startActivity

/**
 * Changes the volume of the picked audio by the level chosen in AdjustAdapter (ffmpeg's volume
 * filter), as an mp3 in the audio folder.
 */
class AdjustActivity : AdActivity() {

    private lateinit var mMediaModel: MediaModel
    private lateinit var mAdapter: AdjustAdapter
    private var mRxFFmpegSubscriber: RxFFmpegSubscriber? = null

    override fun getContentViewId(): Int = R.layout.activity_adjust

    override fun init() {
        topBar.setTitle("音量调节")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        mMediaModel = intent.getParcelableExtra<MediaModel>("Model") ?: run {
            finish()
            return
        }
        tv_title.text = mMediaModel.name

        // Each level multiplies the volume; the first starts selected.
        mAdapter = AdjustAdapter(arrayListOf("0.5", "0.8", "1.2", "1.5", "2.0"))
        mAdapter.setOnItemClickListener { _, _, position -> mAdapter.updateCheckPosition(position) }
        recycler_adjust.layoutManager = GridLayoutManager(this, 5)
        (recycler_adjust.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_adjust.adapter = mAdapter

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
        val volume = mAdapter.checkData
        showLoadingC("调整中")
        val savePath = App.getContext().audioPath + "/" + FileUtils.getRandomFileName() + ".mp3"
        val ffmpegCmd = RxFFmpegCommandList()
        ffmpegCmd.append("-i")
        ffmpegCmd.append(mMediaModel.path)
        ffmpegCmd.append("-af")
        ffmpegCmd.append("volume=$volume")
        ffmpegCmd.append(savePath)
        mRxFFmpegSubscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                hideLoading()
                // Registers the new file with the system media store so other apps can list it.
                MediaUtils.refreshSystemMedia(this@AdjustActivity, savePath)
                Toast.makeText(this@AdjustActivity, "已保存", Toast.LENGTH_SHORT).show()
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
            context?.startActivity<AdjustActivity>("Model" to model)
        }
    }
}
