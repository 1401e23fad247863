/*
 * Wraps whatever JSON arrives without checking it. A null body becomes an empty string, so parse
 * never returns null.
 */
package com.melvitia.smartyc.zw.vedioservice.attachment

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser

/**
 * Keeps the body of every incoming custom message as a DefaultCustomAttachment; its meaning is read
 * later by AttachParserUtil.
 */
class CustomAttachParser : MsgAttachmentParser {
    override fun parse(json: String?): MsgAttachment = DefaultCustomAttachment(json ?: "")
}
