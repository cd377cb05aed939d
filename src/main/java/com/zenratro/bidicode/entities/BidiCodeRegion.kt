package com.zenratro.bidicode.entities

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable

import com.zenratro.lib.entities.resources.bidicode.BidiType

/**
 * A code a document side carries (side 0 the obverse, 1 the reverse). Once read, value holds its
 * content and region where it lay in the image; until then value is null and region empty.
 */
class BidiCodeRegion(val type: BidiType, val side: Int, val value: String?, val region: Rect) : Parcelable {

    val read: Boolean get() = value != null

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type.name)
        dest.writeInt(side)
        dest.writeString(value)
        dest.writeParcelable(region, flags)
    }

    override fun toString() = "$type(side $side): ${value ?: "not read"}"

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BidiCodeRegion> {
            override fun createFromParcel(source: Parcel) = BidiCodeRegion(
                BidiType.valueOf(source.readString()!!), source.readInt(), source.readString(),
                source.readParcelable(Rect::class.java.classLoader, Rect::class.java) ?: Rect()
            )

            override fun newArray(size: Int) = arrayOfNulls<BidiCodeRegion>(size)
        }
    }
}
