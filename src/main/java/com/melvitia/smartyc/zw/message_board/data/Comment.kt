/*
 * Parcelable data holder for one message board entry, so it can be put into Intents and Bundles.
 * All fields are nullable with null defaults. The Parcel constructor must read fields in exactly
 * the order writeToParcel writes them, so any added field must be handled in both places.
 */
package com.melvitia.smartyc.zw.message_board.data

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

data class Comment(var id :Long?=null,var name:String?=null,var userId:String?=null,var header:String?=null
                   ,var content:String?=null,var datetime:Long?=null,var thumbsNum:Int?=null,var thumbsUp:Boolean?=null):Parcelable {

    /**
     * readValue and the casts to Long?, Int? and Boolean? keep nulls intact, which a primitive
     * read could not.
     */
    constructor(source: Parcel) : this(
        source.readValue(Long::class.java.classLoader) as Long?,
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readValue(Long::class.java.classLoader) as Long?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Boolean::class.java.classLoader) as Boolean?
    )

    override fun describeContents() = 0

    /**
     * The write order here must match the read order in the Parcel constructor above.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(id)
        writeString(name)
        writeString(userId)
        writeString(header)
        writeString(content)
        writeValue(datetime)
        writeValue(thumbsNum)
        writeValue(thumbsUp)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Comment> = object : Parcelable.Creator<Comment> {
            override fun createFromParcel(source: Parcel): Comment = Comment(source)
            override fun newArray(size: Int): Array<Comment?> = arrayOfNulls(size)
        }
    }
}
