/*
 * Robolectric tests tap the main screen's home and government-affairs shortcuts, post its bus
 * messages and open a lazily loaded web page, all against the test backend `server` from
 * BackendTest. Each test checks which activity a tap starts and with which extras. Screens built
 * through start are recorded so tearDown can destroy them. login writes a logged-in state into
 * LoginLiveData before a screen reads it. started drains the application's queue of started
 * intents until one of the wanted class appears. Repeated taps on one shortcut are spaced more
 * than a second apart.
 */
package com.melvitia.smartyc.gz

import android.content.Intent
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.RadioButton
import com.google.gson.Gson
import com.lijieandroid.corelib.rx.Message
import com.lijieandroid.corelib.rx.RxBus
import com.lijieandroid.corelib.widget.IndicatorsViewPager
import com.melvitia.smartyc.corelib.WebViewActivity
import com.melvitia.smartyc.corelib.BackendTest
import com.melvitia.smartyc.corelib.waitFor
import com.melvitia.smartyc.gz.login.activity.LoginActivity
import com.melvitia.smartyc.gz.login.bean.LoginResult
import com.melvitia.smartyc.gz.login.data.LoginLiveData
import com.melvitia.smartyc.gz.main.LazyActivity
import com.melvitia.smartyc.gz.main.MainActivity
import com.melvitia.smartyc.gz.main.SearchActivity
import com.melvitia.smartyc.gz.main.fragment.GovernmentAffairs2Fragment
import com.melvitia.smartyc.gz.main.fragment.HomeFragment
import com.melvitia.smartyc.gz.widget.matter.SelectMatterPopup
import com.melvitia.smartyc.zw.inquiries.activity.PrintingActivity
import com.melvitia.smartyc.zw.main.activity.AllGovernmentAffairsActivity
import com.melvitia.smartyc.zw.main.activity.GovernmentAffairsActivity
import com.melvitia.smartyc.zw.main.bean.Module
import com.melvitia.smartyc.zw.main.bean.Window
import com.melvitia.smartyc.zw.main.dialog.ConsultationDialog
import com.melvitia.smartyc.zw.message_board.MessageBoardActivity
import com.melvitia.smartyc.zw.vedioservice.VideoAndIMActivity
import com.melvitia.smartyc.zw.verified.activity.VerifiedActivity
import com.melvitia.smartyc.zw.videoNow.VideoListActivity
import com.melvitia.smartyc.zw.web.ZwWebViewActivity
import me.drakeet.multitype.MultiTypeAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The tall screen qualifier gives the layout room, so shortcuts and list rows further down are
 * laid out, bound and findable by id.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class HomeShortcutsTest : BackendTest() {
    /**
     * Holds every controller made by start. tearDown takes each one through pause, stop and
     * destroy. Screens built directly with Robolectric are not listed here.
     */
    private val controllers = mutableListOf<ActivityController<*>>()

    @After
    fun tearDown() {
        // Destroyed so their RxBus subscriptions do not outlive the test.
        controllers.forEach { it.pause().stop().destroy() }
    }

    /**
     * The access token is written both inside the stored LoginResult JSON and on its own, with the
     * same value. An empty realName gives a user who is logged in but has no real name, which the
     * petition test uses to reach verification.
     */
    private fun login(realName: String) {
        LoginLiveData.loginResultJson = Gson().toJson(LoginResult(accessToken = "test-token-1", username = "13800000000", userId = "1"))
        LoginLiveData.accessToken = "test-token-1"
        LoginLiveData.realName = realName
        LoginLiveData.isLogin = true
    }

    /**
     * The controller is recorded before setup runs create, start and resume, so it is torn down
     * even if a later step fails.
     */
    private fun <T : FragmentActivity> start(type: Class<T>): T =
            Robolectric.buildActivity(type).also { controllers.add(it) }.setup().get()

    /** The next started activity of that class (others started meanwhile are passed over). */
    private fun started(type: Class<*>): Intent? = waitFor {
        // generateSequence ends at the first null from nextStartedActivity. firstOrNull stops at
        // the first match, but every non-matching intent before it is consumed. If no match is
        // found, the block yields null and waitFor polls again.
        generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
                .firstOrNull { it.component?.className == type.name }
    }

    private fun click(activity: FragmentActivity, id: Int) = click(activity.window.decorView, id)

    /**
     * Waits until the view with this id exists under root; the !! fails the test if it never does.
     */
    private fun click(root: View, id: Int) = waitFor { root.findViewById<View>(id) }!!.performClick()

    /**
     * Looks at every dialog shown so far in the test, not only the one on top.
     */
    private fun consultationShown() = ShadowDialog.getShownDialogs().any { it is ConsultationDialog }

    @Test
    fun govTabShowsModulesAndAdsAndItsButtonsOpenTheirScreens() {
        val activity = start(MainActivity::class.java)
        activity.findViewById<RadioButton>(R.id.main_tab_government_affairs).performClick()
        // The fragment's view is polled because the tab switch attaches the fragment
        // asynchronously.
        val gov = waitFor { activity.supportFragmentManager.fragments.firstOrNull { it is GovernmentAffairs2Fragment }?.view }!!
        // The tab count reaching 4 shows that the module list has arrived; before that the layout
        // may hold fewer tabs.
        val tabs = waitFor { gov.findViewById<TabLayout>(R.id.government_tab_layout).takeIf { it.tabCount == 4 } }!!
        assertEquals(listOf("全部", "公安服务", "社保服务", "市场监管"), (0 until 4).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(3, gov.findViewById<RecyclerView>(R.id.recycler_layout).adapter!!.itemCount)
        // The ad pager only becomes visible once its ads have loaded; exactly one ad page is
        // expected.
        val ads = waitFor { gov.findViewById<IndicatorsViewPager>(R.id.government_ad_pager).takeIf { it.visibility == View.VISIBLE } }!!
        assertEquals(1, ads.adapter!!.count)

        click(gov, R.id.tv_zhinengkefu)
        assertTrue(started(ZwWebViewActivity::class.java)!!.getStringExtra("url_key")!!.startsWith("https://cvd.xiaoduoai.com/"))
        click(gov, R.id.tv_rengong)
        assertTrue(consultationShown())
        click(gov, R.id.tv_xianchangdayin)
        assertNotNull(started(PrintingActivity::class.java))
        click(gov, R.id.tv_xianchangshiping)
        assertNotNull(started(VideoListActivity::class.java))
        click(gov, R.id.iv_right_soushuo)
        // A search from the government tab carries search type "0"; the bus test expects "1" for
        // the other search entry.
        assertEquals("0", started(SearchActivity::class.java)!!.getStringExtra("search_type_key"))
    }

    @Test
    fun petitionAndComplaintNeedALoginAndARealName() {
        val activity = start(MainActivity::class.java)
        // With no login, the petition shortcut leads to the login screen instead.
        click(activity, R.id.petition_text_view)
        assertNotNull(started(LoginActivity::class.java))
        // Logged in but with an empty real name, the complaint shortcut asks for verification.
        login("")
        click(activity, R.id.suggestions_text_view)
        assertNotNull(started(VerifiedActivity::class.java))
        login("张三")
        Thread.sleep(1100) // the shortcuts drop a second tap within one second
        click(activity, R.id.petition_text_view)
        // The expected URL is the backend base URL plus the h5 page route, with the real name and
        // token as query values.
        assertEquals("${server.baseUrl()}h5/index.html#/tipForPetition?username=张三&token=test-token-1",
                started(ZwWebViewActivity::class.java)!!.getStringExtra("url_key"))
        Thread.sleep(1100)
        click(activity, R.id.suggestions_text_view)
        assertTrue(started(ZwWebViewActivity::class.java)!!.getStringExtra("url_key")!!.contains("#/tipForComplaint?username=张三&token=test-token-1"))
    }

    @Test
    fun homeShortcutsOpenTheirScreensAndTheConsultationPopupListsTheMatters() {
        login("张三")
        val activity = start(MainActivity::class.java)
        click(activity, R.id.complaints_text_view)
        assertNotNull(started(MessageBoardActivity::class.java))
        click(activity, R.id.customer_service_layout)
        assertNotNull(started(GovernmentAffairsActivity::class.java))
        click(activity, R.id.intelligent_customer_service_layout)
        assertNotNull(started(AllGovernmentAffairsActivity::class.java))
        click(activity, R.id.on_site_print_layout)
        assertNotNull(started(PrintingActivity::class.java))
        click(activity, R.id.on_site_video_layout)
        assertNotNull(started(VideoListActivity::class.java))
        // The ad image is searched inside the ad pager, so a view with the same id elsewhere
        // cannot match.
        waitFor { activity.findViewById<IndicatorsViewPager>(R.id.ad_view_pager)?.findViewById<View>(R.id.ad_image_view) }!!.performClick()
        assertTrue(started(WebViewActivity::class.java)!!.getStringExtra("url_key")!!.startsWith("${server.baseUrl()}files/pages/ad-"))

        click(activity, R.id.consultation_layout)
        val home = activity.supportFragmentManager.fragments.first { it is HomeFragment }
        // A `by lazy` property keeps its Lazy in a field named with the `$delegate` suffix.
        // Reading value returns the popup that the consultation tap already created.
        val popup = HomeFragment::class.java.getDeclaredField("selectMatterPopup\$delegate").run {
            isAccessible = true
            (get(home) as Lazy<*>).value as SelectMatterPopup
        }
        // Rows load after the popup opens, so the wait needs both conditions: the popup is showing
        // and it holds six rows.
        val rows = waitFor {
            (popup.contentView.findViewById<RecyclerView>(R.id.module_recycler_view).adapter as MultiTypeAdapter)
                    .items.takeIf { popup.isShowing && it.size == 6 }
        }!!
        assertEquals(listOf("总台咨询", "进入总台客服窗口", "社保咨询", "社保卡挂失", "户籍咨询", "迁入落户"),
                rows.map { (it as? Module)?.name ?: (it as Window).name })
        val list = popup.contentView.findViewById<RecyclerView>(R.id.module_recycler_view)
        // The third row opens its page in ZwWebViewActivity, while the fourth row shows the
        // consultation dialog and records its own name as the question.
        waitFor { list.findViewHolderForAdapterPosition(2) }!!.itemView.performClick()
        assertEquals("${server.baseUrl()}files/pages/zx/sb.html", started(ZwWebViewActivity::class.java)!!.getStringExtra("url_key"))
        waitFor { list.findViewHolderForAdapterPosition(3) }!!.itemView.performClick()
        assertNotNull(waitFor { consultationShown().takeIf { it } })
        assertEquals("社保卡挂失", VideoAndIMActivity.question)
    }

    @Test
    fun busCodesLogOutOpenLoginSearchAndTheConsultationDialog() {
        login("张三")
        start(MainActivity::class.java)
        // Code -2 logs out. The server's session for the token is deleted, and the local token and
        // login JSON are both reset to empty strings.
        RxBus.post(Message(-2, Message.Empty()))
        waitFor { LoginLiveData.isLogin.takeIf { !it } }!!
        assertNull(server.find("sessions", "token", "test-token-1"))
        assertEquals("", LoginLiveData.accessToken)
        assertEquals("", LoginLiveData.loginResultJson)

        // Code -1 with this text sends the user to the login screen; code 8 opens search with the
        // type it carries; code 7 shows the consultation dialog.
        RxBus.post(Message(-1, "TOKEN_INVALID"))
        assertNotNull(started(LoginActivity::class.java))
        RxBus.post(Message(8, "1"))
        assertEquals("1", started(SearchActivity::class.java)!!.getStringExtra("search_type_key"))
        RxBus.post(Message(7, Message.Empty()))
        assertNotNull(waitFor { consultationShown().takeIf { it } })

        // A main screen closed within the second before the dialog shows none.
        val closed = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Counting the dialogs first lets the wait below skip any consultation dialog shown
        // earlier in this test.
        val before = ShadowDialog.getShownDialogs().size
        RxBus.post(Message(7, Message.Empty()))
        closed.pause().stop().destroy()
        // The still-open first screen shows its dialog. Waiting for that dialog gives the closed
        // screen the same chance to show one.
        waitFor { ShadowDialog.getShownDialogs().drop(before).firstOrNull { it is ConsultationDialog } }!!
        // Ten rounds of 30 ms of looper time plus real time let any delayed show still pending for
        // the closed screen run before the check.
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30)); Thread.sleep(30) }
        assertTrue(ShadowDialog.getShownDialogs().none { it is ConsultationDialog && it.context === closed.get() })
    }

    @Test
    fun logoutWithAnEndedSessionStillClearsTheLocalLogin() {
        login("张三")
        start(MainActivity::class.java)
        // Removes the first row of the server's sessions table, so the logout request finds no
        // session for the token.
        server.table("sessions").remove(0)
        RxBus.post(Message(-2, Message.Empty()))
        waitFor { LoginLiveData.isLogin.takeIf { !it } }!!
        assertEquals("", LoginLiveData.accessToken)
    }

    @Test
    fun lazyPageSetsTheServerCookiesLoadsItsUrlAndGoesBackFromALoginRedirect() {
        login("张三")
        val activity = start(LazyActivity::class.java)
        val web = activity.findViewById<WebView>(R.id.web_view)
        val url = waitFor { shadowOf(web).lastLoadedUrl }!!
        assertEquals("${server.baseUrl()}files/pages/lanrenfu/index.html", url)
        // The session cookie value is read from the server's account row for user 1. The account
        // cookie is expected as the prefix lrf followed by the user's phone number.
        val session = server.find("lanrenfuAccounts", "userId", "1")!!.get("session").asString
        val cookies = CookieManager.getInstance().getCookie(url)
        assertTrue(cookies, cookies.contains("LRF_ACCOUNT=lrf13800000000") && cookies.contains("LRF_SESSION=$session"))

        val client = shadowOf(web).webViewClient
        val list = "${server.baseUrl()}files/pages/lanrenfu/list.html"
        val login = "${server.baseUrl()}files/pages/lanrenfu/login.html"
        // List and detail pages load normally. Each redirect to the login page is expected to drop
        // the page that led there and reload the one before it: after index, list and detail, the
        // first redirect reloads list and the second reloads index.
        assertFalse(client.shouldOverrideUrlLoading(web, list))
        assertFalse(client.shouldOverrideUrlLoading(web, "${server.baseUrl()}files/pages/lanrenfu/detail.html"))
        assertTrue(client.shouldOverrideUrlLoading(web, login))
        assertEquals(list, shadowOf(web).lastLoadedUrl)
        assertTrue(CookieManager.getInstance().getCookie(list).contains("LRF_SESSION=$session"))
        assertTrue(client.shouldOverrideUrlLoading(web, login))
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        // No page left before the first one: the login page itself loads.
        assertFalse(client.shouldOverrideUrlLoading(web, "${server.baseUrl()}files/pages/lanrenfu/login.html"))
    }
}
