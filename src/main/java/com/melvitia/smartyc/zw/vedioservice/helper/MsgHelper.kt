/*
 * Builds a JSON command payload and sends it to one account as a NIM P2P custom notification. The
 * singleton holds no state of its own.
 */
package com.melvitia.smartyc.zw.vedioservice.helper

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomNotification
import org.json.JSONArray
import org.json.JSONObject

/**
 * Sends meeting-control commands to single members as NIM custom notifications. The content is
 * {"room_id":roomId,"command":command,"uids":[accounts]}.
 */
class MsgHelper private constructor() {

    fun sendP2PCustomNotification(roomId: String?, command: Int, toAccount: String?, accounts: List<String>?) {
        val content = JSONObject()
        content.put("room_id", roomId)
        content.put("command", command)
        // A null accounts list still produces an empty uids array, so the content always carries
        // the uids key.
        content.put("uids", JSONArray(accounts ?: emptyList<String>()))

        val notification = CustomNotification()
        // The notification is addressed to toAccount alone; the room id travels only inside the
        // content.
        notification.sessionId = toAccount
        notification.sessionType = SessionTypeEnum.P2P
        notification.content = content.toString()
        NIMClient.getService(MsgService::class.java).sendCustomNotification(notification)
    }

    companion object {
        private val instance = MsgHelper()

        @JvmStatic
        fun getInstance(): MsgHelper = instance
    }
}
