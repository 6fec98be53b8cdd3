/*
 * Holds a music record with id, name, music and cover strings, stored through LitePal and sent
 * between Android components as a Parcelable.
 */
package com.seltarix.sound.zsix.entity

import android.os.Parcel
import android.os.Parcelable

import org.litepal.crud.LitePalSupport

class MusicModel() : LitePalSupport(), Parcelable {
    var id: Long? = null
    var name: String? = null
    var music: String? = null
    var cover: String? = null

    /**
     * Reads fields in the same order writeToParcel writes them, so changing one order without the
     * other puts values in the wrong fields.
     */
    constructor(parcel: Parcel) : this() {
        // writeValue lets a null id round-trip, and the safe cast leaves id null.
        id = parcel.readValue(Long::class.java.classLoader) as? Long
        name = parcel.readString()
        music = parcel.readString()
        cover = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(name)
        parcel.writeString(music)
        parcel.writeString(cover)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MusicModel> {
        override fun createFromParcel(parcel: Parcel): MusicModel {
            return MusicModel(parcel)
        }

        override fun newArray(size: Int): Array<MusicModel?> {
            return arrayOfNulls(size)
        }
    }
}
