/*
 * Both entry points run the attachment through parseObject, which yields null for null, empty,
 * malformed or non-object JSON. A custom message becomes a row only when msgComeFrom reads as an
 * integer, while the image path always yields a row.
 */
package com.melvitia.smartyc.zw.vedioservice.data

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject

/**
 * Turns the attachment JSON of incoming chat-room messages into chat rows.
 *
 * A custom message from the agent is a JSON object with the row kind under "msgComeFrom" (the
 * IMdata kinds 0-12, or 101 for END) and the other IMdata fields under their own names, e.g.
 * {"msgComeFrom":6,"msgContent":"请输入您的手机号","id":"17"}. Anything else (no object, no
 * "msgComeFrom") is a heartbeat; this includes the app's own outgoing custom messages, which carry
 * "type" instead.
 */
object AttachParserUtil {

    /** The row for a custom message, or null for a heartbeat. */
    fun message2IMdataZIDIYI(json: String?): IMdata? {
        val obj = parseObject(json) ?: return null
        // A msgComeFrom that is present but not a number can make getInteger throw; that case,
        // like a missing key, counts as a heartbeat.
        val kind = try {
            obj.getInteger("msgComeFrom")
        } catch (e: RuntimeException) {
            null
        } ?: return null
        return IMdata().apply {
            msgComeFrom = kind
            // msgContent stays null when it is missing, while the other fields fall back to an
            // empty string through text. For example, the sample object gives kind 6, id "17" and
            // an empty url.
            msgContent = obj.getString("msgContent")
            id = obj.text("id")
            url = obj.text("url")
            busiName = obj.text("busiName")
            userEventId = obj.text("userEventId")
            idCardName = obj.text("idCardName")
            idCardKey = obj.text("idCardKey")
            governmentId = obj.text("governmentId")
            chatRoomType = obj.text("chatRoomType")
        }
    }

    /** The agent-image row for an image message: its url (or, before upload, its local path). */
    fun message2IMdataIMG(json: String?): IMdata {
        val obj = parseObject(json)
        val url = obj?.getString("url")
        // An empty or missing url falls back to path; with neither, the row gets null.
        return IMdata(IMdata.IMGKEFU, if (url.isNullOrEmpty()) obj?.getString("path") else url)
    }

    private fun parseObject(json: String?): JSONObject? {
        if (json.isNullOrEmpty()) return null
        return try {
            JSON.parse(json) as? JSONObject
        } catch (e: RuntimeException) {
            null
        }
    }

    private fun JSONObject.text(key: String): String = getString(key) ?: ""
}
