/*
 * A four-column grid from TransformTypeAdapter offers the output types. save splits the selected
 * type's cmd into tokens and passes them to runCommand, with the type's lowercase name as the
 * extension.
 */
package com.seltarix.sound.zsix.activity

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.seltarix.sound.zsix.R
import com.seltarix.sound.zsix.adapter.TransformTypeAdapter
import com.quexin.pickmedialib.MediaModel
import kotlinx.android.synthetic.main.activity_transform.*
import org.jetbrains.anko.startActivity

/**
 * Converts the picked audio to the format chosen from ThisUtils.getTransformType() (MP3, WAV, PCM,
 * AAC). The output takes the lowercase type as its extension.
 */
class TransformActivity : ToolActivity() {

    private lateinit var mAdapter: TransformTypeAdapter

    override val toolTitle = "格式转换"

    override fun getContentViewId(): Int = R.layout.activity_transform

    override fun initTool() {
        // The no-argument adapter lists getTransformType() with the first type selected.
        mAdapter = TransformTypeAdapter()
        mAdapter.setOnItemClickListener { _, _, position -> mAdapter.updateCheckPosition(position) }
        // Four columns give one row for the four types.
        recycler_transform.layoutManager = GridLayoutManager(this, 4)
        (recycler_transform.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_transform.adapter = mAdapter
    }

    override fun save() {
        // checkData is the selected type entry, which carries the type name and an optional cmd.
        val type = mAdapter.checkData
        // A type's cmd holds several arguments (PCM: -acodec pcm_s16le -f s16le -ac 1 -ar 16000),
        // so each token is appended on its own.
        val args = type.cmd?.split(" ")?.filter { it.isNotEmpty() } ?: emptyList()
        // For example, "MP3" gives the extension mp3.
        runCommand("转换中", type.type.lowercase(), args)
    }

    companion object {
        fun show(context: Context?, model: MediaModel) {
            context?.startActivity<TransformActivity>("Model" to model)
        }
    }
}
