/*
 * Wraps a picked media item with start and end times, a volume defaulting to full, and optional
 * player state.
 */
package com.seltarix.sound.zsix.entity

import android.media.MediaPlayer

import com.quexin.pickmedialib.MediaModel

class MergeModel(val mediaModel: MediaModel) {
    var startTime = 0

    var endTime = 0

    var volume: Float = 1f

    var isPrepared = false

    var mediaPlayer: MediaPlayer? = null

}
