/*
 * Has no options of its own: save hands ToolActivity.runCommand the single argument -vn, plus an
 * error text of its own for a source that has no sound stream.
 */
package com.seltarix.sound.zsix.activity

import android.content.Context
import com.seltarix.sound.zsix.R
import com.quexin.pickmedialib.MediaModel
import org.jetbrains.anko.startActivity

/**
 * Writes the sound track of the picked video out as an mp3 in the audio folder.
 */
class AudioActivity : ToolActivity() {

    override val toolTitle = "提取音频"

    override fun getContentViewId(): Int = R.layout.activity_audio

    /**
     * Runs only from adCloseCallBack, after the permission check and the ad.
     */
    override fun save() {
        // -vn drops the video stream; the .mp3 name makes ffmpeg encode the sound as mp3.
        runCommand("提取中", "mp3", listOf("-vn"), "视频有误或没有声音！")
    }

    companion object {
        fun show(context: Context?, model: MediaModel) {
            context?.startActivity<AudioActivity>("Model" to model)
        }
    }
}
