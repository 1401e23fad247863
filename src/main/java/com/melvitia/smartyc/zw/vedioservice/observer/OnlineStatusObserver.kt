/*
 * Tracks the chat room connection status for the activity and drives its loading spinner, lottie
 * overlay, reconnect countdown and room-info refresh. CONNECTING and LOGINING show the spinner.
 * LOGINED clears all indicators, refreshes room info and starts the elapsed-time display. UNLOGIN
 * with enter error 13002 toasts, exits the room and closes the activity. A NET_BROKEN status that
 * will still auto-login starts a 30-second countdown and the overlay. countDownTimer is shared by
 * startTimer, stopTimer and the timer's onFinish, so at most one countdown exists.
 */
package com.melvitia.smartyc.zw.vedioservice.observer

import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.chatroom.ChatRoomService
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.utils.TimeUtil
import com.melvitia.smartyc.zw.vedioservice.VideoAndIMActivity

class OnlineStatusObserver(var activity: VideoAndIMActivity? = null) : Observer<ChatRoomStatusChangeData> {

    /**
     * Null whenever no countdown is pending; startTimer creates one only in that state.
     */
    var countDownTimer: CountDownTimer? = null


    override fun onEvent(chatRoomStatusChangeData: ChatRoomStatusChangeData?) {


        if (chatRoomStatusChangeData?.status == StatusCode.CONNECTING) {

            startLoading()


        } else if (chatRoomStatusChangeData?.status == StatusCode.UNLOGIN) {

            // The enter error code is looked up for the activity's current room.
            val errorCode = NIMClient.getService(ChatRoomService::class.java).getEnterErrorCode(activity?.roomId)

            if (errorCode == 13002) {

                activity?.toast?.setText(com.melvitia.smartyc.zw.R.string.chatroom_status_exception)
                // toastTime!! throws if the activity has no toast time set.
                activity?.toast?.setDuration(activity?.toastTime!!)
                activity?.toast?.show()
                // The room is exited before the activity finishes.
                NIMClient.getService(ChatRoomService::class.java).exitChatRoom(activity?.roomId)

                activity?.finish()
            } else {
                // Any other UNLOGIN code only refreshes room info; the spinner state is left
                // unchanged.
                onStatusChage()
            }

        } else if (chatRoomStatusChangeData?.status == StatusCode.LOGINING) {

            startLoading()

        } else if (chatRoomStatusChangeData?.status == StatusCode.LOGINED) {


            onStatusChage()
            stopLoading()
            stopLottie()
            stopTimer()

            // The !! requires the activity to be present and its layout to contain tv_time.
            TimeUtil.startTimer(activity?.findViewById<TextView>(R.id.tv_time)!!)

        } else {

            // Statuses that will not auto-login, and every status other than NET_BROKEN, fall
            // through here with only the log below. A null event throws at this !!.
            if (!chatRoomStatusChangeData?.status?.wontAutoLogin()!! && chatRoomStatusChangeData?.status
                    == StatusCode.NET_BROKEN) {

                startTimer()
                startLottie()

                onStatusChage()

            }

        }

        // Every event is logged after its branch runs.
        Log.i("VideoAndIMActivity", "Chat Room Online Status:" + chatRoomStatusChangeData!!.status.name)
    }

    private fun stopTimer() {
        // Nulling after cancel lets the next startTimer build a fresh countdown.
        countDownTimer?.cancel()
        countDownTimer = null
    }

    private fun startTimer() {
        // default 30 seconds
        if (countDownTimer == null)
            // 30 000 ms with 1 000 ms ticks. Repeated NET_BROKEN events while it runs do not
            // restart it, so the 30 s count starts from the first break.
            countDownTimer = object : CountDownTimer(1000 * 30, 1000) {

                override fun onTick(millisUntilFinished: Long) {

                }

                override fun onFinish() {
                    // Cleared before the dialog, so a later break can start a new countdown.
                    countDownTimer = null
                    activity?.heartDialogTips()
                }
            }.start()

    }

    private fun startLottie() {
        activity?.findViewById<RelativeLayout>(R.id.rl_lottie_loading)?.visibility = View.VISIBLE
        activity?.lottieUtils?.loopLottie()
    }

    private fun stopLottie() {
        activity?.findViewById<RelativeLayout>(R.id.rl_lottie_loading)?.visibility = View.GONE
        activity?.lottieUtils?.endLottie()
    }

    fun startLoading() {
        activity?.findViewById<ImageView>(R.id.iv_loading)?.visibility = View.VISIBLE
        // Any running rotation is cleared first, so each call starts a new one from the beginning.
        activity?.findViewById<ImageView>(R.id.iv_loading)?.clearAnimation()
        val anim = AnimationUtils.loadAnimation(activity, R.anim.rotate_anim)
        activity?.findViewById<ImageView>(R.id.iv_loading)?.startAnimation(anim)
    }

    fun stopLoading() {
        activity?.findViewById<ImageView>(R.id.iv_loading)?.clearAnimation()
        activity?.findViewById<ImageView>(R.id.iv_loading)?.visibility = View.GONE
    }


    fun onStatusChage() {
        // The fetch is asynchronous. roomInfo is replaced only on success, and a failure or
        // exception keeps the previous value.
        NIMClient.getService(ChatRoomService::class.java).fetchRoomInfo(activity?.roomId)
                .setCallback(object : RequestCallback<ChatRoomInfo> {
                    override fun onSuccess(chatRoomInfo: ChatRoomInfo) {
                        // 获取聊天室信息

                        activity?.roomInfo = chatRoomInfo

                    }

                    override fun onFailed(code: Int) {


                    }

                    override fun onException(throwable: Throwable) {
                    }
                })
    }

}
