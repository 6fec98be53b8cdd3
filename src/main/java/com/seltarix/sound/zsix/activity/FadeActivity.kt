/*
 * Two seek bars set the fade-in and fade-out lengths in whole seconds, and both redraw the labels
 * through one shared listener. onSaveClick refuses to go on when both lengths are zero. save
 * builds one or two afade filters and reads the source's duration through MediaMetadataRetriever
 * to place the fade-out at the end.
 */
package com.seltarix.sound.zsix.activity

import android.content.Context
import android.media.MediaMetadataRetriever
import android.widget.SeekBar
import com.seltarix.sound.zsix.R
import com.quexin.pickmedialib.MediaModel
import kotlinx.android.synthetic.main.activity_fade.*
import org.jetbrains.anko.startActivity

/**
 * Fades the picked audio in and out (ffmpeg's afade; 0 to 10 s each) into an mp3 in the audio
 * folder. The fade-out starts at the source's duration minus its length.
 */
class FadeActivity : ToolActivity() {

    override val toolTitle = "淡入淡出"

    override fun getContentViewId(): Int = R.layout.activity_fade

    override fun initTool() {
        // One listener serves both bars, because any change just redraws both labels.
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
        // Fills the labels once for the starting positions, before any change arrives.
        showLengths()
    }

    override fun onSaveClick() {
        // A length of 0 means no fade on that side; with both at 0 there is nothing to do.
        if (sb_fade_in.progress == 0 && sb_fade_out.progress == 0) {
            showNormalTip(topBar, "请设置淡入或淡出时长")
        } else {
            super.onSaveClick()
        }
    }

    private fun showLengths() {
        tv_fade_in.text = "淡入时长：${sb_fade_in.progress}秒"
        tv_fade_out.text = "淡出时长：${sb_fade_out.progress}秒"
    }

    /**
     * The source's duration in milliseconds, or 0 when it cannot be read.
     */
    private fun getDuration(): Long {
        // Released in finally, so the retriever is freed on the success path and on the failure
        // path alike.
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(mMediaModel.path)
            // A missing or non-numeric duration also falls back to 0.
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } catch (e: Exception) {
            0L
        } finally {
            retriever.release()
        }
    }

    override fun save() {
        val fadeIn = sb_fade_in.progress
        val fadeOut = sb_fade_out.progress
        // The filters are joined with commas into one chain: fade-in 2 with no fade-out gives
        // afade=t=in:st=0:d=2 alone, and adding a fade-out appends its afade=t=out part after a
        // comma.
        val filters = ArrayList<String>()
        if (fadeIn > 0) {
            filters.add("afade=t=in:st=0:d=$fadeIn")
        }
        if (fadeOut > 0) {
            // For example, a 30000 ms source with a 3 s fade-out starts fading at 27.0 s.
            val start = (getDuration() - fadeOut * 1000L).coerceAtLeast(0L) / 1000.0
            filters.add("afade=t=out:st=$start:d=$fadeOut")
        }
        runCommand("处理中", "mp3", listOf("-af", filters.joinToString(",")))
    }

    companion object {
        fun show(context: Context?, model: MediaModel) {
            context?.startActivity<FadeActivity>("Model" to model)
        }
    }
}
