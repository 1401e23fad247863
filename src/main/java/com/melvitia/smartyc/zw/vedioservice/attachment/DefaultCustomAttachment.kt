/*
 * Holds the JSON unchanged, and toJson returns it whether send is true or false.
 */
package com.melvitia.smartyc.zw.vedioservice.attachment

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment

/**
 * Body of a custom chat-room message: a JSON string, sent and received as it is.
 */
class DefaultCustomAttachment(val json: String) : MsgAttachment {
    override fun toJson(send: Boolean): String = json
}
