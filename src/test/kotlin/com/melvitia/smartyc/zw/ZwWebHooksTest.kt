/*
 * Tests for screens reached from web pages and from the video list: playing a chosen live video,
 * storing reward and complaint ratings for a room, and ZwWebViewActivity turning special links
 * into native actions. The link tests skip real taps. open hands a URL straight to the
 * WebViewClient the activity installed and returns its answer: true when the app handles the link
 * itself, false when the web view should load it. Outcomes are checked through started intents,
 * RxBus posts collected by bus before the link is opened, the activity finishing, and rows the
 * stub backend stored.
 */
package com.melvitia.smartyc.zw

import android.app.Activity
import android.content.Intent
import android.view.*
import android.webkit.WebView
import android.widget.*
import com.melvitia.smartyc.corelib.waitFor
import com.melvitia.smartyc.zw.encourager_dislike.RewardAndFuckActivity
import com.melvitia.smartyc.zw.inquiries.activity.HandleDetailsActivity
import com.melvitia.smartyc.zw.inquiries.activity.HandleInquiriesActivity
import com.melvitia.smartyc.zw.verified.activity.VerifiedActivity
import com.melvitia.smartyc.zw.videoNow.VideoListActivity
import com.melvitia.smartyc.zw.videoNow.VideoNow2Activity
import com.melvitia.smartyc.zw.web.ZwWebViewActivity
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ZwWebHooksTest : ZwTestBase() {

    @Test
    fun liveVideosListAndPlayTheChosenOne() {
        val list = start(VideoListActivity::class.java)
        // Waiting for one entry's text makes sure the list has loaded before a row is tapped.
        text(root(list), "停车场入口")
        row(root(list), "市民中心办事大厅").performClick()
        val intent = started(VideoNow2Activity::class.java)
        // The video URL is the backend's path resolved against its base url.
        assertEquals("${server.baseUrl()}files/videos/hall.mp4", intent.getStringExtra("URL_TAG"))
        // The player is started with the exact intent the list produced, so URL_TAG reaches it
        // unchanged.
        val player = start(VideoNow2Activity::class.java, intent)
        // The shadow's videoPath holds what the activity handed to the VideoView.
        assertEquals("${server.baseUrl()}files/videos/hall.mp4", shadowOf(player.findViewById<VideoView>(R.id.video_view)).videoPath)
    }

    @Test
    fun rewardAndSlapRatingsAreStoredForTheRoom() {
        login()
        val reward = start(RewardAndFuckActivity::class.java, Intent().putExtra("roomid", "room-1"))
        (reward.findViewById<ViewGroup>(R.id.stars_reward)).getChildAt(2).performClick()
        assertEquals("服务太棒了！我要送3朵小红花！", reward.findViewById<TextView>(R.id.tv_goold).text.toString())
        reward.findViewById<View>(R.id.tv_submit).performClick()
        // The screen finishes only once the submit is done. waitFor lets the upload complete
        // before the server table is read.
        waitFor { reward.isFinishing.takeIf { it } }!!

        val slap = start(RewardAndFuckActivity::class.java, Intent().putExtra("roomid", "room-1"))
        slap.findViewById<View>(R.id.ll_fuck).performClick()
        (slap.findViewById<ViewGroup>(R.id.stars_fuck)).getChildAt(0).performClick()
        slap.findViewById<EditText>(R.id.et_fuck_content).setText("等太久了")
        slap.findViewById<View>(R.id.tv_submit).performClick()
        waitFor { slap.isFinishing.takeIf { it } }!!
        // Rows come back in insert order: the reward first, then the complaint.
        val stored = server.table("roomComments").map { it.asJsonObject }
        // Each row sets only its own score. The other field is missing, and ?. reads it as null.
        assertEquals(listOf("3" to null, null to "1"), stored.map { it.get("dsScore")?.asString to it.get("dlScore")?.asString })
        assertEquals(listOf("room-1", "room-1"), stored.map { it.get("chatroomId").asString })
        assertEquals("等太久了", stored[1].get("content").asString)
    }

    /**
     * Every test gets a fresh page from the stub server. The links under test do not depend on
     * what the page shows.
     */
    private fun page() = start(ZwWebViewActivity::class.java, Intent().putExtra("url_key", "${server.baseUrl()}files/pages/ad-1.html"))

    /** Hands a link the page asks to open to the web view's client, as a tap in the page does. */
    private fun open(a: ZwWebViewActivity, url: String): Boolean {
        val web = a.findViewById<WebView>(R.id.web_view)
        // This is the String overload of shouldOverrideUrlLoading. Its Boolean result is returned
        // as is.
        return shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, url)
    }

    @Test
    fun pageLinksTurnIntoTheirNativeActions() {
        val base = server.baseUrl()
        val a = page()
        // An ordinary page link is not taken over, so the web view loads it itself.
        assertFalse(open(a, "${base}files/pages/ad-2.html"))
        // The backlog hook opens the inquiries screen at tab 1.
        assertTrue(open(a, "${base}api/free/toBacklog"))
        assertEquals(1, started(HandleInquiriesActivity::class.java).getIntExtra("status_key", 0))
        // The userBusId query value is passed on unchanged as business_id_key.
        assertTrue(open(a, "${base}api/free/showDetail?userBusId=3"))
        assertEquals("3", started(HandleDetailsActivity::class.java).getStringExtra("business_id_key"))
        val login = bus<String>(-1)
        // The login hook posts a text on bus -1 and starts no screen.
        assertTrue(open(a, "${base}h5/gotologin"))
        assertEquals(listOf("登录"), login)

        val signed = bus<String>(0)
        // Each hook that finishes its page gets a new page, so isFinishing reflects only that
        // hook.
        val sign = page()
        // closeSign posts its imgUrl query value, unchanged, on bus 0 and then finishes the page.
        assertTrue(open(sign, "${base}api/free/closeSign?imgUrl=${base}files/sign/1.png"))
        assertEquals(listOf("${base}files/sign/1.png"), signed)
        assertTrue(sign.isFinishing)

        val person = bus<Any>(7)
        val transfer = page()
        // This outside link is handled in the app: it posts exactly one message on bus 7 and
        // finishes the page.
        assertTrue(open(transfer, "http://zhuanrengong.com/"))
        assertTrue(transfer.isFinishing && person.size == 1)

        val back = page()
        // backIndex only closes the page.
        assertTrue(open(back, "${base}h5/backIndex"))
        assertTrue(back.isFinishing)
    }

    @Test
    fun realNameCheckLinkOpensTheVerificationAndLoadsTheCallbackAfterIt() {
        val a = page()
        val callback = "${server.baseUrl()}files/pages/ad-3.html"
        // The query carries the id card number, the name, the item id and a callback URL. The
        // first three become extras of VerifiedActivity.
        assertTrue(open(a, "${server.baseUrl()}api/ocr/ocrhtjcsmrz?idCard=500118199001011234&idName=张三丰&userItemId=7&callback=$callback"))
        // The check is started for a result, so it sits in the for-result queue rather than in
        // nextStartedActivity.
        val check = shadowOf(a).nextStartedActivityForResult
        assertEquals(VerifiedActivity::class.java.name, check.intent.component!!.className)
        assertEquals(listOf("500118199001011234", "张三丰", "7"), listOf("id_card_key", "name_key", "user_item_id_key").map { check.intent.getStringExtra(it) })
        // The link entry point passes from_type_key 1. The default of 0 would reveal a missing
        // extra.
        assertEquals(1, check.intent.getIntExtra("from_type_key", 0))
        // Sends back RESULT_OK as a passed check. The activity then loads the callback URL in its
        // web view.
        shadowOf(a).receiveResult(check.intent, Activity.RESULT_OK, null)
        assertEquals(callback, shadowOf(a.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }
}
