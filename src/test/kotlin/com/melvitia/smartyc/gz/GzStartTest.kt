/*
 * Runs the app's start path against stubs/server: the Application sets up both HTTP clients, the
 * splash restores or drops the saved login before opening MainActivity, the main screen offers the
 * newer version and switches tabs, and the home feed loads news, ads and tiles and refreshes.
 */
package com.melvitia.smartyc.gz

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.lijieandroid.corelib.http.ApiService
import com.lijieandroid.corelib.widget.IndicatorsViewPager
import com.lijieandroid.corelib.widget.RecyclerLayout
import com.melvitia.smartyc.corelib.http.FileApiService
import com.melvitia.smartyc.corelib.BackendTest
import com.melvitia.smartyc.corelib.shownDialog
import com.melvitia.smartyc.corelib.waitFor
import com.melvitia.smartyc.gz.login.bean.LoginResult
import com.melvitia.smartyc.gz.login.data.LoginLiveData
import com.melvitia.smartyc.gz.main.MainActivity
import com.melvitia.smartyc.gz.main.fragment.GovernmentAffairs2Fragment
import com.melvitia.smartyc.gz.main.fragment.HomeFragment
import com.melvitia.smartyc.gz.personal.fragment.MyFragment
import com.melvitia.smartyc.zw.ZwApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GzStartTest : BackendTest() {
    @Test
    fun appStartUpSetsUpTheClientsFromTheBaseUrl() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is Gzapp)
        assertSame(app, ZwApp.context)
        // Both clients use the base URL that startBackend set, which shows the Application's
        // set-up read it.
        assertEquals(server.baseUrl(), ApiService.retrofit.baseUrl().toString())
        assertEquals(server.baseUrl(), FileApiService.retrofit.baseUrl().toString())
    }

    private fun splashThenNext(): String? {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // nextStartedActivity is used up when read, and waitFor continues until the splash has
        // started something.
        return waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }?.component?.className
    }

    @Test
    fun splashRestoresTheSavedLoginAndOpensTheMainScreen() {
        // The saved login is a LoginResult as JSON, which the splash turns back into the login
        // state.
        LoginLiveData.loginResultJson = Gson().toJson(LoginResult(accessToken = "test-token-1", username = "13800000000", userId = "1", nickname = "测试用户"))
        assertEquals(MainActivity::class.java.name, splashThenNext())
        assertTrue(LoginLiveData.isLogin)
        assertEquals("test-token-1", LoginLiveData.accessToken)
        assertEquals("13800000000", LoginLiveData.account)
        assertEquals("1", LoginLiveData.gzid)
    }

    @Test
    fun aMalformedSavedLoginLeavesTheUserLoggedOut() {
        // isLogin is set to true first, so the assertion below shows that the unparsable JSON
        // cleared it.
        LoginLiveData.isLogin = true
        LoginLiveData.loginResultJson = "{\"accessToken\": ["
        assertEquals(MainActivity::class.java.name, splashThenNext())
        assertFalse(LoginLiveData.isLogin)
    }

    private fun fragment(activity: MainActivity, type: Class<*>) =
            activity.supportFragmentManager.fragments.firstOrNull { type.isInstance(it) && !it.isHidden }

    @Test
    fun mainScreenSwitchesTabsAndOffersTheNewerVersion() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The update dialog is identified by its hint view, and the test passes over any other
        // dialog.
        val dialog = shownDialog<Dialog> { it.findViewById<View>(R.id.update_hint_text_view) != null }
        assertEquals("1. 新增便民服务\n2. 修复已知问题", dialog.findViewById<TextView>(R.id.update_hint_text_view).text.toString())
        val badge = activity.findViewById<ImageView>(R.id.new_image_view)
        // The new-version badge is visible until the My tab is opened.
        assertEquals(View.VISIBLE, badge.visibility)
        assertTrue(fragment(activity, HomeFragment::class.java) != null)
        val govTab = activity.findViewById<RadioButton>(R.id.main_tab_government_affairs)
        govTab.performClick()
        // The checked tab's icon bounces: its level starts at 6000 and settles back at 9000.
        assertEquals(6000, govTab.compoundDrawables[1].current.level)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(9000, govTab.compoundDrawables[1].current.level)
        // Tab switches replace fragments through the looper, so the new fragment is waited for.
        waitFor { fragment(activity, GovernmentAffairs2Fragment::class.java) }!!
        activity.findViewById<RadioButton>(R.id.main_tab_my).performClick()
        waitFor { fragment(activity, MyFragment::class.java) }!!
        assertEquals(View.GONE, badge.visibility)
    }

    @Test
    @Config(qualifiers = "h2000dp")
    fun homeFeedShowsAdsNewsAndTilesAndRefreshes() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val feed = activity.findViewById<RecyclerLayout>(R.id.home_recycler_layout)
        // Three news items come from the server's seeded data; ads and tiles are checked
        // separately below.
        waitFor { feed.items.takeIf { it.size == 3 } }!!
        assertEquals("市政府召开常务会议 部署重点工作", (feed.items[0] as com.melvitia.smartyc.gz.news.bean.News).title)
        // The ads and the service tiles come with answers of their own.
        waitFor { activity.findViewById<IndicatorsViewPager>(R.id.ad_view_pager).adapter?.takeIf { it.count == 2 } }!!
        waitFor { activity.findViewById<RecyclerLayout>(R.id.home_service_layout).items.takeIf { it.size == 4 } }!!

        // A new row in the server's news table makes the refreshed feed four items long.
        server.table("news").add(Gson().fromJson("{\"id\": 9, \"title\": \"新消息\", \"type\": \"1\", \"isRecommend\": \"T\", \"isSetTop\": \"T\", \"createdTime\": 1}", JsonObject::class.java))
        feed.autoRefresh()
        waitFor { feed.items.takeIf { it.size == 4 } }!!
    }
}
