/*
 * Holds eleven nullable order strings, each defaulting to an empty string, and can pass between
 * Android components as a Parcelable. Writing and reading follow one fixed field order, so the
 * parcel constructor and writeToParcel must change together.
 */
package com.melvitia.smartyc.gz.payment.bean

import android.os.Parcel
import android.os.Parcelable

data class PaymentOrderRequest(
    var totalFee: String? = "",
    var body:String? = "",
    var type: String? = "",
    var num: String? = "",
    var ipAddress: String? = "",
    var productCode: String? = "",
    var amount: String? = "",
    var payfs: String? = "",
    var sourceTerminal: String? = "",
    var city: String? = "",
    var userId: String? = ""
) : Parcelable {
    /**
     * Reads the strings back in the exact order writeToParcel wrote them; a field added or moved
     * in only one place shifts every later value into the wrong property. A field written as null
     * comes back as null, not as the empty default.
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

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(totalFee)
        writeString(body)
        writeString(type)
        writeString(num)
        writeString(ipAddress)
        writeString(productCode)
        writeString(amount)
        writeString(payfs)
        writeString(sourceTerminal)
        writeString(city)
        writeString(userId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentOrderRequest> = object : Parcelable.Creator<PaymentOrderRequest> {
            override fun createFromParcel(source: Parcel): PaymentOrderRequest = PaymentOrderRequest(source)
            override fun newArray(size: Int): Array<PaymentOrderRequest?> = arrayOfNulls(size)
        }
    }
}
