/*
 * Handles the outcome of joining an AVChat channel for the video activity. On success it sets the
 * render and speaker-report parameters and registers the room observers. One second later it sends
 * a chat room custom message of type 104 carrying the activity's gzid, then starts the heartbeat
 * subscription if none exists yet. Failure and exception callbacks only log.
 */
package com.melvitia.smartyc.zw.vedioservice

import android.util.Log
import com.alibaba.fastjson.JSON
import com.netease.nimlib.sdk.avchat.AVChatCallback
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.avchat.model.AVChatData
import com.netease.nimlib.sdk.avchat.model.AVChatParameters
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder
import com.melvitia.smartyc.zw.vedioservice.attachment.DefaultCustomAttachment
import com.melvitia.smartyc.zw.vedioservice.data.JsonStrComplain

internal class LiveVideoJoinCallback(private val activity: VideoAndIMActivity) : AVChatCallback<AVChatData> {

    override fun onSuccess(data: AVChatData) {
        Log.d(activity.TAG, "join channel success, extra:" + data.extra)
        val parameters = AVChatParameters()
        parameters.setBoolean(AVChatParameters.KEY_VIDEO_ROTATE_IN_RENDING, false) // 渲染时不旋转画面
        parameters.setBoolean(AVChatParameters.KEY_AUDIO_REPORT_SPEAKER, true) // 打开实时语音监测
        AVChatManager.getInstance().setParameters(parameters)

        // 加入频道成功之后，注册房间监听
        activity.registerRoomObservers(true)

        // The delayed task runs on the activity's handler, so the message and heartbeat start one
        // second after the join, once the observers above are already registered.
        activity.handler.postDelayed(object : Runnable {
            override fun run() {
                // fastjson turns JsonStrComplain into an object with type 104 and the gzid as
                // input, and the same 104 is passed to sendMessage below.
                val jsonStr = JSON.toJSONString(JsonStrComplain(104, activity.gzid))

                val attachment = DefaultCustomAttachment(jsonStr)
                val message = ChatRoomMessageBuilder.createChatRoomCustomMessage(activity.roomId, attachment)

                activity.sendMessage(message, 104)
                Log.d("心跳——心跳", "开始心跳")
                // Subscribing only while subscribeHeart is null keeps a repeated join success from
                // starting a second heartbeat; if observable is null, subscribeHeart stays null.
                if (activity.subscribeHeart == null)
                    activity.subscribeHeart = activity.observable?.subscribe(activity.onNext)

            }
        }, 1000)

    }

    override fun onFailed(code: Int) {
        Log.d(activity.TAG, "join channel failed, code:" + code)
    }

    override fun onException(exception: Throwable) {
        Log.d(activity.TAG, "join channel failed, message:" + exception.message)
    }
}
