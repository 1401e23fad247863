/*
 * Reacts to meeting-control callbacks from ChatRoomMemberCache on behalf of a VideoAndIMActivity,
 * and drops any event whose room ID differs from the activity's current roomId. Accepting switches
 * the local call into a muted audience role. A permission response records each listed account as
 * permitted in the shared cache singleton. A request for the local user's own permission is
 * answered only when that cache already lists the local account.
 */
package com.melvitia.smartyc.zw.vedioservice.observer

import android.text.TextUtils
import android.util.Log

import com.netease.nimlib.sdk.avchat.AVChatManager
import com.melvitia.smartyc.zw.vedioservice.VideoAndIMActivity
import com.melvitia.smartyc.zw.vedioservice.attachment.command.MeetingOptCommand
import com.melvitia.smartyc.zw.vedioservice.helper.ChatRoomMemberCache
import com.melvitia.smartyc.zw.vedioservice.helper.MsgHelper

import fendeto.atputian.com.zhengwu.utils.storage.SharedPref

class MeetingControlObserver(var activity: VideoAndIMActivity) : ChatRoomMemberCache.MeetingControlObserver {


    override fun onAccept(roomID: String?) {
        // The !! throws if the room ID is null; checkRoom returning true means the event is for
        // another room or no room is active.
        if (checkRoom(roomID!!)) return
        chooseSpeechType()
    }

    override fun onReject(roomID: String?) {

    }

    override fun onHandsUp(roomID: String?, account: String?) {


    }

    override fun onHandsDown(roomID: String?, account: String?) {


    }

    override fun onPermissionResponse(roomId: String?, accounts: List<String>?) {
        // Each account is stored against this room, so a later hasPermission check in
        // onSendMyPermission can find it.
        if (checkRoom(roomId!!)) return
        for (account in accounts!!) {
            Log.i(activity.TAG, "on permission response, account:$account");
            ChatRoomMemberCache.getInstance().savePermissionMemberbyId(roomId, account)

        }

    }

    override fun onSaveMemberPermission(roomID: String?, accounts: MutableList<String>?) {

        if (checkRoom(roomID!!)) return

    }

    override fun onStatusNotify(roomID: String?, accounts: MutableList<String>?) {


    }


    override fun onSendMyPermission(roomID: String?, toAccount: String?) {
        if (checkRoom(roomID!!)) return
        // Only a local account already saved as permitted gets a reply; otherwise the request is
        // silently ignored.
        if (ChatRoomMemberCache.getInstance().hasPermission(roomID, SharedPref.account)) {
            val range = ArrayList<String>(1)
            range.add(SharedPref.account)
            // The reply goes to toAccount alone, carrying the STATUS_RESPONSE value and a
            // one-entry list holding the local account.
            MsgHelper.getInstance().sendP2PCustomNotification(roomID, MeetingOptCommand
                    .STATUS_RESPONSE.getValue(), toAccount, range);
        }
    }

    /**
     * True means "skip": a roomId of null or "" gives true, "a" against "b" gives true, and only
     * equal IDs give false.
     */
    fun checkRoom(roomID: String?): Boolean {
        return TextUtils.isEmpty(activity.roomId) || activity.roomId != roomID;
    }

    /**
     * Audience role is enabled before both local streams are muted, then the cache is told RTS is
     * open.
     */
    fun chooseSpeechType() {


        AVChatManager.getInstance().enableAudienceRole(true)
        AVChatManager.getInstance().muteLocalAudio(true)
        AVChatManager.getInstance().muteLocalVideo(true)
        ChatRoomMemberCache.getInstance().setRTSOpen(true)

    }
}
