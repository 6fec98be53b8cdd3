/*
 * The calls come in a fixed order. init reads the model, titles the bar, lets the subclass build
 * its views through initTool and wires the save button to onSaveClick. The ad's close then
 * triggers the subclass's save, which builds its own ffmpeg arguments and hands them to
 * runCommand. runCommand names the output, runs it through RxFFmpeg and reports the outcome on
 * screen, and onDestroy disposes the subscriber still running.
 */
package com.seltarix.sound.zsix.activity

import android.Manifest
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.quexin.pickmedialib.MediaModel
import com.seltarix.sound.zsix.App
import com.seltarix.sound.zsix.R
import com.seltarix.sound.zsix.ad.AdActivity
import com.seltarix.sound.zsix.util.FileUtils
import com.seltarix.sound.zsix.util.MediaUtils
import com.seltarix.sound.zsix.util.MyPermissionsUtils
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber

/**
 * Base of the tool screens that turn the picked file (the "Model" extra) into one new file in the
 * audio folder with ffmpeg. Their layouts share the ids topBar, tv_title, qib_save, bannerView and
 * bannerView2. Save checks the storage permission, then shows the video ad; the command runs in
 * adCloseCallBack, once the ad has closed.
 */
abstract class ToolActivity : AdActivity() {

    /**
     * Set in init before initTool, so subclasses may read it from initTool onward, save included.
     */
    protected lateinit var mMediaModel: MediaModel
    /**
     * Only the latest run is kept, and onDestroy disposes that one.
     */
    private var mRxFFmpegSubscriber: RxFFmpegSubscriber? = null

    /** The top bar's title. */
    protected abstract val toolTitle: String

    /** Sets up the screen's own views once the picked file is known. */
    protected open fun initTool() {
    }

    /** Runs the tool, usually through runCommand. */
    protected abstract fun save()

    override fun init() {
        // Looked up by id, because the layout belongs to the subclass.
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle(toolTitle)
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        // Without the model the screen closes and init returns before initTool, so subclasses
        // never see a missing model.
        mMediaModel = intent.getParcelableExtra<MediaModel>("Model") ?: run {
            finish()
            return
        }
        findViewById<TextView>(R.id.tv_title).text = mMediaModel.name
        // initTool runs before the save button is wired, so the views that a subclass's save reads
        // already exist.
        initTool()
        findViewById<View>(R.id.qib_save).setOnClickListener { onSaveClick() }
        showSecondPageAd_TwoBanner(findViewById(R.id.bannerView), findViewById(R.id.bannerView2))
    }

    protected open fun onSaveClick() {
        MyPermissionsUtils.requestPermissionsTurn(this, object : MyPermissionsUtils.HavePermissionListener {
            override fun havePermission() {
                // The file is written only after the ad closes, in adCloseCallBack.
                showVideoAd()
            }
        }, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Posting lets the ad's callback return before the work starts on the main thread.
        findViewById<View>(R.id.topBar).post {
            save()
        }
    }

    /**
     * Runs "ffmpeg -y -i <picked file> <args> <audio folder>/<random>.<ext>"; when it finishes the
     * new file is registered with the media store and "已保存" is shown, a failure shows the screen's error tip.
     */
    protected fun runCommand(loading: String, ext: String, args: List<String>, error: String = "音频有误或已被处理过！") {
        showLoadingC(loading)
        // For example, ext "mp3" gives <audio folder>/<random name>.mp3, and the random name keeps
        // outputs from clashing.
        val savePath = App.getContext().audioPath + "/" + FileUtils.getRandomFileName() + "." + ext
        val ffmpegCmd = RxFFmpegCommandList()
        ffmpegCmd.append("-i")
        ffmpegCmd.append(mMediaModel.path)
        // The arguments go between the input and the output, where ffmpeg reads them as options
        // for the output.
        args.forEach { ffmpegCmd.append(it) }
        ffmpegCmd.append(savePath)
        mRxFFmpegSubscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                hideLoading()
                // Registering the path lets other apps find the new file.
                MediaUtils.refreshSystemMedia(this@ToolActivity, savePath)
                Toast.makeText(this@ToolActivity, "已保存", Toast.LENGTH_SHORT).show()
            }

            override fun onProgress(progress: Int, progressTime: Long) {
            }

            override fun onCancel() {
                hideLoading()
            }

            override fun onError(message: String?) {
                hideLoading()
                // The error text comes from the caller: AudioActivity passes its own, and the
                // others get the default.
                showErrorTip(findViewById(R.id.topBar), error)
            }
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(ffmpegCmd.build()).subscribe(mRxFFmpegSubscriber!!)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops a running FFmpeg callback from touching this finished screen.
        mRxFFmpegSubscriber?.dispose()
    }
}
