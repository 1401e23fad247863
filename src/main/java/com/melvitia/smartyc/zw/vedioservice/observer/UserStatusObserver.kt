/*
 * Watches the login status. When a status says the SDK will not log in again automatically, it
 * exits the activity's chat room and finishes the activity; other statuses are ignored.
 */
package com.melvitia.smartyc.zw.vedioservice.observer

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.chatroom.ChatRoomService
import com.melvitia.smartyc.zw.vedioservice.VideoAndIMActivity

class UserStatusObserver(var activity: VideoAndIMActivity) : Observer<StatusCode> {
    override fun onEvent(statusCode: StatusCode?) {

        // A null status code throws at this !!.
        if (statusCode?.wontAutoLogin()!!) {

            NIMClient.getService(ChatRoomService::class.java).exitChatRoom(activity?.roomId)
            activity?.finish()

        }

    }
}
