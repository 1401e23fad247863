/*
 * Runs a customer-service room that pairs a live audio/video session with a text and image chat,
 * built on the NIM SDK. onCreate reads the room number from the intent, registers connection
 * observers and calls enterRoom. A successful entry runs initChatRoom, which enables the RTC
 * engine, joins the video room and registers the incoming-message observer. Incoming and sent
 * messages go into one shared list that IMadapter renders, with a time label added when ten
 * minutes pass between entries. The heartbeat timestamp, refreshed by each incoming batch, feeds a
 * two-second connection check and a ten-second reconnect countdown. Teardown runs in onDestroy or
 * on an END custom message: both unregister the observers, leave the chat room and clear the RTC
 * and whiteboard sessions.
 */
package com.melvitia.smartyc.zw.vedioservice

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.airbnb.lottie.LottieAnimationView
import com.alibaba.fastjson.JSON
import com.lijieandroid.corelib.http.ApiService
import com.lijieandroid.corelib.os.bundleOf
import com.lijieandroid.corelib.os.PropertyBySharedPref
import com.lijieandroid.corelib.rx.RxBus
import com.lijieandroid.corelib.rx.toMain
import com.netease.nimlib.sdk.AbortableFuture
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.auth.AuthServiceObserver
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.avchat.AVChatCallback
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.avchat.constant.AVChatType
import com.netease.nimlib.sdk.avchat.model.AVChatCameraCapturer
import com.netease.nimlib.sdk.avchat.model.AVChatParameters
import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer
import com.netease.nimlib.sdk.avchat.model.AVChatVideoCapturerFactory
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder
import com.netease.nimlib.sdk.chatroom.ChatRoomService
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver
import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType
import com.netease.nimlib.sdk.chatroom.constant.MemberType
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.rts.RTSCallback
import com.netease.nimlib.sdk.rts.RTSManager2
import com.justcode.hxl.photoutil_libary.app.TakePhotoActivity
import com.justcode.hxl.photoutil_libary.model.TResult
import com.melvitia.smartyc.corelib.widget.CommonDialog
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.encourager_dislike.RewardAndFuckActivity
import com.melvitia.smartyc.zw.http.ZwApi
import com.melvitia.smartyc.zw.main.bean.NiceNameRequest
import com.melvitia.smartyc.zw.main.dialog.ZhuanyiPaiduiDialog
import com.melvitia.smartyc.zw.utils.TimeUtil
import com.melvitia.smartyc.zw.vedioservice.attachment.CustomAttachParser
import com.melvitia.smartyc.zw.vedioservice.attachment.DefaultCustomAttachment
import com.melvitia.smartyc.zw.vedioservice.data.AttachParserUtil
import com.melvitia.smartyc.zw.vedioservice.data.IMdata
import com.melvitia.smartyc.zw.vedioservice.data.JsonMessageCallBack
import com.melvitia.smartyc.zw.vedioservice.data.JsonStrINPUT
import com.melvitia.smartyc.zw.vedioservice.dialog.ComplainDialog
import com.melvitia.smartyc.zw.vedioservice.helper.ChatRoomMemberCache
import com.melvitia.smartyc.zw.vedioservice.helper.PhotoHelper
import com.melvitia.smartyc.zw.vedioservice.observer.AvChartStateObserver
import com.melvitia.smartyc.zw.vedioservice.observer.KickOutObserver
import com.melvitia.smartyc.zw.vedioservice.observer.OnlineStatusObserver
import com.melvitia.smartyc.zw.vedioservice.observer.UserStatusObserver

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

import fendeto.atputian.com.zhengwu.utils.storage.SharedPref
import fendeto.atputian.com.zhengwu.utils.storage.UserPreferences

/**
 * Extends TakePhotoActivity, whose takePhoto, takeSuccess and takeFail supply the album and camera
 * images that are sent as chat image messages.
 */
class VideoAndIMActivity : TakePhotoActivity() {

    var masterRender: AVChatSurfaceViewRenderer? = null
    var roomName: String? = null
    /**
     * Disposed and reset to null by endHeart, which runs on teardown and on an END message.
     */
    var subscribeHeart: Disposable? = null
    /**
     * Key looked up in the room's extension map in enterRoom to fill shareUrl.
     */
    val KEY_SHARE_URL = "webUrl"
    /** 直播间信息  */
    var roomInfo: ChatRoomInfo? = null
    /**
     * 直播间相关
     */
    var roomId: String? = null
    var shareUrl: String? = null
    /**
     * Filled from the END custom message just before the queue dialog is shown, together with
     * chatRoomType.
     */
    var governmentId: String? = null
    /*直播质量观察者*/
    var avChartStateObserver: AvChartStateObserver? = null
    /*用户聊天室内部状态监听*/
    var userStatusObserver: UserStatusObserver? = null
    /*用户被踢事件*/
    var kickOutObserver: KickOutObserver? = null
    /*用户在线状态监听*/
    var onlineStatus: OnlineStatusObserver? = null

    /**
     * Created and handed to AVChatManager only on the first initLiveVideo call, so a later join
     * reuses the same capturer.
     */
    var videoCapturer: AVChatCameraCapturer? = null
    /**
     * Pending chat-room entry; enterRoom sets its callback, which leads to initChatRoom on success
     * or to finish on failure.
     */
    var enterRequest: AbortableFuture<EnterChatRoomResultData>? = null

    val TAG = "VideoAndIMActivity"
    /**
     * True from onCreate until onDestroy; heartDialogTips and hideHeartDailog act only while it is
     * set.
     */
    var isLive = false
    val userJoinedList = ArrayList<String>()
    var chatRoomType: String?=null
    /**
     * The one backing list for the chat view. IMadapter receives it in initIMlist, and the
     * receive, text-send and image-send paths append to it before calling imadapter.update(list).
     */
    var list: MutableList<IMdata> = ArrayList()
    /**
     * Forces a time label before the first message, whether it is received or sent; cleared when
     * that label is added.
     */
    var isFirst = true
    var currentTime = System.currentTimeMillis()
    /**
     * Example: if the last label was added at 10:00:00 and a message arrives at 10:10:01, more
     * than 600000 ms have passed, so a new TIME item goes in before it.
     */
    var intervalTime: Long = 10 * 60 * 1000 // 聊天记录时间标签的间隔
    var toastTime = 1000
    var observable: Observable<Long>? = null
    var daojishiObserable: Observable<Long>? = null
    var daojishiOnnext: Consumer<Long>? = null
    var onNext: Consumer<Long>? = null
    var incomingChatRoomMsg: Observer<List<ChatRoomMessage>>? = null
    var toast: Toast? = null
    /**
     * Time of the last incoming message batch; 0 means nothing has arrived yet, which the
     * two-second check treats as healthy.
     */
    var heartbeat: Long = 0
    /**
     * Non-null while the reconnect countdown runs; the heartbeat check tests it so a second
     * countdown is not started.
     */
    var daojishiSubcribe: Disposable? = null
    var subscribe: Disposable? = null

    var imadapter: IMadapter? = null

    /**
     * When non-empty, replaces the file name given to the next image message; reset after that
     * send succeeds or fails.
     */
    var currentImgName: String = ""

    /**
     * True makes a successful image send update the adapter's current item path instead of
     * appending a new IMG item; the album and camera buttons set it to false.
     */
    var isUpdateIMG = false

    var handler = Handler()
    var dialog:CommonDialog? = null
    /**
     * Example: a mic tap 600 ms after the last accepted one is ignored, while a tap 1200 ms after
     * it toggles the microphone and becomes the new lastClickTime.
     */
    val FAST_CLICK_DELAY_TIME = 1000// 快速点击间隔 
    var lastClickTime: Long = 0
    var lottieUtils: LottieUtils? = null

    /**
     * Both are delegated to PropertyBySharedPref with the defaults shown; transferRoom posts
     * nickname to the server.
     */
    var nickname: String by PropertyBySharedPref(default = "")
    var gzid: String by PropertyBySharedPref(default = "0")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_and_im)
        isLive = true
        // Room number from the launching intent; enterRoom replaces it with the id the server
        // returns on entry.
        roomId = intent.getStringExtra("number")
        // A single Toast shared by setAudioState, which replaces its text, duration and gravity
        // before each show.
        toast = Toast.makeText(this,"11",Toast.LENGTH_SHORT)

        lottieUtils = LottieUtils(this,findViewById<LottieAnimationView>(R.id.lottie_loading)).loadLottieFile("loading_1.json")
        // Observers are registered before entry starts, so online-status, kick-out and
        // login-status changes during entry reach them.
        registerMainObservers(true)
        enterRoom()

        findViewById<ImageView>(R.id.back_arrow).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                showExitDialog()
            }
        })
        findViewById<TextView>(R.id.room_id).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                showExitDialog()
            }
        })
        findViewById<TextView>(R.id.tv_complain).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                ComplainDialog(this@VideoAndIMActivity).show()
            }
        })
        // Shows the panel holding the album and camera actions; touching the chat list or the
        // input field hides it again.
        findViewById<ImageView>(R.id.iv_more).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                val layout = findViewById<RelativeLayout>(R.id.rl_more)
                layout.visibility = View.VISIBLE
            }
        })
        findViewById<RecyclerView>(R.id.list_im).setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                // Returning false leaves the touch unconsumed, so the list still scrolls while the
                // panel and keyboard are hidden.
                if(event!!.action == MotionEvent.ACTION_DOWN) {
                    val layout = findViewById<RelativeLayout>(R.id.rl_more)
                    layout.visibility = View.GONE
                    hideORshowInput()
                }
                return false
            }
        })
        findViewById<EditText>(R.id.et_input_im).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                val layout = findViewById<RelativeLayout>(R.id.rl_more)
                layout.visibility = View.GONE
            }
        })
        findViewById<TextView>(R.id.tv_xiangce).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // False means the picked image is appended as a new chat item rather than
                // replacing the adapter's current item.
                isUpdateIMG = false
                getPhotoByXingce()
            }
        })
        findViewById<TextView>(R.id.tv_paishe).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                isUpdateIMG = false
                getPhotoByPaizhao()
            }
        })
        findViewById<ImageView>(R.id.iv_mic).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                if (System.currentTimeMillis() - lastClickTime < FAST_CLICK_DELAY_TIME) {
                    return
                } else {
                    lastClickTime = System.currentTimeMillis()
                    setAudioState()
                }
            }
        })

        initSendIM()
        initIMlist()

        // A String posted to RxBus channel 0 is taken as a signature image. The adapter's current
        // item is marked as signed, then a type-105 custom message carrying the image and the
        // adapter's current signature id goes to the room.
        subscribe = RxBus.toObservable<String>(0).subscribe(object : Consumer<String> {
            override fun accept(signImage: String) {
                imadapter?.currentItem?.isSign = true
                val back = JsonStrINPUT(105, signImage, imadapter?.currentDianziqianmingID)
                //向其他人发送消息
                val customAttachment = DefaultCustomAttachment(JSON.toJSONString(back))
                val chatRoomCustomMessage = ChatRoomMessageBuilder.createChatRoomCustomMessage(roomId, customAttachment)

                sendMessage(chatRoomCustomMessage, 105)
            }
        })

        // Ticks every two seconds from the first subscription, starting immediately; onNext below
        // is the matching check.
        observable = Observable.interval(0, 2, TimeUnit.SECONDS).toMain(Schedulers.newThread())
        onNext = object : Consumer<Long> {
            override fun accept(tick: Long?) {
                // Example: a message 3 s ago (or none yet) hides the disconnect banner and stops
                // any countdown. Between 4 s and 6 s neither branch runs, so the banner keeps its
                // state. After 7 s with no countdown running, the banner is shown and the
                // countdown starts.
                if (heartbeat == 0L || System.currentTimeMillis() - heartbeat <= 4000L) {
                    Log.d("心跳问题", "正常")
                    val layout = findViewById<RelativeLayout>(R.id.rl_connect_no)
                    layout.visibility = View.GONE
                    this@VideoAndIMActivity.endDaojishi()
                }
                if (heartbeat != 0L && System.currentTimeMillis() - heartbeat > 6000L) {
                    Log.d("心跳问题", "可能是：心跳间隔:" + (System.currentTimeMillis() - heartbeat) + " 问题时间：" + System.currentTimeMillis())
                    if (daojishiSubcribe == null) {
                        val layout = findViewById<RelativeLayout>(R.id.rl_connect_no)
                        layout.visibility = View.VISIBLE
                        val bar = findViewById<ProgressBar>(R.id.progressbar)
                        bar.visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_tips).text = "网络不好，努力加载中"
                        daojishiSubcribe = daojishiObserable?.subscribe(daojishiOnnext)
                    }
                }
            }
        }
        // One tick per second from 0; tick n shows 10 - n seconds left.
        daojishiObserable = Observable.interval(0, 1, TimeUnit.SECONDS).toMain(Schedulers.newThread())
        daojishiOnnext = object : Consumer<Long> {
            override fun accept(tick: Long?) {
                if (tick==null)
                    return
                // Example: tick 3 shows "7s". From tick 10 on, the label is emptied, the progress
                // bar is hidden and the failure text stays until endDaojishi disposes the
                // subscription.
                if (tick >= 10L) {
                    findViewById<TextView>(R.id.tv_tips).text = "视频加载失败，请重新连接"
                    val bar = findViewById<ProgressBar>(R.id.progressbar)
                    bar.visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.tv_daojishi).text = ""
                } else {
                    val secondsLeft = 10 - tick
                    findViewById<TextView>(R.id.tv_daojishi).text = secondsLeft.toString() + "s"
                }
            }
        }
    }

    /**
     * Shows the disconnect dialog at most once while dialog is null; its cancel button finishes
     * the activity and clears the field.
     */
    fun heartDialogTips(){
        if (dialog == null && isLive){
            dialog = CommonDialog(CommonDialog.Type.ERROR,this)
            dialog?.setTitle("提示")
            dialog?.setContent("连接已断开！\n因网络原因您已断开连接，请退出重新进入房间")
            dialog?.setCancel("退出房间") {
                finish()
                dialog = null
            }
            dialog?.show()
        }
    }

    /**
     * Dismisses the wrapped dialog but keeps the dialog field set, so heartDialogTips stays
     * blocked until the cancel button clears it.
     */
    fun hideHeartDailog(){
        if (dialog!=null && isLive){
            dialog?.dialog?.dismiss()
        }
    }

    /**
     * Logs in with the given account and token. On success it turns on notifications with the
     * stored status-bar config, re-registers the main observers and enters roomId again;
     * transferRoom changes roomId before calling this.
     */
    fun loginIM(account: String?, token: String?) {
        //构造登录账号
        val loginInfo = LoginInfo(account, token)
        val loginRequest = NIMClient.getService(AuthService::class.java).login(loginInfo)
        loginRequest.setCallback(object : RequestCallback<LoginInfo> {
            override fun onFailed(code: Int) {
            }

            override fun onSuccess(info: LoginInfo) {
                NIMClient.toggleNotification(true)
                NIMClient.updateStatusBarNotificationConfig(UserPreferences.getStatusConfig())
                registerMainObservers(true)
                enterRoom()
            }

            override fun onException(exception: Throwable) {

            }

        })
    }

    /**
     * Vertical list bound to IMadapter over the shared list; adapter updates always pass that same
     * list.
     */
    private fun initIMlist() {
        val llm = LinearLayoutManager(this)
        llm.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.list_im).layoutManager = llm

        imadapter = IMadapter(list, this)
        findViewById<RecyclerView>(R.id.list_im).adapter = imadapter

    }

    /**
     * msg and chatRoomMessage are locals captured by both listeners. Each non-empty text change
     * rebuilds the text message, and the send button, visible only while text is present, sends
     * the latest one.
     */
    fun initSendIM() {
        var msg: String? = null
        var chatRoomMessage: ChatRoomMessage? = null
        findViewById<EditText>(R.id.et_input_im).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                msg = findViewById<EditText>(R.id.et_input_im).text.toString()
                // Empty input swaps the send button for the more button. Clearing the field after
                // a successful send comes back through here and restores the more button.
                if (TextUtils.isEmpty(msg) || msg?.length == 0) {//如果内容为空，隐藏发送按钮
                    findViewById<TextView>(R.id.tv_send_msg).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_more).visibility = View.VISIBLE
                } else {//如果内容不为空，显示发送按钮
                    findViewById<TextView>(R.id.tv_send_msg).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_more).visibility = View.GONE
                    //创建文本消息
                    chatRoomMessage = ChatRoomMessageBuilder.createChatRoomTextMessage(roomId, msg)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        findViewById<TextView>(R.id.tv_send_msg).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Relies on the button being visible only after afterTextChanged has built a
                // message from non-empty text.
                sendMessage(chatRoomMessage!!, msg)
            }

        })
    }

    /**
     * Stops the video, unregisters every observer and leaves the room before super.onDestroy; the
     * Rx subscriptions and countdown are disposed afterwards.
     */
    override fun onDestroy() {
        AVChatManager.getInstance().stopVideoPreview()
        AVChatManager.getInstance().disableVideo()
        registerMainObservers(false)
        registerRoomObservers(false)
        registerIMobserver(false)
        if (roomId != null) {
            // The null check keeps exit and cleanup from running when no room number was ever set.
            NIMClient.getService(ChatRoomService::class.java).exitChatRoom(roomId)
            clearChatRoom()
        }
        incomingChatRoomMsg = null
        TimeUtil.endTimer()
        super.onDestroy()
        subscribe?.dispose()
        endHeart()
        endDaojishi()
        isLive = false
        // Clears the shared companion value as this room closes.
        question = ""
    }
/**
 * Leaves the AV room, shuts down the RTC engine, leaves the whiteboard session under the same
 * roomId and drops the cached members of this room. The callbacks only log, so teardown goes on
 * whatever they report.
 */
fun  clearChatRoom() {
    Log.d(TAG, "chat room do clear")
    // 离开频道
    AVChatManager.getInstance().leaveRoom2(roomId, object : AVChatCallback<Void> {
        override fun onSuccess(aVoid: Void?) {
            Log.d(TAG, "leave channel success")

        }

        override fun onFailed(code: Int) {
            Log.d(TAG, "leave channel failed, code:" + code)

        }

        override fun onException(throwable: Throwable) {

        }
    })

    // 销毁音视频引擎
    AVChatManager.getInstance().disableRtc()

    // 离开白板会话
    RTSManager2.getInstance().leaveSession(roomId, object : RTSCallback<Void> {
        override fun onSuccess(aVoid: Void?) {
            Log.d(TAG, "leave rts session success")

        }

        override fun onFailed(code: Int) {
            Log.d(TAG, "leave rts session failed, code:" + code)

        }

        override fun onException(throwable: Throwable) {

        }
    })

    // 清空聊天室人员缓存
    ChatRoomMemberCache.getInstance().clearRoomCache(roomId)
}


    /**
     * Creates each of the three observers once, then registers or unregisters all of them with the
     * same flag, so the same instances are removed later.
     */
    fun registerMainObservers(register: Boolean) {
        if (onlineStatus == null) {
            onlineStatus = OnlineStatusObserver(this)
        }
        if (kickOutObserver == null) {
            kickOutObserver = KickOutObserver(this)
        }
        if (userStatusObserver == null) {
            userStatusObserver = UserStatusObserver(this)
        }

        NIMClient.getService(ChatRoomServiceObserver::class.java)
                .observeOnlineStatus(onlineStatus, register)
        NIMClient.getService(ChatRoomServiceObserver::class.java)
                .observeKickOutEvent(kickOutObserver, register)
        NIMClient.getService(AuthServiceObserver::class.java).observeOnlineStatus(userStatusObserver, register)
    }

//进入聊天室
    fun enterRoom() {
        // Enters the chat room given by roomId; the callback below decides whether the screen
        // continues or closes.
        val data = EnterChatRoomData(roomId)
        enterRequest = NIMClient.getService(ChatRoomService::class.java).enterChatRoom(data)
        enterRequest!!.setCallback(object : RequestCallback<EnterChatRoomResultData> {

            override fun onSuccess(result: EnterChatRoomResultData) {

                roomInfo = result.roomInfo
                // With no room info, entry stops here and none of the video or chat setup runs.
                if (roomInfo == null) return
                roomId = roomInfo!!.roomId
                roomName = roomInfo!!.name
                val member = result.member
                // The member's roomId is set before caching, so later getChatRoomMember(roomId,
                // account) lookups in sendMessage can find it.
                member.roomId = roomInfo!!.roomId
                ChatRoomMemberCache.getInstance().saveMyMember(member)

                roomInfo!!.creator == SharedPref.account
                if (roomInfo!!.extension != null) {
                    // The extension value under "webUrl" is a String; without one shareUrl stays null.
                    shareUrl = roomInfo!!.extension[KEY_SHARE_URL] as String?
                }

                initChatRoom()
            }

            override fun onFailed(code: Int) {
                // 13003 and 404 get their own messages, and any other code shows the raw code.
                // Every failure or exception closes the screen.
                if (code == 13003) {
                    Toast.makeText(this@VideoAndIMActivity, "你已被拉入黑名单，不能再进入", Toast.LENGTH_SHORT).show()
                } else if (code == 404) {
                    Toast.makeText(this@VideoAndIMActivity, "该聊天室不存在", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@VideoAndIMActivity, "enter chat room failed, code=$code", Toast.LENGTH_SHORT).show()
                }
                finish()
            }

            override fun onException(exception: Throwable) {
                Toast.makeText(this@VideoAndIMActivity, "enter chat room exception, e=" + exception.message, Toast.LENGTH_SHORT).show()
                finish()
            }

        })
    }

    /**
     * Starts the video side, then the chat side; it runs only after a successful chat-room entry.
     */
    fun initChatRoom() {
        initLiveVideo()
        initChatIM()
    }

    /**
     * The RTC engine and video are enabled before the capturer is set up and the room is joined,
     * with the user-role parameter set to 0 before joinRoom2.
     */
    fun initLiveVideo() {
        // 启用音视频引擎
        AVChatManager.getInstance().enableRtc()
        // 启用视频引擎
        AVChatManager.getInstance().enableVideo()

        if (videoCapturer == null) {
            videoCapturer = AVChatVideoCapturerFactory.createCameraCapturer()
            AVChatManager.getInstance().setupVideoCapturer(videoCapturer)
        }
        // 设置自由聊天模式
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_SESSION_MULTI_MODE_USER_ROLE, 0)

        // 加入研讨会房间. Once joined, the callback registers the room observers and starts the heartbeat.
        AVChatManager.getInstance().joinRoom2(roomId, AVChatType.VIDEO, LiveVideoJoinCallback(this))
    }

    /**
     * 注册主播渲染相关监听
     */
    fun registerRoomObservers(register: Boolean) {
        // Creates the AV state observer once so the same instance can be unregistered in onDestroy
        // or on an END message.
        if (avChartStateObserver == null) {
            avChartStateObserver = AvChartStateObserver(this)
        }
        AVChatManager.getInstance().observeAVChatState(avChartStateObserver, register)

        ChatRoomMemberCache.getInstance().registerRoomMsgObserver(roomMsgObserver, register)
    }

    /**
     * On member removal, drops that account from RoomModifyBus's mute and black lists; additions
     * are ignored.
     */
    internal var roomMsgObserver: ChatRoomMemberCache.RoomMsgObserver = object : ChatRoomMemberCache.RoomMsgObserver {
        override fun onAddRoomMember(member: ChatRoomMember) {
        }

        override fun onRemoveRoomMember(account: String, roomId: String) {
            RoomModifyBus.getInstance().removeAccountFromMuteList(account)
            RoomModifyBus.getInstance().removeAccountFromBlackList(account)
        }
    }

    /**
     * Set to "继续" when an END message is handled, just before the queue dialog opens.
     */
    var jixu: String = ""

    fun initChatIM() {
        registerIMobserver(true)
    }

    /**
     * The custom attachment parser is registered on every call, including unregister calls. The
     * message observer and the one-time member fetch are created only while incomingChatRoomMsg is
     * null. The final line registers or removes that observer.
     */
    fun registerIMobserver(register: Boolean) {
        NIMClient.getService(MsgService::class.java).registerCustomAttachmentParser(CustomAttachParser())
        if (incomingChatRoomMsg == null) {
            incomingChatRoomMsg = object : Observer<List<ChatRoomMessage>> {
                override fun onEvent(messages: List<ChatRoomMessage>) {

                    // Any batch, heartbeat messages included, refreshes the timestamp before
                    // filtering, so heartbeats alone keep the connection check satisfied.
                    heartbeat = System.currentTimeMillis()
                    // A batch whose last uuid matches the previous batch's is dropped, so a
                    // repeated delivery is not shown twice.
                    if (!TextUtils.isEmpty(msgUuid) && msgUuid == messages.last().uuid) {
                        return
                    }
                    msgUuid = messages.last().uuid

                    // Only the last message of each batch is handled; earlier ones in the same
                    // batch are not added to the list.
                    val lastMessage = messages[messages.size - 1]
                    // Type 100 is a custom message. When the parser returns no chat item for it,
                    // the message counts as a heartbeat and is dropped after the timestamp update.
                    if (lastMessage.msgType != null && lastMessage.msgType.value == 100) {
                        if (AttachParserUtil.message2IMdataZIDIYI(lastMessage.attachment?.toJson(true)) == null) {
                            Log.d("心跳——心跳", "心跳消息")
                            return
                        }
                    }

                    // Shares currentTime and isFirst with the send path, so a label appears when
                    // more than intervalTime passed since the last label on either side.
                    if (System.currentTimeMillis() - currentTime > intervalTime || isFirst) {
                        isFirst = false
                        currentTime = System.currentTimeMillis()
                        list.add(IMdata(IMdata.TIME, TimeUtil.long2HM(currentTime)))
                    }
                    if (lastMessage != null && lastMessage.msgType != null && lastMessage.msgType.value == 100) {                  //自定义消息
                        val imdata = AttachParserUtil.message2IMdataZIDIYI(lastMessage.attachment?.toJson(true))
                        // An evaluation message opens the rating screen for this room and finishes
                        // the activity; control still continues to the END check below.
                        if (imdata!!.msgComeFrom == IMdata.PINGJIA){
                            Log.d("评价_评价","收到评价")
                            val bundle = bundleOf(RewardAndFuckActivity.roomid to roomId)
                            val intent = Intent(this@VideoAndIMActivity, RewardAndFuckActivity::class.java)
                            if (bundle != null) {
                                intent.putExtras(bundle)
                            }
                            startActivity(intent)
                            finish()
                        }
                        // END repeats the onDestroy teardown right away, then keeps the government
                        // id and room type from the message and shows the queue dialog.
                        if (imdata.msgComeFrom == IMdata.END) {
                            Log.d("心跳——心跳", "结束心跳")
                            this@VideoAndIMActivity.endHeart()
                            this@VideoAndIMActivity.endDaojishi()
                            AVChatManager.getInstance().stopVideoPreview()
                            AVChatManager.getInstance().disableVideo()
                            registerMainObservers(false)
                            registerRoomObservers(false)
                            registerIMobserver(false)
                           if (roomId != null) {
                                NIMClient.getService(ChatRoomService::class.java).exitChatRoom(roomId)
                                clearChatRoom()
                            }
                            TimeUtil.endTimer()
                            incomingChatRoomMsg = null
                            //弹出排队的弹框
                            this@VideoAndIMActivity.governmentId = imdata.governmentId
                            this@VideoAndIMActivity.chatRoomType = imdata.chatRoomType
                            jixu = "继续"
                            showPaiduiDailog()
                        } else {
                            // Any other custom item, PINGJIA included, is appended to the chat.
                            if (imdata != null) {
                                list.add(imdata)
                            }
                        }
                    } else if (lastMessage != null && lastMessage.msgType != null && lastMessage.msgType.value == 1) {          //图片消息
                        // Type 1 is an image message, converted from its attachment JSON into a
                        // chat item.
                        list.add(AttachParserUtil.message2IMdataIMG(lastMessage.attachment?.toJson(true)))
                    } else if (lastMessage != null && lastMessage.msgType != null && lastMessage.msgType.value == 0) {          //文字消息
                        Log.d("Video_and_im", "text:" + lastMessage.content)
                        // Type 0 is text. One fixed notice text is skipped and other text is shown
                        // as an agent message.
                        if ("评价已推送！"!=lastMessage.content)
                            list.add(IMdata(IMdata.KEFU, lastMessage.content))
                    }

                    // The list is refreshed and scrolled to the last item even when nothing was
                    // appended in this pass.
                    imadapter?.update(list)
                    findViewById<RecyclerView>(R.id.list_im).scrollToPosition(imadapter!!.itemCount - 1)
                }

            }


            // Fetches up to 16 normal members from offset 0, only when the observer is first
            // created, to find the room creator.
            NIMClient.getService(ChatRoomService::class.java).fetchRoomMembers( roomId, MemberQueryType.NORMAL, 0, 16)
                .setCallback(object : RequestCallback<List<ChatRoomMember?>?> {
                    override fun onSuccess(members: List<ChatRoomMember?>?) {
                        if (members != null) {
                            for (chatRoomMember in members) {
                                // The first member whose type is CREATOR and whose account is set
                                // goes into ref. If none is found, the room counts as not open.
                                if (chatRoomMember!!.memberType == MemberType.CREATOR
                                        && chatRoomMember.account != null) {
                                    ref = chatRoomMember.account
                                    break
                                }
                            }
                            if (TextUtils.isEmpty(ref)) {
                                Toast.makeText(this@VideoAndIMActivity, "聊天室未开通", Toast.LENGTH_SHORT).show()
                            } else {
                                findViewById<TextView>(R.id.tv_tips).text = "连接客服中,请稍后..."
                            }
                        }
                    }

                    override fun onFailed(code: Int) {
                        findViewById<TextView>(R.id.tv_tips).text = "网络不好，努力加载中"
                    }

                    override fun onException(exception: Throwable) {
                        findViewById<TextView>(R.id.tv_tips).text = "网络不好，努力加载中"
                    }

                    // Starts empty inside the callback, so TextUtils.isEmpty(ref) is true unless a
                    // creator was found.
                    var ref: String? = ""
                })
        }
        NIMClient.getService(ChatRoomServiceObserver::class.java).observeReceiveMessage(incomingChatRoomMsg, register)
    }
    /**
     * Disposes the countdown and nulls the field, which lets the heartbeat check start a new one
     * later.
     */
    private fun endDaojishi() {
        daojishiSubcribe?.dispose()
        daojishiSubcribe = null
    }
    private fun endHeart() {
        subscribeHeart?.dispose()
        subscribeHeart = null
    }

    /**
     * Switches roomId to the message content, logs in again with the companion accid and token,
     * and posts the stored nickname. The login success path re-registers observers and enters the
     * new room.
     */
    private fun transferRoom(data: IMdata) {
        roomId = data.msgContent
        loginIM(accid, token)
        // 从接口缓存中取ZwApi，没有则创建并放入缓存
        val zwApi = synchronized(ApiService.retrofitServiceCache) {
            // The lookup and insert run inside the lock on the shared cache, so concurrent callers
            // share one ZwApi instance keyed by its class name.
            if (ApiService.retrofitServiceCache[ZwApi::class.java.name] == null) {
                val api = ApiService.retrofit.create(ZwApi::class.java)
                ApiService.retrofitServiceCache[ZwApi::class.java.name] = api
                api
            } else {
                ApiService.retrofitServiceCache[ZwApi::class.java.name] as ZwApi
            }
        }
        // Both result and error handlers are empty; the nickname post runs for its server side
        // effect alone.
        zwApi.nickName(NiceNameRequest(nickname)).toMain(Schedulers.io())
                .subscribe({

                }, {

                }, {})
    }

    private fun showPaiduiDailog() {
        ZhuanyiPaiduiDialog(this).show()
    }

    /**
     * Uuid of the last message of the latest handled batch; empty until the first batch arrives.
     */
    var msgUuid = ""
    /**
     * Sends a typed text message and appends it to the chat only after the server accepts it. On
     * failure a toast shows the code and the input keeps its text.
     */
    fun sendMessage(chatRoomMessage: ChatRoomMessage, msg: String?) {
        val map = HashMap<String, Any>()
        // When this user's member record is cached, its member type goes into the remote extension
        // under "type"; otherwise the message is sent without it.
        val chatRoomMember = ChatRoomMemberCache.getInstance().getChatRoomMember(roomId, SharedPref.account)
        if (chatRoomMember != null && chatRoomMember.memberType != null) {
            map["type"] = chatRoomMember.memberType.value
            chatRoomMessage.remoteExtension = map
        }
        NIMClient.getService(ChatRoomService::class.java).sendMessage(chatRoomMessage, false)
                .setCallback(object : RequestCallback<Void> {
                    override fun onSuccess(result: Void?) {
                        // Same time-label rule as the receive path, so labels are spaced by
                        // intervalTime whichever side wrote last.
                        if (System.currentTimeMillis() - currentTime > intervalTime || isFirst) {
                            isFirst = false
                            currentTime = System.currentTimeMillis()
                            list.add(IMdata(IMdata.TIME, TimeUtil.long2HM(currentTime)))
                        }
                        list.add(IMdata(IMdata.YONGHU, msg))
                        imadapter?.update(list)
                        findViewById<RecyclerView>(R.id.list_im).scrollToPosition(imadapter!!.itemCount - 1)
                        // Clearing the text also runs the TextWatcher, which hides the send button
                        // again.
                        findViewById<EditText>(R.id.et_input_im).setText("")
                        hideORshowInput()
                    }

                    override fun onFailed(code: Int) {
                        Toast.makeText(this@VideoAndIMActivity, "消息发送失败！$code", Toast.LENGTH_SHORT).show()
                    }

                    override fun onException(exception: Throwable?) {
                    }

                })
    }

    /**
     * Sends a custom message and reacts to the code on success: 101 finishes the screen, 103 shows
     * a success toast, and 102 or 105 refresh the list. Any code hides the keyboard.
     */
    fun sendMessage(chatRoomMessage: ChatRoomMessage,type:Int) {
        val map = HashMap<String, Any>()
        val chatRoomMember = ChatRoomMemberCache.getInstance().getChatRoomMember(roomId, SharedPref.account)
        if (chatRoomMember != null && chatRoomMember.memberType != null) {
            map["type"] = chatRoomMember.memberType.value
            chatRoomMessage.remoteExtension = map
        }
        NIMClient.getService(ChatRoomService::class.java).sendMessage(chatRoomMessage, false)
                .setCallback(object : RequestCallback<Void> {
                    override fun onSuccess(result: Void?) {
                        hideORshowInput()
                        if (type == 101)
                            finish()
                        if(type== 103)
                            Toast.makeText(this@VideoAndIMActivity, "提交成功", Toast.LENGTH_SHORT).show()
                        if (type == 102){
                            imadapter?.update(list)
                        }
                        if (type == 105){
                            imadapter?.update(list)
                        }
                    }

                    override fun onFailed(code: Int) {
                    }

                    override fun onException(exception: Throwable?) {
                        // An exception on a 101 message still finishes the screen; for other codes
                        // it only shows a failure toast.
                        if (type != 101)
                            Toast.makeText(this@VideoAndIMActivity, "提交失败：" + exception?.message, Toast.LENGTH_SHORT).show()
                        else
                            finish()
                    }

                })
    }

    /**
     * Toggles the local microphone from the current mute state, swaps the mic icon to match and
     * shows the centered shared toast describing the new state.
     */
    fun setAudioState() {
        if (AVChatManager.getInstance().isLocalAudioMuted()) {
            findViewById<ImageView>(R.id.iv_mic).setImageResource(R.drawable.kefu_2_bimai)
            AVChatManager.getInstance().muteLocalAudio(false)
            toast?.setText("您已开启麦克风，可与客服正常对话")
            toast?.setDuration(toastTime)
            toast?.setGravity(Gravity.CENTER, 0, 0)
            toast?.show()
        } else {
            findViewById<ImageView>(R.id.iv_mic).setImageResource(R.drawable.kefu_2_kaimai)
            AVChatManager.getInstance().muteLocalAudio(true)
            toast?.setText("您已关闭麦克风，客服将无法听到您的谈话")
            toast?.setDuration(toastTime)
            toast?.setGravity(Gravity.CENTER, 0, 0)
            toast?.show()
        }
    }

    /**
     * Album and camera picks both go through takePhoto; results arrive in takeSuccess or takeFail.
     */
    fun getPhotoByXingce() {
        PhotoHelper.photo_album(takePhoto)
    }

    fun getPhotoByPaizhao() {
        PhotoHelper.take_a_picture(takePhoto)
    }

    /**
     * Each returned image is sent separately as its compressed file.
     */
    override fun takeSuccess(result: TResult?) {
        super.takeSuccess(result)
        val images = result?.images
        for (image in images!!) {
            sendImgMessage(image.compressPath)
        }
    }

    /**
     * Sends one image file and shows it only after the server accepts it. Whether it replaces the
     * current item or is added as a new one depends on isUpdateIMG.
     */
    fun sendImgMessage(imgPath: String?) {

        var file = File(imgPath)
        var name = file.name
        // Example: with currentImgName set to "a.jpg", the file is sent under that name; when it
        // is empty, the file's own name is used.
        if (!TextUtils.isEmpty(currentImgName))
            name = currentImgName
        Log.d("sendImgMessage",name)
        val message = ChatRoomMessageBuilder.createChatRoomImageMessage(roomId, file, name)
        NIMClient.getService(ChatRoomService::class.java).sendMessage(message, false)
                .setCallback(object : RequestCallback<Void> {
                    override fun onSuccess(result: Void?) {
                        // Replaces the path on the adapter's current item instead of adding a new
                        // entry.
                        if (isUpdateIMG){
                            imadapter?.currentIMdata?.impPath = imgPath!!
                        }else{
                            list.add(IMdata(IMdata.IMG, imgPath))
                        }
                        imadapter?.update(list)
                        findViewById<RecyclerView>(R.id.list_im).scrollToPosition(imadapter!!.getItemCount() - 1)
                        currentImgName = ""
                    }

                    override fun onFailed(code: Int) {
                        Log.d(TAG, "发送图片失败：" + code)
                        currentImgName = ""
                    }

                    override fun onException(exception: Throwable?) {
                        Log.d(TAG, "发送图片失败：" + exception?.message)
                    }

                })
    }

    /**
     * Shows the picker's failure message as a long toast.
     */
    override fun takeFail(result: TResult?, msg: String?) {
        super.takeFail(result, msg)
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
    }

    fun hideORshowInput() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Nothing may have focus (targetSdk 28: no view gets it until touched), e.g. when the 104
        // announce goes out right after joining.
        imm.hideSoftInputFromWindow(this.getCurrentFocus()?.getWindowToken(), 0)
    }

    /**
     * Back goes through the same confirmation as the back arrow and room-id label.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    /**
     * Builds a new confirmation dialog on each call; only its confirm button finishes the
     * activity.
     */
    fun showExitDialog() {
        val dialog = CommonDialog(CommonDialog.Type.COMMON,this)
        dialog.setTitle("是否退出房间？")
        dialog.setContent("重新进入房间需要再次排队")
        dialog.setConfirm("退出") {
            finish()
        }
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 5 returns from identity verification. Success marks the adapter's current
        // item as verified and refreshes the list. Either way, a type-106 message with the boolean
        // result and the item's user event id is sent.
        if (requestCode == 5){
            val back = JsonMessageCallBack(106, imadapter?.currentItem?.userEventId)
            if (resultCode == Activity.RESULT_OK){
                imadapter?.currentItem?.isShimingRenzheng = true
                imadapter?.update(list)
                back.callbackBooleanResult = true
            }else{
                back.callbackBooleanResult = false
            }
            val customAttachment = DefaultCustomAttachment(JSON.toJSONString(back))
            val chatRoomCustomMessage = ChatRoomMessageBuilder.createChatRoomCustomMessage(roomId, customAttachment)
            sendMessage(chatRoomCustomMessage, 106)
        }
    }

    /**
     * accid and token are the credentials transferRoom logs in with; question is cleared in
     * onDestroy.
     */
    companion object {
        var accid: String = ""
        var token: String = ""
        var question: String = ""
    }

}
