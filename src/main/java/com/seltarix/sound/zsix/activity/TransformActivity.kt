package com.seltarix.sound.zsix.activity

import android.Manifest
import android.content.Context
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.seltarix.sound.zsix.App
import com.seltarix.sound.zsix.R
import com.seltarix.sound.zsix.ad.AdActivity
import com.seltarix.sound.zsix.adapter.TransformTypeAdapter
import com.seltarix.sound.zsix.util.FileUtils
import com.seltarix.sound.zsix.util.MediaUtils
import com.seltarix.sound.zsix.util.MyPermissionsUtils
import com.quexin.pickmedialib.MediaModel
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import kotlinx.android.synthetic.main.activity_transform.*
import org.jetbrains.anko.startActivity

/**
 * Converts the picked audio to the format chosen from ThisUtils.getTransformType() (MP3, WAV, PCM,
 * AAC). The output takes the lowercase type as its extension.
 */
class TransformActivity : AdActivity() {

    private lateinit var mMediaModel: MediaModel
    private lateinit var mAdapter: TransformTypeAdapter
    private var mRxFFmpegSubscriber: RxFFmpegSubscriber? = null

    override fun getContentViewId(): Int = R.layout.activity_transform

    override fun init() {
        topBar.setTitle("格式转换")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        mMediaModel = intent.getParcelableExtra<MediaModel>("Model") ?: run {
            finish()
            return
        }
        tv_title.text = mMediaModel.name

        // The no-argument adapter lists getTransformType() with the first type selected.
        mAdapter = TransformTypeAdapter()
        mAdapter.setOnItemClickListener { _, _, position -> mAdapter.updateCheckPosition(position) }
        recycler_transform.layoutManager = GridLayoutManager(this, 4)
        (recycler_transform.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_transform.adapter = mAdapter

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
        val type = mAdapter.checkData
        showLoadingC("转换中")
        val savePath = App.getContext().audioPath + "/" + FileUtils.getRandomFileName() + "." + type.type.lowercase()
        val ffmpegCmd = RxFFmpegCommandList()
        ffmpegCmd.append("-i")
        ffmpegCmd.append(mMediaModel.path)
        // A type's cmd holds several arguments (PCM: -acodec pcm_s16le -f s16le -ac 1 -ar 16000),
        // so each token is appended on its own.
        type.cmd?.split(" ")?.filter { it.isNotEmpty() }?.forEach { ffmpegCmd.append(it) }
        ffmpegCmd.append(savePath)
        mRxFFmpegSubscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                hideLoading()
                // Registers the new file with the system media store so other apps can list it.
                MediaUtils.refreshSystemMedia(this@TransformActivity, savePath)
                Toast.makeText(this@TransformActivity, "已保存", Toast.LENGTH_SHORT).show()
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
            context?.startActivity<TransformActivity>("Model" to model)
        }
    }
}
