/*
 * Sends an item's typed input as a custom chat-room message through VideoAndIMActivity. The code
 * 102 goes in the JSON payload and is also passed to sendMessage. It then marks the item as
 * submitted.
 */
package com.melvitia.smartyc.zw.vedioservice

import android.text.TextUtils
import android.view.View
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder
import com.melvitia.smartyc.zw.vedioservice.attachment.DefaultCustomAttachment
import com.melvitia.smartyc.zw.vedioservice.data.IMdata
import com.melvitia.smartyc.zw.vedioservice.data.JsonStrINPUT

import kotlin.jvm.internal.Ref

internal class SubmitInputClickListener(private val rootView: View,
                                        private val adapter: IMadapter,
                                        private val item: Ref.ObjectRef<IMdata>):View.OnClickListener{
    override fun onClick(v: View?) {
        // Null or empty input stops here with a toast, so nothing is sent and isSubmit stays
        // unchanged.
        if (TextUtils.isEmpty(item.element.input)){
            Toast.makeText(rootView.context ,"添加内容后才能提交哦~" , Toast.LENGTH_SHORT).show()
            return
        }
        val activity = rootView.context as VideoAndIMActivity
        // The payload pairs the input with the item id.
        val chatData = JSON.toJSONString(JsonStrINPUT(102,item.element.input ,item.element.id))
        val attachment = DefaultCustomAttachment(chatData)
        val message = ChatRoomMessageBuilder.createChatRoomCustomMessage(activity.roomId, attachment)
        activity.sendMessage(message, 102)
        // isSubmit is set once sendMessage has been called. Nothing here checks whether sending
        // succeeded or refreshes the row.
        item.element.isSubmit = true
    }

}
