/*
 * Rescales the picked file's loudness. A five-column grid of factors, kept by AdjustAdapter, holds
 * the selected factor. When ToolActivity calls save after the ad, that factor becomes the argument
 * of ffmpeg's volume filter, passed to runCommand.
 */
package com.seltarix.sound.zsix.activity

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.seltarix.sound.zsix.R
import com.seltarix.sound.zsix.adapter.AdjustAdapter
import com.quexin.pickmedialib.MediaModel
import kotlinx.android.synthetic.main.activity_adjust.*
import org.jetbrains.anko.startActivity

/**
 * Changes the volume of the picked audio by the level chosen in AdjustAdapter (ffmpeg's volume
 * filter), as an mp3 in the audio folder.
 */
class AdjustActivity : ToolActivity() {

    private lateinit var mAdapter: AdjustAdapter

    override val toolTitle = "音量调节"

    override fun getContentViewId(): Int = R.layout.activity_adjust

    override fun initTool() {
        // Each level multiplies the volume; the first starts selected.
        mAdapter = AdjustAdapter(arrayListOf("0.5", "0.8", "1.2", "1.5", "2.0"))
        // A tap only moves the selection; no command runs until save.
        mAdapter.setOnItemClickListener { _, _, position -> mAdapter.updateCheckPosition(position) }
        recycler_adjust.layoutManager = GridLayoutManager(this, 5)
        (recycler_adjust.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_adjust.adapter = mAdapter
    }

    override fun save() {
        // checkData gives the selected label as listed, so picking "1.5" builds the arguments -af
        // volume=1.5.
        runCommand("调整中", "mp3", listOf("-af", "volume=" + mAdapter.checkData))
    }

    companion object {
        fun show(context: Context?, model: MediaModel) {
            context?.startActivity<AdjustActivity>("Model" to model)
        }
    }
}
