/*
 * Lists the recordings found under the app's audio folder and lets the user play, rename, delete
 * and share each one. Loading waits for storage permission: it starts when permission is already
 * granted or when the user comes back from the permission screen, and its callback fills both
 * models and the adapter. Row clicks reach play, rename, delete and share through a position in
 * models, so models and the adapter's list must stay in the same order. A single MediaPlayer is
 * reused for every row and released when the activity is destroyed.
 */
package com.seltarix.sound.zsix.activity

import android.media.MediaPlayer
import android.text.InputType
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.seltarix.sound.zsix.App
import com.seltarix.sound.zsix.R
import com.seltarix.sound.zsix.ad.AdActivity
import com.seltarix.sound.zsix.adapter.LocalAudioAdapter
import com.seltarix.sound.zsix.util.FileUtils
import com.seltarix.sound.zsix.util.MediaUtils
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.quexin.pickmedialib.MediaModel
import kotlinx.android.synthetic.main.activity_local_audio.*

class LocalAudioActivity : AdActivity() {

    // One player for the whole screen; oldposition records which row it last started, with -1
    // meaning none.
    private val mMediaPlayer = MediaPlayer()
    private lateinit var adapter: LocalAudioAdapter
    private lateinit var models: ArrayList<MediaModel>
    private var oldposition:Int = -1
    override fun getContentViewId(): Int {
        return R.layout.activity_local_audio
    }

    override fun init() {
        topBar.setTitle("我的录音")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        adapter = LocalAudioAdapter(ArrayList())
        recycler_audio.layoutManager = LinearLayoutManager(this)
        recycler_audio.adapter = adapter
        (recycler_audio.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        getPermission()
        adapter.addChildClickViewIds(
            R.id.qiv_bf,
            R.id.qiv_bz,
            R.id.qiv_edit,
            R.id.qiv_cmm,
            R.id.qiv_del,
            R.id.qiv_sahre
        )
        // The edit button is registered above but has no branch here, so its clicks do nothing.
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.qiv_bf -> {
                    onPlay(position)
                }
                R.id.qiv_bz -> {
                    adapter.updateshowPosition(position)
                }
                R.id.qiv_cmm -> {
                    showinput(models[position])
                }
                R.id.qiv_del -> {
                    onDelete(models[position])
                }
                R.id.qiv_sahre -> {
                    FileUtils.shareFile(mActivity, models[position].path)
                }
            }
        }
    }

    private fun getPermission() {
        // Only the all-files permission counts here, while the return path also accepts plain
        // write access.
        if (XXPermissions.isGranted(
                this,
                Permission.MANAGE_EXTERNAL_STORAGE
            )
        ) {
            showLoading("")
            empty_view.hide()
            loadData()
        } else {
            empty_view.show(
                false,
                "",
                "未授予存储权限",
                "去授权"
            ) { XXPermissions.startPermissionActivity(this) }
        }
    }

    override fun turnSystemPermissionBack() {
        super.turnSystemPermissionBack()
        // A second chance to load once the user returns from the system permission screen; no
        // loading indicator is shown on this path.
        if (XXPermissions.isGranted(
                mContext,
                Permission.MANAGE_EXTERNAL_STORAGE
            ) || XXPermissions.isGranted(mContext, Permission.WRITE_EXTERNAL_STORAGE)
        ) {
            empty_view.hide()
            loadData()
        }
    }

    private fun loadData() {
        MediaUtils.loadAudios(
            this,
            App.getContext().audioPath,
        ) {
            hideLoading()
            // models keeps the same list that is handed to the adapter, so later positions index
            // both.
            models = it
            adapter.setNewInstance(models)
        }
    }

    private fun isEmpty() {
        layout_empty.visibility = if (adapter.itemCount > 0) View.GONE else View.VISIBLE
    }


    // Tapping the row that is playing stops it; tapping any other row switches to it. For example,
    // with row 2 playing, tapping row 2 pauses the player, clears the highlight and returns, while
    // tapping row 4 pauses, resets and starts row 4.
    private fun onPlay(position: Int) {
        try {
            if (mMediaPlayer.isPlaying) {
                mMediaPlayer.pause()
                //再次点击正在播放的同一项则停止
                if (oldposition == position){
                    adapter.updatePlayPosition(-1)
                    return
                }
            }
            // Reset is needed before setDataSource because the player may still hold the previous
            // file, and it also restarts a paused file from the beginning.
            mMediaPlayer.reset()
            mMediaPlayer.setDataSource(models[position].path)
            mMediaPlayer.isLooping = false
            // prepare() blocks until the file can be played; a bad path throws here and ends in
            // the failure toast.
            mMediaPlayer.prepare()
            // When a file ends, oldposition keeps its row, but isPlaying is false, so tapping that
            // row again plays it from the start.
            mMediaPlayer.setOnCompletionListener { adapter.updatePlayPosition(-1) }
            mMediaPlayer.start()
            adapter.updatePlayPosition(position)
            oldposition = position
        } catch (e: Exception) {
            Toast.makeText(this, "播放失败！", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }

    override fun onPause() {
        if (mMediaPlayer.isPlaying) {
            mMediaPlayer.pause()
            // Because of the reset, coming back to the screen does not resume playback; the user
            // has to tap play again.
            mMediaPlayer.reset()
            adapter.updatePlayPosition(-1)
        }
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mMediaPlayer.release()
    }

    private fun showinput(model: MediaModel) {//修改名称
        val builder = QMUIDialog.EditTextDialogBuilder(this)
        builder.setTitle("修改名称")
            .setPlaceholder("在此输入名称")
            .setInputType(InputType.TYPE_CLASS_TEXT)
            .addAction("取消") { dialog, _ -> dialog.dismiss() }
            .addAction("确定") { dialog, _ ->
                val text = builder.editText.text
                if (text != null && text.isNotEmpty()) {
                    dialog.dismiss()
                    // The folder comes from the path and the extension from the name, so
                    // "/a/b/rec.mp3" renamed to "new" becomes "/a/b/new.mp3".
                    val newPath =
                        StringBuilder(model.path.substring(0, model.path.lastIndexOf("/") + 1)).append(
                            text
                        ).append(model.name.substring(model.name.lastIndexOf("."))).toString()
                    // A null result from renameFile means the rename failed; the dialog stays
                    // closed and nothing is reloaded.
                    if (FileUtils.renameFile(model.path, newPath) == null) {
                        Toast.makeText(mActivity, "重命名失败！", Toast.LENGTH_SHORT).show()
                        return@addAction
                    }
                    MediaUtils.updateAudioName(mActivity, model.path, newPath)
                    loadData()
                } else {
                    Toast.makeText(applicationContext, "输入内容不能为空", Toast.LENGTH_SHORT).show()
                }
            }
            .show()
    }

    private fun onDelete(model: MediaModel) {
        QMUIDialog.MessageDialogBuilder(mActivity)
            .setMessage("确定删除此文件？")
            .addAction("取消") { dialog, _ -> dialog.dismiss() }
            .addAction("确定") { dialog, _ ->
                dialog.dismiss()
                // The player follows the rows: it lets go of the deleted file, or shifts with them.
                val index = models.indexOf(model)
                // For example, with row 3 playing, deleting row 1 moves oldposition to 2, and
                // deleting row 3 resets the player.
                if (oldposition == index) {
                    mMediaPlayer.reset()
                    oldposition = -1
                } else if (oldposition > index) {
                    oldposition--
                }
                // The media record is removed first, then the file on disk, and then the row is
                // dropped without a full reload.
                MediaUtils.deleteAudio(mActivity, model.path)
                FileUtils.delFile(model.path)
                adapter.deleteOpenPosition()
                isEmpty()
            }
            .show()
    }
}
