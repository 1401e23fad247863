/*
 * Robolectric tests cover search with keywords and history, news tabs and paging, the message
 * inbox, the convenience tab, the in-app update and opened push notifications, all against
 * `server`. logIn sets only the flag, token and gzid that these screens read. Lists are
 * RecyclerLayout items, and their contents are compared through names. Rows are reached through
 * row, which polls until the adapter position has a bound view holder. Since every load is
 * asynchronous, most checks wait until a list reaches the expected content.
 */
package com.melvitia.smartyc.gz

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.justcode.hxl.flowlayout.TagFlowLayout
import com.lijieandroid.corelib.widget.IndicatorsViewPager
import com.lijieandroid.corelib.widget.RecyclerLayout
import com.lijieandroid.corelib.widget.WrapRecyclerView
import com.melvitia.smartyc.corelib.dragUp
import com.melvitia.smartyc.corelib.Setting
import com.melvitia.smartyc.corelib.WebViewActivity
import com.melvitia.smartyc.corelib.ext.md5
import com.melvitia.smartyc.corelib.BackendTest
import com.melvitia.smartyc.corelib.shownDialog
import com.melvitia.smartyc.corelib.waitFor
import com.melvitia.smartyc.gz.login.data.LoginLiveData
import com.melvitia.smartyc.gz.main.MainActivity
import com.melvitia.smartyc.gz.main.SearchActivity
import com.melvitia.smartyc.gz.main.bean.Service
import com.melvitia.smartyc.gz.main.bean.ServiceClasses
import com.melvitia.smartyc.gz.message.activity.MessageActivity
import com.melvitia.smartyc.gz.message.bean.Message
import com.melvitia.smartyc.gz.message.fragment.MessageFragment
import com.melvitia.smartyc.gz.news.activity.NewsActivity
import com.melvitia.smartyc.gz.news.bean.News
import com.melvitia.smartyc.gz.payment.activity.WaterFeeActivity
import com.melvitia.smartyc.gz.personal.activity.SettingActivity
import com.melvitia.smartyc.gz.service.activity.ServiceDetailsActivity
import com.melvitia.smartyc.gz.update.UpdateUtil
import com.melvitia.smartyc.zw.inquiries.activity.HandleDetailsActivity
import com.melvitia.smartyc.zw.main.bean.Business
import com.melvitia.smartyc.zw.web.ZwWebViewActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class MainScreensTest : BackendTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun logIn() {
        LoginLiveData.isLogin = true
        LoginLiveData.accessToken = "test-token-1"
        LoginLiveData.gzid = "1"
    }

    private fun nextStarted(): Intent? = waitFor { shadowOf(app).nextStartedActivity }

    /**
     * The view holder stays null until the row is laid out and bound, so the lookup is polled.
     */
    private fun row(list: RecyclerLayout, position: Int): View =
            waitFor { list.recycleView.findViewHolderForAdapterPosition(position)?.itemView }!!

    /**
     * Maps each known item type to the field it displays. Other items, such as group header
     * strings, pass through unchanged so they compare directly.
     */
    private fun names(items: List<*>) = items.map {
        when (it) {
            is Business -> it.businessName
            is Service -> it.name
            is News -> it.title
            is ServiceClasses -> it.type
            else -> it
        }
    }

    /** Types the words into the search field and presses enter. */
    private fun enter(activity: SearchActivity, words: String) {
        val field = activity.findViewById<EditText>(R.id.search_edit_text)
        field.setText(words)
        // Only a key release is dispatched, and that is what starts the search.
        field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
    }

    /**
     * Typed as nullable so waits can poll before the results list exists.
     */
    private fun results(activity: SearchActivity) = activity.findViewById<RecyclerLayout?>(R.id.search_result_recycler_layout)

    @Test
    fun searchShowsKeywordsGroupsTheHitsHighlightsANewSearchAndOpensHits() {
        logIn()
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val tags = activity.findViewById<TagFlowLayout>(R.id.key_word_layout)
        waitFor { tags.childCount.takeIf { it == 4 } }!!
        assertEquals("停车", (tags.getChildAt(1) as TextView).text.toString())

        enter(activity, "社保")
        // Hits are expected grouped, each group header followed by its hits.
        waitFor { results(activity)?.items?.takeIf { names(it) == listOf("政务", "社保卡申领", "城乡居民社保参保登记", "便民服务", "社保查询") } }!!

        tags.getChildAt(1).performClick()
        val list = results(activity)!!
        // A keyword tag runs a new search with its word.
        waitFor { list.items.takeIf { names(it) == listOf("政务", "临时占道停车审批", "看点咨询", "城区新增三处公共停车场") } }!!
        val name = row(list, 1).findViewById<TextView>(R.id.government_affairs_name_text_view).text as Spanned
        // Exactly one colour span must cover exactly the searched word in the hit's name.
        val span = name.getSpans(0, name.length, ForegroundColorSpan::class.java).single()
        assertEquals("停车", name.subSequence(name.getSpanStart(span), name.getSpanEnd(span)).toString())

        row(list, 1).performClick()
        val intent = nextStarted()!!
        assertEquals(ZwWebViewActivity::class.java.name, intent.component!!.className)
        val url = Uri.parse(intent.getStringExtra("url_key"))
        // The signature is the uppercase md5 of gzid, then the time query value, then the fixed
        // suffix. For gzid 1 and time t, that is md5("1" + t + suffix).
        assertEquals("${Setting.baseUrl}api/user/busi/103", url.buildUpon().clearQuery().build().toString())
        assertEquals("1", url.getQueryParameter("gzid"))
        assertEquals("1${url.getQueryParameter("time")}SIGN_SALT_PLACEHOLDER".md5().toUpperCase(), url.getQueryParameter("sign"))

        tags.getChildAt(2).performClick()
        // The third tag yields a convenience group, whose hit opens the water fee screen.
        waitFor { list.items.takeIf { names(it) == listOf("便民服务", "水费缴纳") } }!!
        row(list, 1).performClick()
        assertEquals(WaterFeeActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun searchHistoryKeepsTheFirstSearchOrderWithoutRepeatsAndResultsKeepToTheAskedType() {
        // This screen is opened for news only, so a word with no news hits gives an empty list.
        val news = Intent(app, SearchActivity::class.java).putExtra(SearchActivity.SEARCH_TYPE_KEY, SearchActivity.SEARCH_TYPE_NEWS)
        val activity = Robolectric.buildActivity(SearchActivity::class.java, news).setup().get()
        enter(activity, "停车")
        waitFor { results(activity)?.items?.takeIf { names(it) == listOf("看点咨询", "城区新增三处公共停车场") } }!!
        enter(activity, "社保")
        waitFor { results(activity)!!.items.takeIf { it.isEmpty() } }!!
        enter(activity, "停车")
        waitFor { results(activity)!!.items.takeIf { it.size == 2 } }!!
        // Searching a word again neither repeats it nor moves it: history keeps the order of first
        // searches.
        assertEquals(listOf("停车", "社保"), activity.findViewById<WrapRecyclerView>(R.id.search_history_recycler_view).items)

        val again = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        // A new screen shows the same history, so it is stored beyond the activity, and clearing
        // it is likewise seen by a fresh screen.
        assertEquals(listOf("停车", "社保"), again.findViewById<WrapRecyclerView>(R.id.search_history_recycler_view).items)
        again.findViewById<View>(R.id.clear_history_button).performClick()
        waitFor { again.findViewById<View>(R.id.search_history_history).takeIf { it.visibility == View.GONE } }!!
        assertEquals(View.GONE, Robolectric.buildActivity(SearchActivity::class.java).setup().get()
                .findViewById<View>(R.id.search_history_history).visibility)
    }

    /**
     * A page's fragment may not exist or have a view yet, so getOrNull lets the wait poll.
     */
    private fun newsList(activity: NewsActivity, page: Int) =
            waitFor { activity.fragmentList.getOrNull(page)?.view?.findViewById<RecyclerLayout>(R.id.news_recycler_layout) }!!

    @Test
    fun newsShowsTheTypesAsTabsWithTheirListsAndAdsAndOpensAnItem() {
        val activity = Robolectric.buildActivity(NewsActivity::class.java).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.news_tab_layout)
        waitFor { tabs.tabCount.takeIf { it == 2 } }!!
        assertEquals(listOf("要闻", "民生"), (0..1).map { tabs.getTabAt(it)!!.text.toString() })
        val first = newsList(activity, 0)
        waitFor { first.items.takeIf { it.size == 5 } }!!
        assertEquals("市政府召开常务会议 部署重点工作", (first.items[0] as News).title)
        // The ads come with an answer of their own.
        waitFor { activity.findViewById<IndicatorsViewPager>(R.id.news_ad_pager).adapter?.takeIf { it.count == 1 } }!!

        tabs.getTabAt(1)!!.select()
        val second = newsList(activity, 1)
        waitFor { second.items.takeIf { names(it) == listOf("市民服务中心延长办事时间") } }!!

        row(first, 0).performClick()
        val intent = nextStarted()!!
        assertEquals(ZwWebViewActivity::class.java.name, intent.component!!.className)
        // The detail URL names the first item's newsId.
        assertEquals("${Setting.baseUrl}h5/index.html#/newsDetal?newsId=1&token=999999999", intent.getStringExtra("url_key"))
    }

    @Test
    fun newsWithoutTypesShowsNoTabs() {
        // Removes every row of the news types table, so the pager gets an adapter but no tabs.
        server.table("newsTypes").let { while (it.size() > 0) it.remove(0) }
        val activity = Robolectric.buildActivity(NewsActivity::class.java).setup().get()
        waitFor { activity.findViewById<ViewPager>(R.id.viewpager).adapter }!!
        assertEquals(0, activity.findViewById<TabLayout>(R.id.news_tab_layout).tabCount)
    }

    /**
     * Collects the text of every TextView in the tree, depth-first, including EditText fields.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Each added row is of type "1", not set on top, and uses its id as its created time.
     */
    private fun addNews(id: Int) = server.table("news").add(Gson().fromJson(
            "{\"id\": $id, \"title\": \"新闻$id\", \"type\": \"1\", \"isSetTop\": \"F\", \"createdTime\": $id}", JsonObject::class.java))

    @Test
    fun newsPagingStopsOnAnEmptyPage() {
        (101..115).forEach { addNews(it) }
        val activity = Robolectric.buildActivity(NewsActivity::class.java).setup().get()
        val list = newsList(activity, 0)
        waitFor { list.items.takeIf { it.size == 20 } }!!
        // With the fifteen added rows, the first page fills to twenty items and the footer invites
        // loading more.
        assertTrue("上拉加载更多" in texts(list.refreshLayout))

        // The next page comes back empty, so the footer says there is no more data and the count
        // stays twenty.
        dragUp(list)
        waitFor { texts(list.refreshLayout).takeIf { "没有更多数据了" in it } }!!
        assertEquals(20, list.items.size)

        // Even with a new row on the server, a drag after an empty page loads nothing; the idle
        // rounds give any stray load time to land before the count is checked.
        addNews(116)
        dragUp(list)
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(50) }
        assertEquals(20, list.items.size)
    }

    @Test
    fun messageInboxListsTheUsersMessagesAndMarksAnOpenedUnreadOneRead() {
        logIn()
        // Recreated (as on a rotation), the screen keeps the one restored list.
        val activity = Robolectric.buildActivity(MessageActivity::class.java).setup().recreate().get()
        // Recreation leaves exactly one MessageFragment instead of adding a second.
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is MessageFragment })
        val list = activity.findViewById<RecyclerLayout>(R.id.message_recycler_layout)
        waitFor { list.items.takeIf { it.size == 3 } }!!
        assertEquals(listOf("办件进度通知", "系统通知", "预约提醒"), list.items.map { (it as Message).title })

        row(list, 0).findViewById<TextView>(R.id.message_check_text_view).performClick()
        // Opening the first, unread message marks it read on the server and expands its full text,
        // while the third message stays unread.
        waitFor { server.find("messages", "messageId", "1").get("readState").asString.takeIf { it == "Y" } }!!
        assertEquals(View.VISIBLE, row(list, 0).findViewById<View>(R.id.message_content_full_text_view).visibility)
        assertEquals("N", server.find("messages", "messageId", "3").get("readState").asString)
    }

    @Test
    fun convenienceTabShowsServicesAndWeatherAndOpensAServiceByItsJoinType() {
        // A service may come with an empty icon: its row shows the name alone.
        server.find("serviceClasses", "id", "2")!!.getAsJsonArray("servicesList")[0].asJsonObject.addProperty("icon", "")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<RadioButton>(R.id.main_tab_convenient).performClick()
        // The class column holds three items: the hot-services header and two classes.
        val classes = waitFor { activity.findViewById<RecyclerLayout?>(R.id.service_classes_recycler_view)?.takeIf { it.items.size == 3 } }!!
        val services = activity.findViewById<RecyclerLayout>(R.id.service_recycler_view)
        val hot = listOf("生活缴费", "家庭服务", "帮办服务")
        waitFor { services.items.takeIf { names(it) == hot } }!!
        waitFor { activity.findViewById<TextView>(R.id.city_name_text_view).takeIf { it.text.toString() == "永川" } }!!
        assertEquals("小雨", activity.findViewById<TextView>(R.id.weather_text_view).text.toString())
        assertEquals("12~16℃", activity.findViewById<TextView>(R.id.weather_temp_text_view).text.toString())

        // The "热门服务" header is position 0 of the class column, the classes follow.
        row(classes, 2).performClick()
        waitFor { services.items.takeIf { names(it) == listOf("家政保洁", "管道疏通") } }!!
        (row(classes, 0) as ViewGroup).getChildAt(0).performClick()
        waitFor { services.items.takeIf { names(it) == hot } }!!
        // A home tile names the class to show.
        activity.switchToConvenientFragment("家庭服务")
        waitFor { services.items.takeIf { names(it) == listOf("家政保洁", "管道疏通") } }!!
        Thread.sleep(1100) // the header takes one tap a second
        (row(classes, 0) as ViewGroup).getChildAt(0).performClick()
        waitFor { services.items.takeIf { names(it) == hot } }!!
        // Drains started intents, so the open calls below see only the services they tap.
        while (shadowOf(app).nextStartedActivity != null) Unit

        // Each hot row holds its own grid of services; a service is tapped inside its row's grid,
        // and the started intent is returned.
        fun open(hotRow: Int, service: Int): Intent {
            val grid = row(services, hotRow).findViewById<RecyclerView>(R.id.service_recycler_view)
            waitFor { grid.findViewHolderForAdapterPosition(service)?.itemView }!!.performClick()
            return nextStarted()!!
        }
        val details = open(1, 0)
        assertEquals(ServiceDetailsActivity::class.java.name, details.component!!.className)
        // This service opens its details screen with id 21 and the single-supplier flag set.
        assertEquals(21, details.getIntExtra("id_key", 0))
        assertTrue(details.getBooleanExtra("is_single_supplier_key", false))
        assertEquals(WaterFeeActivity::class.java.name, open(0, 1).component!!.className)
        val web = open(2, 0)
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals("${server.baseUrl()}files/pages/shebao.html", web.getStringExtra("url_key"))
    }

    @Test
    fun settingsUpdateDownloadsTheNewerApkAndStartsTheInstaller() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The device's storage, with its Download folder, where UpdateUtil keeps the apk.
        val apk = File(UpdateUtil::class.java.getDeclaredField("apkFilePath").apply { isAccessible = true }.get(null) as String)
        apk.parentFile.mkdirs()
        ShadowEnvironment.setExternalStorageDirectory(apk.parentFile.parentFile.toPath())

        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.update_layout).performClick()
        // Picks the update dialog by its hint view, since other dialogs may also be showing.
        val dialog = shownDialog<Dialog> { it.findViewById<View>(R.id.update_hint_text_view) != null }
        assertEquals("1. 新增便民服务\n2. 修复已知问题", dialog.findViewById<TextView>(R.id.update_hint_text_view).text.toString())
        dialog.findViewById<View>(R.id.update_text_view).performClick()

        // The installer is started with a content URI and the apk MIME type, not with a file path.
        val intent = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("content", intent.data!!.scheme)
        // The downloaded file must equal, byte for byte, the apk the test server serves.
        assertArrayEquals(File("stubs/server/files/apk/app-1.1.apk").readBytes(), apk.readBytes())
    }

    /**
     * The package is set so that only this app's receiver gets the broadcast; the extra is added
     * only when it is given.
     */
    private fun push(extra: String?) = Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app.packageName)
            .apply { extra?.let { putExtra("cn.jpush.android.EXTRA", it) } }

    @Test
    fun anOpenedPushOpensTheBusinessProgressItNames() {
        // A message of type 1 opens the handling details screen for the progress id it carries.
        app.sendBroadcast(push("{\"msgType\": \"1\", \"userId\": \"1\", \"userBusinessProgressId\": \"57\"}"))
        val intent = nextStarted()!!
        assertEquals(HandleDetailsActivity::class.java.name, intent.component!!.className)
        assertEquals("57", intent.getStringExtra(HandleDetailsActivity.BUSINESS_ID_KEY))
    }

    @Test
    fun aPushWithoutItsExtraOpensNothing() {
        // First proves that a receiver exists, so the empty result below comes from the missing
        // extra, not from an unhandled broadcast.
        assertTrue(shadowOf(app).hasReceiverForIntent(push(null)))
        app.sendBroadcast(push(null))
        // Running the main looper delivers the broadcast before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
