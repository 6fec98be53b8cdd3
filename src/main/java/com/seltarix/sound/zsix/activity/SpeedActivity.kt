/*
 * Changes playback speed. The selected step of a five-column grid loses its trailing x and is
 * passed to atempo when ToolActivity calls save after the ad.
 */
package com.seltarix.sound.zsix.activity

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.seltarix.sound.zsix.R
import com.seltarix.sound.zsix.adapter.AdjustAdapter
import com.quexin.pickmedialib.MediaModel
import kotlinx.android.synthetic.main.activity_speed.*
import org.jetbrains.anko.startActivity

/**
 * Changes the speed of the picked audio with ffmpeg's atempo filter (steps 0.5x to 2x), as an mp3
 * in the audio folder.
 */
class SpeedActivity : ToolActivity() {

    private lateinit var mAdapter: AdjustAdapter

    override val toolTitle = "音频变速"

    override fun getContentViewId(): Int = R.layout.activity_speed

    override fun initTool() {
        // The first step starts selected.
        mAdapter = AdjustAdapter(arrayListOf("0.5x", "0.75x", "1.25x", "1.5x", "2x"))
        // A tap only updates the selected position; no command runs until save.
        mAdapter.setOnItemClickListener { _, _, position -> mAdapter.updateCheckPosition(position) }
        // Five columns put all five steps on one row, and with change animations turned off a
        // redrawn selection appears without a cross-fade.
        recycler_speed.layoutManager = GridLayoutManager(this, 5)
        (recycler_speed.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_speed.adapter = mAdapter
    }

    override fun save() {
        // "1.5x" gives the atempo factor 1.5.
        runCommand("变速中", "mp3", listOf("-filter:a", "atempo=" + mAdapter.checkData.removeSuffix("x")))
    }

    companion object {
        fun show(context: Context?, model: MediaModel) {
            context?.startActivity<SpeedActivity>("Model" to model)
        }
    }
}
