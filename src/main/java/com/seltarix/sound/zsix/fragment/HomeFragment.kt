/*
 * Runs the home screen. Each of four buttons stores its choice in clickPos and shows a video ad.
 * When the ad closes, the stored choice either starts a screen or opens the media picker, and the
 * picker's result goes to a screen picked by its request code. clickPos is the state shared
 * between the click handlers and the ad-close callback.
 */
package com.seltarix.sound.zsix.fragment

import android.content.Context

import androidx.activity.result.ActivityResultLauncher

import com.seltarix.sound.zsix.R
import com.seltarix.sound.zsix.activity.AdjustActivity
import com.seltarix.sound.zsix.activity.AudioActivity
import com.seltarix.sound.zsix.activity.CropActivity
import com.seltarix.sound.zsix.activity.FadeActivity
import com.seltarix.sound.zsix.activity.MergeActivity
import com.seltarix.sound.zsix.activity.SoundRecordActivity
import com.seltarix.sound.zsix.activity.SpeedActivity
import com.seltarix.sound.zsix.activity.TextToSpeechActivity
import com.seltarix.sound.zsix.activity.TransformActivity
import com.seltarix.sound.zsix.activity.VoiceActivity
import com.seltarix.sound.zsix.ad.AdFragment
import com.quexin.pickmedialib.PickerMediaContract
import com.quexin.pickmedialib.PickerMediaParameter

import kotlinx.android.synthetic.main.fragment_home.*

import org.jetbrains.anko.support.v4.startActivity

class HomeFragment : AdFragment() {

    private lateinit var pickerMedia: ActivityResultLauncher<PickerMediaParameter>
    /**
     * -1 means no pending choice, and 1 to 4 name the button whose action waits for the ad to
     * close.
     */
    private var clickPos = -1

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered in onAttach because activity-result launchers must be registered before the
        // fragment is started.
        pickerMedia = registerForActivityResult(
            PickerMediaContract()
        ) { resutl ->
            if (resutl.isPicker) {
                // Only the first picked item is used.
                val model = resutl.resultData[0]
                // This fragment launches only with code 3, so a video picked after button 3 opens
                // AudioActivity, and a code that matches no branch does nothing.
                when (resutl.requestCode) {
                    1 -> CropActivity.show(context, model)
                    2 -> TransformActivity.show(context, model)
                    3 -> AudioActivity.show(context, model)
                    5 -> VoiceActivity.show(context, model)
                    6 -> SpeedActivity.show(context, model)
                    7 -> FadeActivity.show(context, model)
                    8 -> AdjustActivity.show(context, model)
                }
            }
        }
    }

    override fun initKotlinWidget() {
        topBar.setTitle("首页")

        qib_speech.setOnClickListener {
            clickPos = 1
            showVideoAd()
        }

        qib_record.setOnClickListener {
            clickPos = 2
            showVideoAd()
        }

        qib_extract.setOnClickListener {
            clickPos = 3
            showVideoAd()
        }

        qib_puzzle.setOnClickListener {
            clickPos = 4
            showVideoAd()
        }
    }

    override fun fragmentAdClose() {
        // Posting to the top bar runs the choice on the main thread in a later message.
        topBar.post {
            if (clickPos != -1) {
                when (clickPos) {
                    1 -> startActivity<TextToSpeechActivity>()
                    2 -> startActivity<SoundRecordActivity>()
                        3 -> {
                            pickerMedia.launch(PickerMediaParameter().video().requestCode(3))
                        }
                        4 -> startActivity<MergeActivity>()
                    }
                }
                // Reset so that a later ad close without a new click starts nothing.
                clickPos = -1
            }
        }


}
