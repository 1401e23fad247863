/*
 * Implements the room message observer with an empty onMsgIncoming, so incoming room messages are
 * received and ignored.
 */
package com.melvitia.smartyc.zw.vedioservice

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.melvitia.smartyc.zw.vedioservice.helper.ChatRoomMemberCache

class RoomMessageIncomingObserver: ChatRoomMemberCache.RoomMsgObserver {
    override fun onMsgIncoming(messages:List<ChatRoomMessage>) {
    }
}
