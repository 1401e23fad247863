/*
 * On each emission, it gathers the four scores held in the Ref cells filled by the rating
 * listeners, plus the typed comment. It serializes them to JSON and wraps that in a custom
 * attachment. The result is sent as a chat-room message through VideoAndIMActivity.
 */
package com.melvitia.smartyc.zw.vedioservice

import android.text.TextUtils
import android.view.View
import android.widget.EditText

import com.alibaba.fastjson.JSON
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.vedioservice.attachment.DefaultCustomAttachment
import com.melvitia.smartyc.zw.vedioservice.data.JsonStrPINGJIE

import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

class RatingSubmitConsumer<T>(private val view: View,
                              private val attitudeOfCustomerService: Ref.ObjectRef<Int>,
                              private val serviceQuality: Ref.ObjectRef<Int>,
                              private val handlingSpeed: Ref.ObjectRef<Int>,
                              private val platformService: Ref.ObjectRef<Int>)
    : Consumer<T> {
    override fun accept(t: T) {
        val etPingjia = view.findViewById<EditText>(R.id.et_pingjia)
        var content = etPingjia.text.toString()
        // An empty comment becomes a single space, so the content field is never empty.
        if (TextUtils.isEmpty(content)){
            content = " "
        }
        // The view must have a VideoAndIMActivity context; any other context throws
        // ClassCastException.
        val activity =  view.context as VideoAndIMActivity
        // The code 101 is both the payload's first field and the type passed to sendMessage at the
        // end.
        val rateData = JSON.toJSONString(JsonStrPINGJIE(101,attitudeOfCustomerService.element , serviceQuality.element ,handlingSpeed.element,
            platformService.element,content))
        val attachment = DefaultCustomAttachment(rateData)
        val message = ChatRoomMessageBuilder.createChatRoomCustomMessage(activity.roomId, attachment)
        activity.sendMessage(message, 101)
    }
}
