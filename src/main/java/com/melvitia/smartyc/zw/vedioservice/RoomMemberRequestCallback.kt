/*
 * Takes the chat room member list and announces its last member as the serving agent. The shared
 * nickname reference holds the last announced nick, so the same member is not announced twice. For
 * a new member it adds a title entry, shows the nick in the room_id view, refreshes the adapter,
 * and 300 ms later sends a greeting with the question. Failures are ignored.
 */
package com.melvitia.smartyc.zw.vedioservice

import android.text.TextUtils
import android.util.Log
import android.widget.TextView
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.vedioservice.data.IMdata
import kotlin.jvm.internal.Ref

class RoomMemberRequestCallback(private val activity: VideoAndIMActivity,private val nickname:Ref.ObjectRef<String?>): RequestCallback<List<ChatRoomMember>> {

    override fun onSuccess(members: List<ChatRoomMember>?) {
        // No member yet: nobody to announce.
        if (members.isNullOrEmpty()) return
        Log.d("Video_and_im",":"+nickname.element+"--"+members?.last()?.nick)
        // For example, if the stored nick is A and the last member is still A, nothing happens; an
        // empty stored nick never matches, so the first member is always announced.
        if (!TextUtils.isEmpty(nickname.element) && nickname.element == members?.last()?.nick) {
            return
        }
        activity.list.add(IMdata(IMdata.TITLE, "用户您好，客服" + members?.last()?.nick + activity.jixu + "为您服务"))
        val kefu = activity.findViewById<TextView>(R.id.room_id)
        kefu.text = members?.last()?.nick
        activity.imadapter?.update(activity.list)
        activity.handler.postDelayed(object : Runnable {
            override fun run() {
                val message = ChatRoomMessageBuilder.createChatRoomTextMessage(activity.roomId, "你好"+VideoAndIMActivity.question)
                activity.sendMessage(message,"你好 "+ VideoAndIMActivity.question)
            }
        }, 300)
        // Stored after the greeting is posted, so the next callback compares against this member.
        nickname.element = members?.last()?.nick
    }

    override fun onFailed(code: Int) {
    }

    override fun onException(exception: Throwable?) {

    }
}
