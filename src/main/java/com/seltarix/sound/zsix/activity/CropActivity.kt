/*
 * Hosts the trimming fragment. init passes the picked model to CropFragment, attaches it and fills
 * the two banner slots. onPostCreate then titles the fragment's own top bar and makes its back
 * button close this activity.
 */
package com.seltarix.sound.zsix.activity

import android.content.Context
import android.os.Bundle
import com.seltarix.sound.zsix.R
import com.seltarix.sound.zsix.ad.AdActivity
import com.seltarix.sound.zsix.fragment.CropFragment
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.quexin.pickmedialib.MediaModel
import kotlinx.android.synthetic.main.activity_crop.*
import org.jetbrains.anko.startActivity

/**
 * Trims the picked audio. The screen's body is CropFragment, which keeps its own picker, preview
 * and save (into the audio folder); this activity only hands it the picked MediaModel.
 */
class CropActivity : AdActivity() {

    /**
     * Created together with the activity, so init and onPostCreate reach the same instance.
     */
    private val mFragment = CropFragment()

    override fun getContentViewId(): Int = R.layout.activity_crop

    override fun init() {
        // The fragment loads a model set before its view is created (CropFragment.initKotlinWidget).
        mFragment.mMediaModel = intent.getParcelableExtra<MediaModel>("Model")
        // replace removes anything already in fl_container before adding the fragment.
        supportFragmentManager.beginTransaction().replace(R.id.fl_container, mFragment).commit()
        showSecondPageAd_TwoBanner(bannerView, bannerView2)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The fragment's view exists once the activity has started, so its top bar gets the
        // title and the back button here.
        mFragment.view?.findViewById<QMUITopBarLayout>(R.id.topBar)?.run {
            setTitle("音频裁剪")
            addLeftBackImageButton().setOnClickListener { finish() }
        }
    }

    companion object {
        fun show(context: Context?, model: MediaModel) {
            context?.startActivity<CropActivity>("Model" to model)
        }
    }
}
