/*
 * The start button shows the video ad, and adCloseCallBack then runs convert, which has ffmpeg
 * write the picked audio into a temporary .pcm file in the cache folder. When ffmpeg finishes,
 * recognize opens that file read-only and passes its descriptor, with a matching encoding, rate
 * and channel count, to one reused SpeechRecognizer. mListener ends each run by hiding the loading
 * view and calling releasePcm. onDestroy disposes the ffmpeg subscriber, destroys the recogniser
 * and releases any file still held.
 */
package com.seltarix.sound.zsix.activity

import android.content.Context
import android.content.Intent
import android.media.AudioFormat
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.widget.Toast
import com.seltarix.sound.zsix.App
import com.seltarix.sound.zsix.R
import com.seltarix.sound.zsix.ad.AdActivity
import com.seltarix.sound.zsix.util.FileUtils
import com.seltarix.sound.zsix.util.ThisUtils
import com.quexin.pickmedialib.MediaModel
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import kotlinx.android.synthetic.main.activity_text.*
import org.jetbrains.anko.startActivity
import java.io.File

/**
 * Audio to text: the picked audio is turned into the raw PCM form that getTransformType() names
 * (16 kHz, mono, s16le) and handed to the platform SpeechRecognizer as its audio source. The first
 * result is shown and can be copied.
 */
class TextActivity : AdActivity() {

    private lateinit var mMediaModel: MediaModel
    /**
     * Kept so that onDestroy can dispose a conversion that is still running.
     */
    private var mRxFFmpegSubscriber: RxFFmpegSubscriber? = null
    /**
     * Created on the first recognition and reused afterwards; destroyed only in onDestroy.
     */
    private var mRecognizer: SpeechRecognizer? = null
    /**
     * Path of the PCM file the recogniser is reading, or empty when none is held; releasePcm skips
     * deletion when it is empty.
     */
    private var mPcmPath = ""
    private var mPcmDescriptor: ParcelFileDescriptor? = null

    override fun getContentViewId(): Int = R.layout.activity_text

    override fun init() {
        topBar.setTitle("音频转文字")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        // Without the model the screen closes at once, and return leaves init before any button is
        // wired.
        mMediaModel = intent.getParcelableExtra<MediaModel>("Model") ?: run {
            finish()
            return
        }
        tv_title.text = mMediaModel.name

        // Recognition starts only after the ad closes, in adCloseCallBack.
        btn_start.setOnClickListener { showVideoAd() }
        btn_copy.setOnClickListener {
            val text = tv_text.text.toString()
            if (text.isEmpty()) {
                showNormalTip(topBar, "暂无识别结果")
            } else {
                App.getContext().copyText(text)
                Toast.makeText(this, "已复制", Toast.LENGTH_SHORT).show()
            }
        }
        showSecondPageAd_TwoBanner(bannerView, bannerView2)
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Posted to the top bar, so convert runs on the main thread after the ad callback has
        // returned.
        topBar.post {
            convert()
        }
    }

    private fun convert() {
        showLoadingC("识别中")
        // Clears the last result, so a failed run leaves no old text to copy.
        tv_text.text = ""
        val pcmPath = App.getContext().cacheTempPath + "/" + FileUtils.getRandomFileName() + ".pcm"
        val ffmpegCmd = RxFFmpegCommandList()
        ffmpegCmd.append("-i")
        ffmpegCmd.append(mMediaModel.path)
        // The PCM type's cmd holds several arguments, appended one token at a time.
        ThisUtils.getTransformType().first { it.type == "PCM" }.cmd!!.split(" ").forEach { ffmpegCmd.append(it) }
        ffmpegCmd.append(pcmPath)
        mRxFFmpegSubscriber = object : RxFFmpegSubscriber() {
            // The loading view stays up here; recognize passes the run on to the listener, which
            // hides it.
            override fun onFinish() {
                recognize(pcmPath)
            }

            override fun onProgress(progress: Int, progressTime: Long) {
            }

            override fun onCancel() {
                hideLoading()
            }

            override fun onError(message: String?) {
                hideLoading()
                showErrorTip(topBar, "音频有误或已被处理过！")
            }
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(ffmpegCmd.build()).subscribe(mRxFFmpegSubscriber!!)
    }

    private fun recognize(pcmPath: String) {
        // Frees a file left from an earlier run before tracking the new one.
        releasePcm()
        mPcmPath = pcmPath
        // The descriptor stays open while the recogniser reads from it and is closed only by
        // releasePcm.
        val descriptor = ParcelFileDescriptor.open(File(pcmPath), ParcelFileDescriptor.MODE_READ_ONLY)
        mPcmDescriptor = descriptor
        // Encoding, sampling rate and channel count must describe the PCM that convert wrote:
        // 16-bit samples, 16000 Hz, one channel. The language is fixed to zh-CN.
        val recognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN")
            .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE, descriptor)
            .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_ENCODING, AudioFormat.ENCODING_PCM_16BIT)
            .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_SAMPLING_RATE, 16000)
            .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_CHANNEL_COUNT, 1)
        // The listener is attached once, when the recogniser is created.
        val recognizer = mRecognizer ?: SpeechRecognizer.createSpeechRecognizer(this).also {
            it.setRecognitionListener(mListener)
            mRecognizer = it
        }
        recognizer.startListening(recognizerIntent)
    }

    private val mListener = object : RecognitionListener {
        override fun onReadyForSpeech(params: Bundle?) {
        }

        override fun onBeginningOfSpeech() {
        }

        override fun onRmsChanged(rmsdB: Float) {
        }

        override fun onBufferReceived(buffer: ByteArray?) {
        }

        override fun onEndOfSpeech() {
        }

        override fun onResults(results: Bundle?) {
            hideLoading()
            releasePcm()
            // Only the first hypothesis is used; a missing bundle or list counts as no text.
            val text = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()
            if (text.isNullOrEmpty()) {
                showErrorTip(topBar, "未识别到文字")
            } else {
                tv_text.text = text
            }
        }

        override fun onPartialResults(partialResults: Bundle?) {
        }

        override fun onError(error: Int) {
            hideLoading()
            releasePcm()
            // ERROR_NO_MATCH gets the same message as an empty result, and any other code is shown
            // as a number.
            if (error == SpeechRecognizer.ERROR_NO_MATCH) {
                showErrorTip(topBar, "未识别到文字")
            } else {
                showErrorTip(topBar, "识别失败，错误码：$error")
            }
        }

        override fun onEvent(eventType: Int, params: Bundle?) {
        }
    }

    /**
     * Closes the descriptor handed to the recogniser and deletes its temporary PCM file.
     */
    private fun releasePcm() {
        // Both fields are reset, so a second call finds nothing to close or delete.
        mPcmDescriptor?.close()
        mPcmDescriptor = null
        if (mPcmPath.isNotEmpty()) {
            FileUtils.delFile(mPcmPath)
            mPcmPath = ""
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops ffmpeg callbacks from reaching this closed screen. Destroying the
        // recogniser ends any recognition still reading the file before releasePcm deletes it.
        mRxFFmpegSubscriber?.dispose()
        mRecognizer?.destroy()
        releasePcm()
    }

    companion object {
        fun show(context: Context?, model: MediaModel) {
            context?.startActivity<TextActivity>("Model" to model)
        }
    }
}
