/*
 * Four buttons each store a request code in clickPos and show a video ad. When the ad closes,
 * fragmentAdClose opens an audio picker tagged with that code. The result callback registered in
 * onAttach then sends the first picked item to the activity that matches the code. clickPos is the
 * only state shared between the click handlers, the ad-close hook and the picker launch.
 */
package com.seltarix.sound.zsix.fragment

import android.content.Context
import androidx.activity.result.ActivityResultLauncher
import com.seltarix.sound.zsix.R
import com.seltarix.sound.zsix.activity.AdjustActivity
import com.seltarix.sound.zsix.activity.AudioActivity
import com.seltarix.sound.zsix.activity.CropActivity
import com.seltarix.sound.zsix.activity.FadeActivity
import com.seltarix.sound.zsix.activity.SpeedActivity
import com.seltarix.sound.zsix.activity.TextActivity
import com.seltarix.sound.zsix.activity.TransformActivity
import com.seltarix.sound.zsix.activity.VoiceActivity
import com.seltarix.sound.zsix.ad.AdFragment
import com.quexin.pickmedialib.PickerMediaContract
import com.quexin.pickmedialib.PickerMediaParameter
import kotlinx.android.synthetic.main.fragment_tool.*

class ToolFragment : AdFragment() {
    override fun getLayoutId() = R.layout.fragment_tool
    // Registered in onAttach and launched only from fragmentAdClose.
    private lateinit var pickerMedia: ActivityResultLauncher<PickerMediaParameter>
    override fun initKotlinWidget() {
        topBar.setTitle("更多工具")
        qib_crop.setOnClickListener {
            // Code 1 comes back as the picker's requestCode and selects CropActivity in the result
            // callback.
            clickPos = 1
            showVideoAd()
        }
        qib_format.setOnClickListener {
            clickPos = 2
            showVideoAd()
        }
        qib_text.setOnClickListener {
            clickPos = 3
            showVideoAd()
        }
        qib_speed.setOnClickListener {
            clickPos = 6
            showVideoAd()
        }
    }

    // -1 means no pick is pending. fragmentAdClose resets it after every ad, so an ad closed
    // without a button press opens no picker.
    private var clickPos = -1 // 点击的位置记录
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered here because the Activity Result API requires launchers to be registered
        // before the fragment is created.
        pickerMedia = registerForActivityResult(PickerMediaContract()) { result ->
            if (result.isPicker) {
                // Only the first picked item is used.
                val mediaModel = result.resultData[0]
                // Maps the echoed code back to the chosen tool. For example, the speed button sets
                // 6, so its pick opens SpeedActivity.
                when (result.requestCode) {
                    1 -> CropActivity.show(context, mediaModel)
                    2 -> TransformActivity.show(context, mediaModel)
                    3 -> TextActivity.show(context, mediaModel)
                    4 -> AudioActivity.show(context, mediaModel)
                    5 -> VoiceActivity.show(context, mediaModel)
                    6 -> SpeedActivity.show(context, mediaModel)
                    7 -> FadeActivity.show(context, mediaModel)
                    8 -> AdjustActivity.show(context, mediaModel)
                }
            }
        }
    }

    override fun fragmentAdClose() {
        // Posting to topBar defers the launch through the view's message queue until after the
        // ad-close callback returns; clickPos is read and cleared inside that deferred block.
        topBar.post {
            if (clickPos != -1) {
                pickerMedia.launch(PickerMediaParameter().audio().requestCode(clickPos))
            }
            clickPos = -1
        }
    }
}
