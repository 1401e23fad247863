/*
 * Turns AV chat callbacks into layout changes for a VideoAndIMActivity. It keeps the activity's
 * userJoinedList and the room's image map in step. The image map is held by ChatRoomMemberCache
 * and maps slot indexes 0 to 2 to accounts. The room creator is drawn through the activity's
 * single masterRender by onMasterJoin, while every other permitted member gets a new renderer in a
 * free slot through onVideoOn and showView, all inside master_video_layout. Join callbacks must
 * add the account to userJoinedList first, because both display paths return early for accounts
 * not in that list. Leave callbacks clear the view, free the slot, drop the permission and, for
 * the local user, switch to the audience role.
 */
package com.melvitia.smartyc.zw.vedioservice.observer

import android.text.TextUtils
import android.util.Log
import android.view.SurfaceView
import android.view.ViewGroup
import android.widget.FrameLayout
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.vedioservice.VideoAndIMActivity
import com.melvitia.smartyc.zw.vedioservice.helper.ChatRoomMemberCache
import com.melvitia.smartyc.zw.vedioservice.helper.VideoListener
import java.util.HashMap
import fendeto.atputian.com.zhengwu.utils.storage.SharedPref
import fendeto.atputian.com.zhengwu.vedioservice.helper.AVChatStateObserver0

/**
 * AV视频监听类
 */
class AvChartStateObserver(var activity: VideoAndIMActivity):AVChatStateObserver0(),VideoListener{
    override fun onJoinedChannel(code: Int, audioFile: String?, videoFile: String?, elapsed: Int) {
        Log.d(activity.TAG,"onJoinedChannel, res:$code")
    }
    override fun onReportSpeaker(speakers: MutableMap<String, Int>?, mixedEnergy: Int) {
        onReportSpeaker1(speakers)
    }

    /**
     * The creator's leave only clears the master layout; any other permitted member goes through
     * onVideoOff.
     */
    override fun onUserLeave(account: String?, event: Int) {
        // Non-creator members with permission free their image-map slot through onVideoOff.
        // roomInfo must be set, or the !! throws.
        if (ChatRoomMemberCache.getInstance().hasPermission(activity.roomId, account) && account != activity.roomInfo!!.creator) {
            account?.let { onVideoOff(it) }
        } else if (account == activity.roomInfo!!.creator) {
            activity.findViewById<FrameLayout>(R.id.master_video_layout).removeAllViews()
        }
        // Runs after the branch above, because that branch still needs hasPermission. The
        // permission is dropped for every leaving account, whichever branch ran.
        ChatRoomMemberCache.getInstance().removePermissionMem(activity.roomId, account)
        onUserLeave1(account)
        activity.userJoinedList.remove(account)
    }

    override fun onCallEstablished() {
        // The local account is added before onMasterJoin, because onMasterJoin only acts on
        // accounts already in userJoinedList. If the local user is the creator, the local video
        // fills the master layout.
        activity.userJoinedList.add(SharedPref.account)
        onMasterJoin(SharedPref.account)
    }

    override fun onUserJoined(account: String?) {
        // A null account throws here, before any list or layout change.
        activity.userJoinedList.add(account!!)
        // onMasterJoin does nothing unless this account is the creator, so it is safe to call for
        // every joiner.
        onMasterJoin(account)
        // The creator is excluded here because the creator is shown through masterRender, not
        // through an image-map slot.
        if (ChatRoomMemberCache.getInstance().hasPermission(activity.roomId, account) && account != activity.roomInfo!!.creator) {
            onVideoOn(account)
        }
    }

    override fun onLeaveChannel() {
        // Only the local account is removed; remote members stay in the list until their own
        // onUserLeave.
        activity.userJoinedList.remove(SharedPref.account)
    }

    fun onVideoOff(account: String) {
            val imageMap = ChatRoomMemberCache.getInstance().getImageMap(activity.roomId)
            // With no map stored for the room, the method returns here, so resetRole is skipped as
            // well.
            if (imageMap == null) {
                return
            }
            removeView(imageMap, account)
            // Has an effect only when the leaving account is the local user.
            resetRole(account)
    }

    fun removeView(imageMap: Map<Int, String>, account: String) {
        // Works on a copy, stored back for the room afterwards; the break after the first match
        // ends the loop before the copy is changed again while being iterated.
        val map = imageMap.toMutableMap()
        for (entry in map.entries) {
            if (entry.value == account) {
                activity.findViewById<FrameLayout>(R.id.master_video_layout).removeAllViews()
                map.remove(entry.key)
                break
            }
        }
        // The copy is saved even when no entry matched, which stores the map unchanged.
        ChatRoomMemberCache.getInstance().saveImageMap(activity.roomId, map)
    }

    fun resetRole(account: String) {
        if (account == SharedPref.account) {
            // 切换为观众角色
            AVChatManager.getInstance().muteLocalAudio(true)
            AVChatManager.getInstance().enableAudienceRole(true)
            // Audio is muted only around the role switch. Both local audio and local video end
            // unmuted.
            AVChatManager.getInstance().muteLocalAudio(false)
            AVChatManager.getInstance().muteLocalVideo(false)
        }
    }

    fun onMasterJoin(account: String) {
        // Acts only for the creator, and only once the creator is in userJoinedList. For example,
        // onUserJoined("b") with a different creator returns here.
        if (activity.userJoinedList != null && activity.userJoinedList.contains(account) && account == activity.roomInfo!!.creator) {
            // The renderer is created once and reused when the creator joins again.
            if (activity.masterRender == null) {
                activity.masterRender = AVChatSurfaceViewRenderer(activity)
            }
            if (setupMasterRender(account, 2) && activity.masterRender != null) {
                addIntoMasterPreviewLayout(activity.masterRender as SurfaceView)
                // The creator is recorded as a permitted member only after the render setup
                // succeeded.
                ChatRoomMemberCache.getInstance().savePermissionMemberbyId(activity.roomId, activity.roomInfo!!.creator)
            }
        }
    }

    private fun setupMasterRender(account: String, mode: Int): Boolean {
        // An empty account returns false without calling the SDK.
        if (TextUtils.isEmpty(account)) {
            return false
        }
        var isSetup = false
        try {
            // The local user's own video uses the local render call; any other account uses the
            // remote call.
            isSetup = if (account == SharedPref.account) {
                AVChatManager.getInstance().setupLocalVideoRender(activity.masterRender, false, mode)
            } else {
                AVChatManager.getInstance().setupRemoteVideoRender(account, activity.masterRender, false, mode)
            }
        } catch (e: Exception) {
            Log.e(activity.TAG, "set up video render error:" + e.message)
            e.printStackTrace()
        }
        return isSetup
    }

    fun addIntoMasterPreviewLayout(surfaceView: SurfaceView) {
        // A view can have only one parent, so it is detached first; otherwise addView throws an
        // IllegalStateException.
        if (surfaceView.parent != null) {
            val parent: ViewGroup = surfaceView.parent as ViewGroup
            parent.removeView(surfaceView)
        }
        activity.findViewById<FrameLayout>(R.id.master_video_layout).addView(surfaceView)
        // Places this surface above other surface views in the window.
        surfaceView.setZOrderMediaOverlay(true)
    }

    fun onVideoOn(account: String) {
            var imageMap = ChatRoomMemberCache.getInstance().getImageMap(activity.roomId)
            // A missing map becomes an empty one. showView fills it in place, and it is saved
            // whether or not a slot was taken.
            if (imageMap == null) {
                imageMap = HashMap<Int, String>()
            }
            showView(imageMap, account)
            ChatRoomMemberCache.getInstance().saveImageMap(activity.roomId, imageMap)
    }

    fun showView(imageMap: MutableMap<Int, String>, account: String) {
        if (activity.userJoinedList == null || !activity.userJoinedList.contains(account)) {
            return
        }
        // This returns for the creator, for an account already in a slot, and for a full map. For
        // example, {0:a, 1:b, 2:c} has size 3 and returns here.
        if (activity.roomInfo!!.creator == account || imageMap.containsValue(account) || imageMap.size >= 3) {
            return
        }
        var isSetup = false
        // Takes the lowest free key. With {0:a, 2:c}, the account goes into slot 1.
        for (i in 0..2) {
            if (!imageMap.containsKey(i)) {
                val mReceiveView = AVChatSurfaceViewRenderer(activity)
                try {
                    isSetup = if (SharedPref.account == account) {
                        AVChatManager.getInstance().setupLocalVideoRender(mReceiveView, false, 2)
                    } else {
                        //渲染远程账户视频
                        AVChatManager.getInstance().setupRemoteVideoRender(account, mReceiveView, false, 2)
                    }
                    Log.i(activity.TAG, "setup render, creator account:" + activity.roomInfo!!.creator + ", render account:" + account + ", isSetup:" + isSetup)
                } catch (e: Exception) {
                    Log.e(activity.TAG, "set up video render error:" + e.message)
                    e.printStackTrace()
                }
                // The slot is recorded only when the setup succeeded. The break below still ends
                // the loop, so a failed setup leaves the map unchanged and tries no other slot.
                if (isSetup) {
                    imageMap[i] = account
                    // Slot renderers go into the same master_video_layout as the creator's
                    // renderer.
                    addIntoPreviewLayout(mReceiveView, activity.findViewById<FrameLayout>(R.id.master_video_layout))
                }
                break
            }
        }
    }

    fun addIntoPreviewLayout(surfaceView: SurfaceView?, viewLayout: ViewGroup) {
        if (surfaceView == null) {
            return
        }
        if (surfaceView.parent != null) {
            val parent: ViewGroup = surfaceView.parent as ViewGroup
            parent.removeView(surfaceView)
        }
        viewLayout.addView(surfaceView)
        surfaceView.setZOrderMediaOverlay(true)
    }

    /**
     * These VideoListener callbacks are empty, so the calls to onReportSpeaker1 and onUserLeave1
     * above have no effect.
     */
    override fun onTabChange1(done: Boolean) {
    }

    override fun onAcceptConfirm1() {
    }

    override fun onKickOutSuccess1(account: String?) {
    }

    override fun onVideoOff1(account: String?) {
    }

    override fun onVideoOn1(account: String?) {
    }

    override fun onUserLeave1(account: String?) {
    }

    override fun onReportSpeaker1(speakers: MutableMap<String, Int>?) {
    }
}
