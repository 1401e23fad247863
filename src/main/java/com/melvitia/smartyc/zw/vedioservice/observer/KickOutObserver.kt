/*
 * Reacts to each chat-room kick-out event by showing a toast chosen by the reason and then
 * finishing the activity. The toast is skipped when the room became invalid and the local user is
 * the creator. Every other reason gets a message. All toast calls go through activity.toast with
 * safe calls, so no message appears when it is null. finish runs in every case.
 */
package com.melvitia.smartyc.zw.vedioservice.observer

import android.util.Log
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.vedioservice.VideoAndIMActivity
import fendeto.atputian.com.zhengwu.utils.storage.SharedPref

/**
 * 踢人监听
 */
class KickOutObserver(var activity: VideoAndIMActivity):Observer<ChatRoomKickOutEvent>{
    override fun onEvent(kickOutEvent: ChatRoomKickOutEvent?) {
        // A null event gives a null reason, which falls through to the last branch.
        if (kickOutEvent?.reason === ChatRoomKickOutEvent.ChatRoomKickOutReason.CHAT_ROOM_INVALID) {
            // roomInfo must be set here, or the !! throws before finish is reached.
            if (activity.roomInfo!!.creator != SharedPref.account) {
                activity.toast?.setText(R.string.meeting_closed)
                activity.toast?.setDuration(activity.toastTime)
                activity.toast?.show()
                //房间被销毁
            }
        } else if (kickOutEvent?.reason === ChatRoomKickOutEvent.ChatRoomKickOutReason.KICK_OUT_BY_MANAGER) {
            activity.toast?.setText(R.string.kick_out_by_master)
            activity.toast?.setDuration(activity.toastTime)
            activity.toast?.show()
            //被房主踢出
        } else {
            // The reason's text is appended, and it reads "null" for a null event.
            activity.toast?.setText("被踢出聊天室，reason:" + kickOutEvent?.reason)
            activity.toast?.setDuration(activity.toastTime)
            activity.toast?.show()
        }
        Log.d("退出提醒","退出原因：坐席关闭了")
        // Reached for every reason, including the creator's case with no toast.
        activity.finish()
    }
}
