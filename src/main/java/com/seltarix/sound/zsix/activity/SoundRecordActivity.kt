/*
 * Records microphone audio to a WAV file through the shared IdealRecorder, showing elapsed time
 * and a waveform while it runs. It lets the user delete or confirm each take. init wires the
 * buttons and checks the record and storage permissions, and record() either starts a new take or
 * stops the running one. The StatusListener callbacks set startRecord and recordSuccess, which the
 * timer runnable, the back button and sure() read. sure() publishes the file only after a
 * successful save, then clears savePath so the file is kept.
 */
package com.seltarix.sound.zsix.activity

import android.app.Activity
import android.media.AudioFormat
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.Toast

import com.seltarix.sound.zsix.App
import com.seltarix.sound.zsix.R
import com.seltarix.sound.zsix.ad.AdActivity
import com.seltarix.sound.zsix.entity.MessageEvent
import com.seltarix.sound.zsix.util.FileUtils
import com.seltarix.sound.zsix.util.ImageUtils
import com.seltarix.sound.zsix.util.MediaUtils
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

import kotlinx.android.synthetic.main.activity_sound_record.*

import org.greenrobot.eventbus.EventBus

import tech.oom.idealrecorder.IdealRecorder
import tech.oom.idealrecorder.StatusListener

class SoundRecordActivity : AdActivity() {

    private lateinit var idealRecorder: IdealRecorder
    private lateinit var recordConfig: IdealRecorder.RecordConfig

    //0  初始状态  1 录音保存失败  2 录音保存成功
    private var recordSuccess = 0

    //保存路径
    private var savePath: String? = null
    /**
     * True only between onStartRecording and onStopRecording; while true, deleting is refused and
     * record() stops instead of starting.
     */
    private var startRecord = false
    /**
     * Zero means unset; the first timer tick of a take stores the current uptime here.
     */
    private var startTime = 0L
    private val handler = Handler(Looper.getMainLooper())
    private var havePermission = true

    override fun init() {

        topBar.setTitle("录音")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }

        idealRecorder = IdealRecorder.getInstance()
        // Mono 16-bit PCM at 22050 Hz, so one second of audio is 22050 samples or 44100 bytes.
        recordConfig = IdealRecorder.RecordConfig(
            MediaRecorder.AudioSource.MIC,
            22050, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT
        )

        // Discards the current take, but never while recording is running.
        ib_back.setOnClickListener {
            if (startRecord) {
                showErrorTip(topBar, "正在录音")
            } else {
                // After sure() confirms a take, savePath is null, so a confirmed file is not
                // deleted here.
                if (!savePath.isNullOrEmpty()) {
                    MediaUtils.deleteAudio(mContext, savePath)
                    FileUtils.delFile(savePath)
                    showToast("录音已删除")
                    tv_sound_record_duration.text = "00:00:00"
                    savePath = null
                }
            }
        }

        ib_sure.setOnClickListener { sure() }

        ib_sound_record.setOnClickListener {
            // Acts only when audio permission and either storage permission are granted; otherwise
            // the click does nothing.
            if (XXPermissions.isGranted(this, Permission.RECORD_AUDIO)) {
                if (XXPermissions.isGranted(this, Permission.MANAGE_EXTERNAL_STORAGE) ||
                    XXPermissions.isGranted(this, Permission.WRITE_EXTERNAL_STORAGE)
                ) {
                    permissionSuc()
                    record()
                }
            }
        }

        if (XXPermissions.isGranted(this, Permission.RECORD_AUDIO) &&
            (XXPermissions.isGranted(this, Permission.MANAGE_EXTERNAL_STORAGE) ||
            XXPermissions.isGranted(this, Permission.WRITE_EXTERNAL_STORAGE))
        ) {
            permissionSuc()
        } else {
            // Without permissions the empty view covers the screen, and its button opens a dialog
            // that sends the user to system settings.
            empty_view.show(false, "", "未未授予录音权限及储存权限，无法使用", "去授权",
                View.OnClickListener {
                    QMUIDialog.MessageDialogBuilder(mActivity)
                        .setTitle("录音和存储权限")
                        .setMessage("是否授权录音和存储权限,用于录音功能和保存录音")
                        .addAction(
                            "取消"
                        ) { dialog, index -> dialog.dismiss() }
                        .addAction(
                            "确定"
                        ) { dialog, index ->
                            dialog.dismiss()
                            //将用户带到系统设置界面
                            XXPermissions.startPermissionActivity(this)
                        }
                        .show()
                })
        }
    }

    /**
     * Repeats the same permission check and hides the empty view once everything needed is
     * granted.
     */
    override fun turnSystemPermissionBack() {
        super.turnSystemPermissionBack()
        if (XXPermissions.isGranted(this, Permission.RECORD_AUDIO) &&
            (XXPermissions.isGranted(this, Permission.MANAGE_EXTERNAL_STORAGE) ||
            XXPermissions.isGranted(this, Permission.WRITE_EXTERNAL_STORAGE))){
            permissionSuc()
        }
    }

    override fun permissionSuc() {
        super.permissionSuc()
        empty_view.hide()
    }

    /**
     * Re-posts itself at the next whole second of uptime while recording, for example at 13000 ms
     * when run at 12345 ms. Once recording stops it stops re-posting and resets startTime.
     */
    private val runnable = object : Runnable {
        override fun run() {
            val currentTime = SystemClock.uptimeMillis()
            val nextTime = currentTime - currentTime % 1000 + 1000
            if (startRecord) {
                handler.postAtTime(this, nextTime)
                if (startTime == 0L) {
                    // The first tick shows 00:00:00, because the start time is taken here.
                    startTime = currentTime
                }
                // For example, 3725 s gives 01:02:05; hours are not wrapped.
                val allTime = (currentTime - startTime) / 1000
                val second = allTime % 60
                val minute = allTime / 60 % 60
                val hour = allTime / 60 / 60
                val time = String.format("%02d:%02d:%02d", hour, minute, second)
                tv_sound_record_duration.text = time
            } else {
                startTime = 0L
            }
        }
    }

    private fun record() {
        // A second press stops the take, and the save result arrives later through the listener.
        if (startRecord) {
            idealRecorder.stop()
            return
        }
        // A previous unconfirmed take is removed before a new timestamped path replaces it.
        if (!savePath.isNullOrEmpty()) {
            MediaUtils.deleteAudio(this, savePath)
            FileUtils.delFile(savePath)
        }
        savePath = App.getContext().audioPath + "/record_" + ImageUtils.getTimeStamp() + ".wav"
        // The new take has no save result yet, so confirming waits for it.
        recordSuccess = 0
        idealRecorder.setRecordFilePath(savePath)
            .setRecordConfig(recordConfig)
            .setMaxRecordTime(Int.MAX_VALUE)
            .setVolumeInterval(200)
        idealRecorder.setStatusListener(getStatusListener())
        idealRecorder.start()
    }

    private fun getStatusListener(): StatusListener {
        return object : StatusListener {
            override fun onStartRecording() {
                startRecord = true
                // Starts the duration timer, which keeps running until startRecord turns false.
                handler.post(runnable)
                ib_sound_record.setImageResource(R.mipmap.ic_sound_record_pause)
                tv_sound_record.text = "停止录音"
            }

            override fun onStopRecording() {
                startRecord = false
                ib_sound_record.setImageResource(R.mipmap.ic_sound_record_start)
                tv_sound_record.text = "开始录音"
            }

            override fun onRecordData(data: ShortArray, length: Int) {
                // Feeds every 60th sample to the waveform, so at 22050 Hz about 367 points are
                // drawn per second.
                for (i in 0 until length step 60) {
                    wave_view.addData(data[i].toInt())
                }
            }

            override fun onFileSaveFailed(error: String?) {
                // Marks the failure and removes the partial file, but savePath stays set.
                recordSuccess = 1
                MediaUtils.deleteAudio(this@SoundRecordActivity, savePath)
                FileUtils.delFile(savePath)
                Toast.makeText(this@SoundRecordActivity, "录音保存失败！", Toast.LENGTH_SHORT).show()
            }

            override fun onFileSaveSuccess(fileUri: String?) {
                recordSuccess = 2
            }
        }
    }

    private fun sure() {
        when (recordSuccess) {
            1 -> {
                QMUIDialog.MessageDialogBuilder(this)
                    .setMessage("录音保存失败，无法进行确认操作！")
                    .addAction("确定") { dialog: QMUIDialog, index: Int ->
                        dialog.dismiss()
                    }
                    .show()
            }

            2 -> {
                if (savePath.isNullOrEmpty())
                    showToast("暂无录音")
                else {
                    //最新保存的保存文件
                    MediaUtils.refreshSystemMedia(mActivity, savePath)
                    var toastPath = ""
                    // The path is shown relative to primary shared storage; a path outside it
                    // leaves toastPath empty.
                    if (savePath!!.contains("/storage/emulated/0/"))
                        toastPath =
                            savePath!!.replace("/storage/emulated/0/", "")
                    showSuccessTip(topBar, "录音已保存，路径为：$toastPath")
                    // Other screens are notified by the event, and a caller started for a result
                    // receives RESULT_OK.
                    EventBus.getDefault().post(MessageEvent.soundRecordTurnEvent())
                    setResult(Activity.RESULT_OK)
                    // The saved take is no longer this screen's, so a new take or back keeps it.
                    savePath = null
                }
            }
            else -> {
                QMUIDialog.MessageDialogBuilder(this)
                    .setMessage("录音未开始或结束！")
                    .addAction("确定") { dialog: QMUIDialog, index: Int ->
                        dialog.dismiss()
                    }
                    .show()
            }
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_sound_record
    }

    override fun onDestroy() {
        // A recording still running is stopped with its timer, and the shared recorder lets go of
        // this screen.
        idealRecorder.stop()
        idealRecorder.setStatusListener(null)
        handler.removeCallbacks(runnable)
        super.onDestroy()
    }
}
