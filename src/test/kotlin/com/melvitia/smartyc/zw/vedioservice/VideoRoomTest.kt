/*
 * Tests for VideoAndIMActivity, the room that combines video with chat, driven through NimStandIn.
 * setUp logs in as yc1, builds the room for number 30001 and waits for its adapter, so every test
 * starts inside a joined room. Incoming traffic is injected with NimStandIn's deliverRoom methods
 * and avEvent. The app's outgoing custom messages are read back by sent, which parses each
 * attachment's JSON and keeps the last one with the given type code. The chat is checked both as
 * room.list entries and as bound rows through lastRow. tearDown takes the room down unless a test
 * already destroyed it, which leaves the room before the next test.
 */
package com.melvitia.smartyc.zw.vedioservice

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RatingBar
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.lijieandroid.corelib.rx.Message
import com.lijieandroid.corelib.rx.RxBus
import com.melvitia.smartyc.corelib.BackendTest
import com.melvitia.smartyc.corelib.dialogAfter
import com.melvitia.smartyc.corelib.shownDialog
import com.melvitia.smartyc.corelib.waitFor
import com.melvitia.smartyc.gz.login.data.LoginLiveData
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.encourager_dislike.RewardAndFuckActivity
import com.melvitia.smartyc.zw.main.dialog.ZhuanyiPaiduiDialog
import com.melvitia.smartyc.zw.vedioservice.data.IMdata
import com.melvitia.smartyc.zw.vedioservice.helper.ChatRoomMemberCache
import com.melvitia.smartyc.zw.vedioservice.dialog.ComplainDialog
import com.melvitia.smartyc.zw.verified.activity.VerifiedActivity
import com.melvitia.smartyc.zw.web.ZwWebViewActivity
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.NimStandIn
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.File
import kotlin.jvm.internal.Ref
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoRoomTest : BackendTest() {
    /**
     * Kept so that tearDown and the leave test can drive pause, stop and destroy themselves.
     */
    private lateinit var controller: ActivityController<VideoAndIMActivity>
    private lateinit var room: VideoAndIMActivity

    @Before
    fun setUp() {
        NimStandIn.reset()
        LoginLiveData.accessToken = "test-token-1"
        LoginLiveData.nickname = "测试用户"
        NIMClient.getService(AuthService::class.java).login(LoginInfo("yc1", "t"))
        // "number" is the room to enter, and the first test checks it as currentRoom.
        controller = Robolectric.buildActivity(VideoAndIMActivity::class.java, Intent().putExtra("number", "30001")).setup()
        room = controller.get()
        // imadapter is set once the room is ready. Waiting for it means the list and adapter exist
        // before any test touches rows.
        waitFor { room.imadapter }
    }

    @After
    fun tearDown() {
        // Guarded because the leave test destroys the room itself, and destroying it a second time
        // would go through the lifecycle again.
        if (!room.isDestroyed) controller.pause().stop().destroy()
    }

    private fun <T : View> view(id: Int): T = room.findViewById(id)

    private fun text(id: Int) = view<TextView>(id).text.toString()

    /**
     * True when the view becomes visible before waitFor gives up. A view that stays hidden gives
     * false.
     */
    private fun shown(v: View) = waitFor { v.takeIf { it.visibility == View.VISIBLE } } != null

    /** The last custom message the app sent with that type. */
    private fun sent(type: Int): JSONObject? = waitFor {
        // Messages without an attachment drop out. Attachment JSON without a type field gives a
        // null Integer, which never equals the code. Several sends of one type are visible only
        // through the newest.
        NimStandIn.sentMessages().mapNotNull { it.attachment?.toJson(true) }.map { JSON.parseObject(it) }.lastOrNull { it.getInteger("type") == type }
    }

    /**
     * Checks a part of the last row, waiting because the row is bound again after the reply is
     * sent.
     */
    private fun rowShows(id: Int) = waitFor { lastRow().findViewById<View>(id).takeIf { it.visibility == View.VISIBLE } } != null

    private fun lastRow(): View {
        val list = view<RecyclerView>(R.id.list_im)
        // The row is looked up by the adapter position of the last list entry. The holder stays
        // null until the RecyclerView has laid it out, hence the wait.
        return waitFor { list.findViewHolderForAdapterPosition(room.list.size - 1)?.itemView }!!
    }

    /** The agent's custom message; answers its row. */
    private fun agent(json: String): View {
        // Counting first lets the wait notice that at least one entry was added. If a time row
        // comes along too, the message row is still the last one.
        val rows = room.list.size
        NimStandIn.deliverRoomCustom(null, "kefu", json)
        waitFor { room.list.size.takeIf { it > rows } }
        return lastRow()
    }

    /** Taps [button], then the picker (or the camera, writing its photo) answers [data]. */
    private fun pickPhoto(button: View, data: Intent) {
        button.performClick()
        // The button must start an activity for a result. ask is its intent, used again to deliver
        // the answer.
        val ask = shadowOf(room).nextStartedActivityForResult.intent
        // The camera asks with EXTRA_OUTPUT, and the bytes registered for that uri let the app
        // read the photo back. The gallery intent has no such extra, so nothing is registered for
        // it.
        ask.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)?.let { shadowOf(room.contentResolver).registerInputStream(it, ByteArrayInputStream(byteArrayOf(1, 2))) }
        shadowOf(room).receiveResult(ask, Activity.RESULT_OK, data)
    }

    private fun started(type: Class<*>): Intent? = waitFor {
        generateSequence { shadowOf(room).nextStartedActivity }.firstOrNull { it.component?.className == type.name }
    }

    /**
     * A real file in the cache dir that the app can read. Its name is checked later as the end of
     * msgContent.
     */
    private fun photo() = Intent().setData(Uri.fromFile(File(room.cacheDir, "p.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }))

    @Test
    fun entersTheRoomJoinsTheVideoAndRunsTheHeartbeat() {
        assertEquals("30001", NimStandIn.currentRoom())
        assertEquals("连接客服中,请稍后...", waitFor { text(R.id.tv_tips).takeIf { it.endsWith("...") } })
        // On entering, the app sends a type 104 custom message with input "0".
        assertEquals("0", sent(104)!!.getString("input"))
        // The no-connection panel is gone once the room has connected.
        assertTrue(waitFor { (view<View>(R.id.rl_connect_no).visibility == View.GONE).takeIf { it } }!!)
        // The first agent joining adds one video view.
        NimStandIn.avEvent { it.onUserJoined("kefu") }
        val videos = view<FrameLayout>(R.id.master_video_layout)
        waitFor { videos.takeIf { it.childCount == 1 } }!!
        // A second agent allowed on video leaves (which clears the layout) and comes back: shown again.
        ChatRoomMemberCache.getInstance().savePermissionMemberbyId(room.roomId, "kefu2")
        NimStandIn.avEvent { it.onUserJoined("kefu2") }
        waitFor { videos.takeIf { it.childCount == 2 } }!!
        NimStandIn.avEvent { it.onUserLeave("kefu2", 0) }
        // Leaving clears the whole layout, the first agent's view included, so the count drops to
        // 0 and not to 1.
        waitFor { videos.takeIf { it.childCount == 0 } }!!
        ChatRoomMemberCache.getInstance().savePermissionMemberbyId(room.roomId, "kefu2")
        NimStandIn.avEvent { it.onUserJoined("kefu2") }
        // Only the agent who came back is shown, so the count is 1. The first agent is not added
        // again.
        waitFor { videos.takeIf { it.childCount == 1 } }!!
        // No heartbeat from the agent for 7 s: the banner counts down; one arrives: it goes.
        room.heartbeat = System.currentTimeMillis() - 7000
        assertEquals("网络不好，努力加载中", waitFor { text(R.id.tv_tips).takeIf { it.startsWith("网络") } })
        assertTrue(waitFor { text(R.id.tv_daojishi).takeIf { it.endsWith("s") } } != null)
        // A beat message refreshes the heartbeat and is never added to the chat, so the list stays
        // empty.
        NimStandIn.deliverRoomCustom(null, "kefu", "{\"beat\":1}")
        assertTrue(waitFor { (view<View>(R.id.rl_connect_no).visibility == View.GONE).takeIf { it } }!!)
        assertTrue(room.list.isEmpty())
    }

    @Test
    fun sendsTextAndPhotosMutesFilesAComplaintAndLeaves() {
        view<EditText>(R.id.et_input_im).setText("你好")
        view<View>(R.id.tv_send_msg).performClick()
        assertEquals("你好", waitFor { room.list.lastOrNull { it.msgComeFrom == IMdata.YONGHU }?.msgContent })
        // The first message of the session is preceded by a time row.
        assertEquals(listOf(IMdata.TIME, IMdata.YONGHU), room.list.map { it.msgComeFrom })
        assertEquals("你好", NimStandIn.sentMessages().last { it.msgType == MsgTypeEnum.TEXT }.content)

        // Opens the panel that holds the gallery and camera buttons.
        view<View>(R.id.iv_more).performClick()
        pickPhoto(view(R.id.tv_xiangce), photo())
        // The path of the gallery result's file uri becomes the content of the image entry.
        assertTrue(waitFor { room.list.lastOrNull { it.msgComeFrom == IMdata.IMG } }!!.msgContent!!.endsWith("p.jpg"))
        // The camera answer carries a bitmap in the data extra, and the photo file itself is the
        // uri registered in pickPhoto.
        pickPhoto(view(R.id.tv_paishe), Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)))
        waitFor { room.list.filter { it.msgComeFrom == IMdata.IMG }.takeIf { it.size == 2 } }!!
        assertEquals(2, NimStandIn.sentMessages().count { it.msgType == MsgTypeEnum.IMAGE })

        view<View>(R.id.iv_mic).performClick()
        assertTrue(AVChatManager.getInstance().isLocalAudioMuted)
        assertEquals("您已关闭麦克风，客服将无法听到您的谈话", ShadowToast.getTextOfLatestToast())
        view<View>(R.id.iv_mic).performClick() // within a second: ignored
        assertTrue(AVChatManager.getInstance().isLocalAudioMuted)
        // Waiting past one second lets the next tap through.
        Thread.sleep(1100)
        view<View>(R.id.iv_mic).performClick()
        assertFalse(AVChatManager.getInstance().isLocalAudioMuted)

        view<View>(R.id.tv_complain).performClick()
        // Taken as the latest dialog right after the tap. The cast fails if another dialog
        // appeared in between.
        val complain = ShadowDialog.getLatestDialog() as ComplainDialog
        complain.findViewById<View>(R.id.tv_complain_sure).performClick()
        // With empty content, only a toast appears and nothing is sent.
        assertEquals("请输入投诉内容", ShadowToast.getTextOfLatestToast())
        complain.findViewById<EditText>(R.id.et_input_complain).setText("回复太慢")
        complain.findViewById<View>(R.id.tv_complain_sure).performClick()
        // The complaint text is sent as type 103 in its input field.
        assertEquals("回复太慢", sent(103)!!.getString("input"))
        assertEquals("提交成功", waitFor { ShadowToast.getTextOfLatestToast().takeIf { it == "提交成功" } })

        // dialogAfter runs the tap and returns the dialog that shows this question.
        val confirm = dialogAfter("是否退出房间？") { view<View>(R.id.back_arrow).performClick() }
        confirm.findViewById<View>(R.id.confirm_button).performClick()
        assertTrue(waitFor { room.isFinishing.takeIf { it } }!!)
        // Destroying leaves the IM room, so currentRoom becomes null. tearDown then skips, because
        // the room is already destroyed.
        controller.pause().stop().destroy()
        assertNull(NimStandIn.currentRoom())
    }

    @Test
    fun showsEachKindOfAgentMessageWithATimeRowAtMostEveryTenMinutes() {
        NimStandIn.deliverRoomText(null, "kefu", "您好，请问办理什么业务？")
        assertEquals("您好，请问办理什么业务？", waitFor { lastRow().findViewById<TextView>(R.id.tv_kefu).text.toString().takeIf { it.isNotEmpty() } })
        // This agent text adds no entry: the expected list below holds a single KEFU entry for the
        // two texts.
        NimStandIn.deliverRoomText(null, "kefu", "评价已推送！")
        val image = ImageAttachment(File(room.cacheDir, "a.jpg").apply { writeBytes(byteArrayOf(1)) }, "a.jpg")
        NimStandIn.deliverRoomMessage(ChatRoomMessage(null, "30001", "kefu", MsgTypeEnum.IMAGE, null, image))
        assertTrue(waitFor { lastRow().findViewById<View>(R.id.rl_kefu_zhaopian).takeIf { it.visibility == View.VISIBLE } } != null)
        // Maps each msgComeFrom kind to the part of its row that must be visible.
        val shows = mapOf(2 to R.id.tv_title, 5 to R.id.rl_zidingyi_html, 6 to R.id.rl_zidingyi_1, 8 to R.id.rl_kefu_zhaopian,
                9 to R.id.rl_shangchuanzhaopian, 10 to R.id.rl_kefu_dianziqianming, 11 to R.id.rl_kefu_shimingrenzheng, 12 to R.id.rl_kefu_yulan)
        for ((kind, part) in shows) {
            // Each kind sets id to its own number, so the list entry's id can be matched against
            // it.
            val row = agent("{\"msgComeFrom\":$kind,\"msgContent\":\"第${kind}类\",\"id\":\"$kind\",\"url\":\"http://127.0.0.1/$kind\"}")
            assertEquals(kind, room.list.last().msgComeFrom)
            assertEquals("$kind", room.list.last().id)
            assertEquals(View.VISIBLE, row.findViewById<View>(part).visibility)
        }
        // Worked out: a time row, the agent text, the agent image, then kinds 2, 5, 6, 8, 9, 10,
        // 11 and 12 in the map's insertion order. No further time row appears, because these
        // arrive within ten minutes.
        assertEquals(listOf(IMdata.TIME, IMdata.KEFU, IMdata.IMGKEFU) + shows.keys, room.list.map { it.msgComeFrom })
        // Moving the reference time back 11 minutes, more than ten, makes the next message bring a
        // new time row first.
        room.currentTime -= 11 * 60 * 1000
        agent("{\"msgComeFrom\":0,\"msgContent\":\"还在吗？\"}")
        assertEquals(listOf(IMdata.TIME, IMdata.KEFU), room.list.takeLast(2).map { it.msgComeFrom })
    }

    @Test
    fun answersTheAgentsWidgets() {
        val form = agent("{\"msgComeFrom\":6,\"msgContent\":\"请输入手机号\",\"id\":\"17\"}")
        form.findViewById<View>(R.id.tv_im_commit).performClick()
        // With an empty field, only a toast appears and no reply is sent.
        assertEquals("添加内容后才能提交哦~", ShadowToast.getTextOfLatestToast())
        form.findViewById<EditText>(R.id.et_im_input).setText("13800000000")
        form.findViewById<View>(R.id.tv_im_commit).performClick()
        // The form reply is type 102. input holds the typed text, and old_content holds the form's
        // id "17".
        assertEquals("13800000000", sent(102)!!.getString("input"))
        assertEquals("17", sent(102)!!.getString("old_content"))
        assertTrue(rowShows(R.id.tv_im_commit_ok))

        // A kind 9 upload request with id "18". The photo sent for it carries that id as its name.
        pickPhoto(agent("{\"msgComeFrom\":9,\"msgContent\":\"请上传身份证\",\"id\":\"18\"}").findViewById(R.id.tv_xiangceshangchuan), photo())
        assertTrue(rowShows(R.id.tv_kefu_shangchuanziliao_ok))
        assertTrue(NimStandIn.sentMessages().last().attachment.toJson(true).contains("\"name\":\"18\""))
        assertEquals(IMdata.IMGSHANGCHUAN, room.list.last().msgComeFrom)

        agent("{\"msgComeFrom\":10,\"msgContent\":\"请签署\",\"busiName\":\"授权书\",\"id\":\"19\",\"url\":\"http://127.0.0.1/sign\"}")
                .findViewById<View>(R.id.tv_kefu_dianziqianming).performClick()
        // The signing widget opens its url in ZwWebViewActivity.
        assertEquals("http://127.0.0.1/sign", started(ZwWebViewActivity::class.java)!!.getStringExtra("url_key"))
        RxBus.post(Message(0, "c2lnbg==")) // the signing page's close-sign hook
        // The posted value is forwarded unchanged as type 105 input, together with the widget's id
        // "19".
        assertEquals("c2lnbg==", sent(105)!!.getString("input"))
        assertEquals("19", sent(105)!!.getString("old_content"))
        assertTrue(rowShows(R.id.tv_kefu_dianziqianming_ok))

        agent("{\"msgComeFrom\":11,\"msgContent\":\"请实名认证\",\"userEventId\":\"u20\",\"idCardName\":\"张三\",\"idCardKey\":\"k20\"}")
                .findViewById<View>(R.id.tv_kefu_shimingrenzheng).performClick()
        val verify = waitFor { shadowOf(room).nextStartedActivityForResult }!!
        assertEquals(VerifiedActivity::class.java.name, verify.intent.component!!.className)
        // Request code 5 is checked so that the result delivered below matches the request the
        // room made.
        assertEquals(5, verify.requestCode)
        assertEquals("张三", verify.intent.getStringExtra("name_key"))
        shadowOf(room).receiveResult(verify.intent, Activity.RESULT_OK, null)
        // After a passed check, a type 106 message carries the widget's userEventId and a true
        // result.
        assertEquals("u20", sent(106)!!.getString("userEventId"))
        assertTrue(sent(106)!!.getBoolean("callbackBooleanResult"))
        assertTrue(rowShows(R.id.tv_kefu_shimingrenzheng_ok))

        agent("{\"msgComeFrom\":12,\"msgContent\":\"办事指南\",\"url\":\"http://127.0.0.1/guide.pdf\"}")
                .findViewById<View>(R.id.tv_kefu_yulan).performClick()
        assertEquals("http://127.0.0.1/guide.pdf", started(ZwWebViewActivity::class.java)!!.getStringExtra("url_key"))
    }

    @Test
    fun theAgentsEndRequeuesIntoTheNextRoomAndItsRatingRequestOpensTheRatingPage() {
        agent("{\"msgComeFrom\":0,\"msgContent\":\"本次服务结束\"}")
        // Kind 101, with a government and a room type, ends the session and opens the transfer
        // queue.
        NimStandIn.deliverRoomCustom(null, "kefu", "{\"msgComeFrom\":101,\"governmentId\":\"2\",\"chatRoomType\":\"1V1_ACTIVE\"}")
        val queue = shownDialog<ZhuanyiPaiduiDialog>()
        // The current room is left before the queue starts.
        assertNull(NimStandIn.currentRoom())
        assertEquals("排队1人", waitFor { queue.findViewById<TextView>(R.id.tv_consultation_tips).text.toString().takeIf { it.startsWith("排队") } })
        // The queue enters room 20002, closes its dialog and updates roomId.
        assertEquals("20002", waitFor { NimStandIn.currentRoom() })
        assertFalse(queue.isShowing)
        assertEquals("20002", room.roomId)

        // Kind 7 opens the rating page for the current room, 20002, and finishes the room. The row
        // can still be tapped in the test.
        val rating = agent("{\"msgComeFrom\":7}")
        assertEquals("20002", started(RewardAndFuckActivity::class.java)!!.getStringExtra(RewardAndFuckActivity.roomid))
        assertTrue(room.isFinishing)
        // The stars are set before the row is bound again, to show that a rebind keeps them.
        rating.findViewById<RatingBar>(R.id.rb_kefutaidu).rating = 3f
        // Bound again (a new message, a scroll), the row still sends the stars it shows.
        val list = view<RecyclerView>(R.id.list_im)
        // A payload makes this a partial bind. The wait below lets the RecyclerView finish it.
        room.imadapter!!.notifyItemChanged(room.list.size - 1, "rebind")
        waitFor { list.takeIf { !it.hasPendingAdapterUpdates() && !it.isLayoutRequested } }!!
        assertEquals(3f, rating.findViewById<RatingBar>(R.id.rb_kefutaidu).rating)
        rating.findViewById<EditText>(R.id.et_pingjia).setText("很好")
        rating.findViewById<View>(R.id.tv_pingjia_commit).performClick()
        val grades = sent(101)!!
        // The three ratings left untouched send 5, attitude sends the 3 stars that were set, and
        // input sends the comment.
        assertEquals(listOf(3, 5, 5, 5, "很好"), listOf("attitude_of_customer_service", "service_quality", "handling_speed", "platform_service", "input").map { grades[it] })
    }

    @Test
    fun anEmptyMemberListAnnouncesNobody() {
        val rows = room.list.size
        // A member list that succeeds but is empty must add no chat entry.
        RoomMemberRequestCallback(room, Ref.ObjectRef()).onSuccess(emptyList())
        assertEquals(rows, room.list.size)
    }

    @Test
    fun connectionStatesDriveTheSpinnerTimerBrokenDialogAndKickOut() {
        // The call timer shows mm:ss once it is running.
        assertTrue(waitFor { text(R.id.tv_time).takeIf { it.matches(Regex("\\d\\d:\\d\\d")) } } != null)
        // CONNECTING shows the small spinner.
        NimStandIn.deliverRoomStatus(StatusCode.CONNECTING)
        assertTrue(shown(view(R.id.iv_loading)))
        // NET_BROKEN shows the full-screen animation.
        NimStandIn.deliverRoomStatus(StatusCode.NET_BROKEN)
        assertTrue(shown(view(R.id.rl_lottie_loading)))
        // Advancing the main looper 31 s while the network is broken brings up the notice dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        shownDialog<Dialog> { it.findViewById<TextView>(R.id.title_text_view)?.text?.toString() == "提示" }
        // LOGINED hides both loading views.
        NimStandIn.deliverRoomStatus(StatusCode.LOGINED)
        assertTrue(waitFor { (view<View>(R.id.iv_loading).visibility == View.GONE && view<View>(R.id.rl_lottie_loading).visibility == View.GONE).takeIf { it } }!!)
        // Being kicked out by a manager finishes the room and shows the kick-out toast.
        NimStandIn.kickOut(null, ChatRoomKickOutEvent.ChatRoomKickOutReason.KICK_OUT_BY_MANAGER)
        assertTrue(waitFor { room.isFinishing.takeIf { it } }!!)
        assertEquals(room.getString(R.string.kick_out_by_master), ShadowToast.getTextOfLatestToast())
    }
}
