package com.talbetro.vdphotoselfiecapture.api.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The parameters of a challenge action: the direction of a head movement.
 */
class Parameters(var direction: String?) : Parcelable {

    /**
     * A direction is one of top, bottom, left and right.
     */
    val isValid: Boolean
        get() = direction in listOf("top", "bottom", "left", "right")

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(direction)
    }
}
