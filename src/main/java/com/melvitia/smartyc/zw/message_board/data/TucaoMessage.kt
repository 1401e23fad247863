/*
 * Holds one message-board post (author, content, images, comments, likes) and makes it Parcelable
 * so Android can pass it between components. The Parcel constructor reads values by position, so
 * it must follow writeToParcel's order exactly. CREATOR is the entry point the framework uses to
 * rebuild a post through that constructor. isDinazan and thumbsNumLocal start from thumbsUp and
 * thumbsNum unless they are given.
 */
package com.melvitia.smartyc.zw.message_board.data

import android.os.Parcel
import android.os.Parcelable

data class TucaoMessage(
    var id: Long? = null,
    var name: String? = null,
    var userId: String? = null,
    var header: String? = null,
    var status: Int? = null,
    var content: String? = null,
    var datetime: Long? = null,
    var thumbsNum: Int? = null,
    var thumbsUp: Boolean? = null,
    var images: List<String>? = null,
    var commentList: List<Comment>? = null,
    var isOpen: Boolean? = false,
    // local like state, starts from the server's thumbsUp
    var isDinazan: Boolean? = thumbsUp,
    // local like count, starts from the server's thumbsNum
    var thumbsNumLocal: Int? = thumbsNum
) : Parcelable {
    /**
     * thumbsNumLocal is not read, so it falls back to the unparceled thumbsNum: a post written
     * with thumbsNum 5 and thumbsNumLocal 6 comes back with thumbsNumLocal 5.
     */
    constructor(source: Parcel) : this(
        source.readValue(Long::class.java.classLoader) as Long?,
        source.readString(),
        source.readString(),
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readValue(Long::class.java.classLoader) as Long?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Boolean::class.java.classLoader) as Boolean?,
        source.createStringArrayList(),
        ArrayList<Comment>().also { source.readList(it, Comment::class.java.classLoader) },
        source.readValue(Boolean::class.java.classLoader) as Boolean?,
        source.readValue(Boolean::class.java.classLoader) as Boolean?
    ) {
    }

    /**
     * Each write pairs with the read at the same position in the Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(id)
        dest.writeString(name)
        dest.writeString(userId)
        dest.writeString(header)
        dest.writeValue(status)
        dest.writeString(content)
        dest.writeValue(datetime)
        dest.writeValue(thumbsNum)
        dest.writeValue(thumbsUp)
        dest.writeStringList(images)
        dest.writeList(commentList)
        dest.writeValue(isOpen)
        dest.writeValue(isDinazan)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TucaoMessage> = object : Parcelable.Creator<TucaoMessage> {
            override fun createFromParcel(source: Parcel): TucaoMessage {
                return TucaoMessage(source)
            }

            override fun newArray(size: Int): Array<TucaoMessage?> {
                return arrayOfNulls(size)
            }
        }
    }

}
