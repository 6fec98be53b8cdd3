/*
 * Maps the channel string resource to a numeric channel id through a fixed lookup table, read
 * through one static accessor.
 */
package com.seltarix.sound.zsix.entity

import com.seltarix.sound.zsix.App
import com.seltarix.sound.zsix.R

import kotlin.collections.hashMapOf
import kotlin.jvm.JvmStatic

object ChannelIdConfig {
    private val values = hashMapOf(
            "huawei" to 8,
            "vivo" to 9,
            "xiaomi" to 11,
            "oppo" to 12,
            "tecent" to 13,
            "wandoujia" to 14,
            "three" to 15,
            "baidu" to 16,
            "meizu" to 17
    )

    @JvmStatic
    fun getValue(): Int? {
        // Gives null when the resource value is not a key in the table.
        return values[App.getContext().getString(R.string.channel)]
    }
}
