/*
 * Lists the audio files in the app's audio folder and offers rename, share and delete on each row.
 * init sets up the top bar and builds the adapter once. It loads the folder only when all-files
 * storage access is granted; otherwise it hides the loading view and shows the empty image.
 * loadData passes the loaded list to the adapter, then isEmpty shows or hides the empty image from
 * the adapter's item count. Rename and delete change the file on disk first, then update the
 * matching adapter row so the list matches storage.
 */
package com.seltarix.sound.zsix.activity

import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.seltarix.sound.zsix.App
import com.seltarix.sound.zsix.R
import com.seltarix.sound.zsix.ad.AdActivity
import com.seltarix.sound.zsix.adapter.WorkAdapter
import com.seltarix.sound.zsix.util.FileUtils
import com.seltarix.sound.zsix.util.MediaUtils
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

class WorkActivity : AdActivity() {
    /**
     * Built in initAdapter and null until then; isEmpty treats a null adapter the same as an empty
     * list.
     */
    var mAdapter: WorkAdapter? = null

    override fun getContentViewId(): Int {
        return R.layout.activity_work
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("我的作品")
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { finish() }
        // Guards against building a second adapter and set of listeners if init runs again.
        if (mAdapter == null) {
            initAdapter()
        }

        // Without all-files access the audio folder is never read, so the list stays blank and
        // only the empty image shows.
        if (XXPermissions.isGranted(
                mContext,
                "android.permission.MANAGE_EXTERNAL_STORAGE"
            )
        ) {
            loadData()
        }else{
            findViewById<QMUIEmptyView>(R.id.empty_work).hide()
            findViewById<ImageView>(R.id.iv_empty).visibility = View.VISIBLE
        }

    }

    private fun initAdapter() {
        mAdapter = WorkAdapter()
        // Only clicks on these three child view ids reach the listener below; a new row button
        // must be registered here too.
        mAdapter!!.addChildClickViewIds(R.id.rename, R.id.delete, R.id.share)
        // i is the clicked adapter position; getItem(i) may return null, so each branch runs only
        // on a non-null item.
        mAdapter!!.setOnItemChildClickListener { _, view, i ->
            val item = mAdapter!!.getItem(i)
            when (view.id) {
                R.id.rename -> {
                    item?.run {
                        val builder = QMUIDialog.EditTextDialogBuilder(mContext)

                        // Pre-fill with the file name without its extension
                        builder.setDefaultText(
                            name.substring(
                                0,
                                name.lastIndexOf(".")
                            )
                        )
                        builder.addAction(
                            "取消"
                        ) { dialog, _ -> dialog.dismiss() }
                        builder.addAction(
                            "确定"
                        ) { dialog, _ ->
                            val text: CharSequence = builder.editText.text.toString()
                            if (text.isEmpty()) {
                                Toast.makeText(
                                    this@WorkActivity,
                                    "请输入名称",
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                dialog.dismiss()
                                // The new path always sits directly in audioPath and keeps the old
                                // extension, e.g. "take.mp3" renamed to "demo" becomes audioPath +
                                // "/demo.mp3".
                                val file =
                                    FileUtils.renameFile(
                                        path,
                                        App.getContext().audioPath + "/" + text + name.substring(
                                            name.lastIndexOf(".")
                                        )
                                    )
                                // name and path are refreshed from the File returned by
                                // renameFile, and setData(i, this) redraws only that row.
                                name = file.name
                                path = file.absolutePath
                                mAdapter?.setData(i, this)
                            }
                        }
                        builder.show()
                    }
                }
                R.id.share -> {
                    if (item != null) {
                        FileUtils.shareFile(mActivity, item.path)
                    }
                }
                R.id.delete -> {
                    item?.run {
                        QMUIDialog.MessageDialogBuilder(mContext)
                            .setMessage("确定删除此文件？")
                            .addAction(
                                "取消"
                            ) { dialog, _ -> dialog.dismiss() }
                            .addAction(
                                "确定"
                            ) { dialog, _ ->
                                dialog.dismiss()
                                // The item is fetched again at position i when the user confirms,
                                // not captured from the outer lambda.
                                val model = mAdapter!!.getItem(i)
                                FileUtils.delFile(model.path)
                                // The file is deleted before its row is removed, and isEmpty then
                                // shows the empty image if the last row is gone.
                                mAdapter!!.remove(model)
                                isEmpty()
                            }
                            .show()
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.recycler_work).layoutManager = LinearLayoutManager(mContext)
        val itemAnimator = findViewById<RecyclerView>(R.id.recycler_work).itemAnimator as SimpleItemAnimator
        // Turning off change animations means setData after a rename swaps the row in place, with
        // no cross-fade.
        itemAnimator.supportsChangeAnimations = false
        findViewById<RecyclerView>(R.id.recycler_work).adapter = mAdapter
    }

    private fun loadData() {
        // The callback receives the loaded list, replaces the adapter contents, hides the loading
        // view and updates the empty image.
        MediaUtils.loadAudios(mActivity, App.getContext().audioPath) { data ->
            mAdapter?.setNewInstance(data)
            findViewById<QMUIEmptyView>(R.id.empty_work).hide()
            isEmpty()
        }
    }

    /**
     * Runs after each load and each delete, so the empty image always follows the current item
     * count.
     */
    fun isEmpty() {
        if (mAdapter == null) {
            findViewById<ImageView>(R.id.iv_empty).visibility = View.VISIBLE
        } else if (mAdapter!!.itemCount > 0) {
            findViewById<ImageView>(R.id.iv_empty).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.iv_empty).visibility = View.VISIBLE
        }
    }
}
