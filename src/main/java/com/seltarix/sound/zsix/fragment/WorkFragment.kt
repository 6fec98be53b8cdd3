/*
 * Lists audio files from the app's audio folder and lets the user delete, share or rename each
 * one. initKotlinWidget registers with EventBus, builds the adapter once, and loads data only when
 * manage-external-storage permission is granted; otherwise it shows the empty image. loadData
 * fills the adapter through an asynchronous MediaUtils callback, after which isEmpty sets the
 * empty image from the item count. Any UpdateDataEvent triggers a reload on the main thread.
 */
package com.seltarix.sound.zsix.fragment

import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.seltarix.sound.zsix.App
import com.seltarix.sound.zsix.R
import com.seltarix.sound.zsix.ad.AdFragment
import com.seltarix.sound.zsix.adapter.WorkAdapter
import com.seltarix.sound.zsix.entity.UpdateDataEvent
import com.seltarix.sound.zsix.util.FileUtils
import com.seltarix.sound.zsix.util.MediaUtils
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.quexin.pickmedialib.MediaModel
import kotlinx.android.synthetic.main.fragment_work.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WorkFragment : AdFragment() {

    override fun getLayoutId() = R.layout.fragment_work

    /**
     * Null until initAdapter runs. It is kept across view re-creation, so initKotlinWidget builds
     * it only once.
     */
    var mAdapter: WorkAdapter? = null

    override fun initKotlinWidget() {
        topBar.setTitle("文件")
        // The check avoids a second registration when the view is re-created, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        if (mAdapter == null) {
            initAdapter()
        }
        if (XXPermissions.isGranted(mContext, Permission.MANAGE_EXTERNAL_STORAGE)) {
            loadData()
        } else {
            empty_work.hide()
            iv_empty.visibility = View.VISIBLE
        }
    }

    private fun initAdapter() {
        mAdapter = WorkAdapter()
        mAdapter?.run {
            // Only these three child view ids are passed to the click listener below.
            addChildClickViewIds(R.id.rename, R.id.delete, R.id.share)
            setOnItemChildClickListener { _, view, position ->
                val item = mAdapter!!.getItem(position)
                when (view.id) {
                    R.id.delete -> item?.run {
                        QMUIDialog.MessageDialogBuilder(mContext)
                                .setMessage("确定删除此文件？")
                                .addAction("取消") { dialog, _ ->
                                    dialog.dismiss()
                                }
                                .addAction("确定") { dialog, _ ->
                                    dialog.dismiss()
                                    val mediaModel = mAdapter!!.getItem(position)
                                    // The file is removed from disk first, then from the list, and
                                    // the empty image is updated last.
                                    FileUtils.delFile(mediaModel.path)
                                    mAdapter!!.remove(mediaModel)
                                    isEmpty()
                                }
                                .show()
                    }
                    R.id.share -> item?.run {
                        FileUtils.shareFile(this@WorkFragment.context, item.path)
                    }
                    R.id.rename -> item?.run {
                        val editTextDialogBuilder =
                                QMUIDialog.EditTextDialogBuilder(mContext)
                        // The default text drops the extension, so "song.mp3" shows "song".
                        editTextDialogBuilder.setDefaultText(item.name.substring(0, item.name.lastIndexOf(".")))
                        editTextDialogBuilder.addAction("取消") { dialog, index -> dialog.dismiss() }
                        editTextDialogBuilder.addAction("确定") { dialog, index ->
                            val editText = editTextDialogBuilder.editText
                            val newName = editText.text.toString()
                            // Empty input only shows a toast and leaves the dialog open.
                            if (newName.isEmpty()) {
                                Toast.makeText(requireActivity(), "请输入名称", Toast.LENGTH_SHORT).show()
                            } else {
                                dialog.dismiss()
                                val audioPath = App.getContext().audioPath
                                // keep the original file extension
                                val suffix = item.name.substring(item.name.lastIndexOf("."))
                                // The renamed file always goes into the app audio folder. For
                                // example, the name "mix" with suffix ".mp3" becomes
                                // audioPath/mix.mp3. The item takes the returned file's name and
                                // path and is refreshed at the same position.
                                val newFile = FileUtils.renameFile(item.path, "$audioPath/$newName${suffix}")
                                item.name = newFile.name
                                item.path = newFile.absolutePath
                                mAdapter?.setData(position, item)
                            }

                        }
                        editTextDialogBuilder.show()
                    }
                }
            }
        }
        recycler_work.layoutManager = LinearLayoutManager(mContext)
        (recycler_work.itemAnimator as SimpleItemAnimator).supportsChangeAnimations= false
        recycler_work.adapter = mAdapter
    }

    private fun loadData() {
        MediaUtils.loadAudios(mActivity, App.getContext().audioPath, object : MediaUtils.LoadMediaCallback {
            override fun callback(list: ArrayList<MediaModel>?) {
                // The loaded list replaces the adapter data completely; then the loading view is
                // hidden and the empty image is updated.
                mAdapter?.setNewInstance(list)
                empty_work.hide()
                isEmpty()
            }
        })
    }

    /**
     * Shows iv_empty when the adapter is null or has no items, and hides it otherwise.
     */
    fun isEmpty() {
        mAdapter?.run {
            if (itemCount > 0) {
                iv_empty.visibility = View.GONE
            } else {
                iv_empty.visibility = View.VISIBLE
            }
        } ?: run {
            iv_empty.visibility = View.VISIBLE
        }
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so loadData and its view updates run
     * there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshEvent(event: UpdateDataEvent) {
        loadData()
    }
}
