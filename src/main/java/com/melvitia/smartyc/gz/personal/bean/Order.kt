/*
 * Holds one order as nullable strings and lets it pass through an Android Parcel. writeToParcel
 * writes the eleven fields in declaration order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order. Parcel strings carry no names, so both sides must
 * stay in step.
 */
package com.melvitia.smartyc.gz.personal.bean

import android.os.Parcel
import android.os.Parcelable

data class Order(
        var payStatus: String? = null,
        var type: String? = null,
        var num: String? = null,
        var totalFee: String? = null,
        var orderNum: String? = null,
        var time: String? = null,
        var payTime: String? = null,
        var payfs: String? = null,
        var status: String? = null,
        var body: String? = null,
        var userId: String? = null
):Parcelable{
        /**
         * Each readString call fills the next constructor parameter by position. Adding, dropping
         * or reordering a property without the same change in writeToParcel shifts every later
         * value into the wrong field.
         */
        constructor(source: Parcel) : this(
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString()
        )

        /**
         * Zero because the fields are plain strings and hold no file descriptors.
         */
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
                writeString(payStatus)
                writeString(type)
                writeString(num)
                writeString(totalFee)
                writeString(orderNum)
                writeString(time)
                writeString(payTime)
                writeString(payfs)
                writeString(status)
                writeString(body)
                writeString(userId)
        }

        companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<Order> = object : Parcelable.Creator<Order> {
                        override fun createFromParcel(source: Parcel): Order = Order(source)
                        override fun newArray(size: Int): Array<Order?> = arrayOfNulls(size)
                }
        }
}
