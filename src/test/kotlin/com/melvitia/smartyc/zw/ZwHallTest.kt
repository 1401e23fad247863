/*
 * Robolectric tests for the government-affairs hall screens, run against the stub backend from
 * BackendTest. Each test starts a screen, waits for the lists that load asynchronously, taps views
 * found by their visible text, and checks the Intent of the next started activity or the dialog
 * now showing. ZwTestBase holds the shared steps. login sets the LoginLiveData fields the screens
 * read, views flattens a view tree so text and row can search it, and every lookup goes through
 * waitFor so that loads can finish before an assert runs. Within a test, each click is followed by
 * started, dialog or consultation before the next click, because started removes intents from the
 * queue as it reads them.
 */
package com.melvitia.smartyc.zw

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.*
import android.widget.*
import com.lijieandroid.corelib.rx.RxBus
import com.lijieandroid.corelib.widget.IndicatorsViewPager
import com.lijieandroid.corelib.widget.RecyclerLayout
import com.melvitia.smartyc.corelib.WebViewActivity
import com.melvitia.smartyc.corelib.ext.md5
import com.melvitia.smartyc.corelib.BackendTest
import com.melvitia.smartyc.corelib.waitFor
import com.melvitia.smartyc.gz.login.data.LoginLiveData
import com.melvitia.smartyc.zw.inquiries.activity.HandleInquiriesActivity
import com.melvitia.smartyc.zw.inquiries.activity.PrintingActivity
import com.melvitia.smartyc.zw.main.activity.*
import com.melvitia.smartyc.zw.main.dialog.ConsultationDialog
import com.melvitia.smartyc.zw.reservation.activity.ActivityReservationBusiness
import com.melvitia.smartyc.zw.videoNow.VideoListActivity
import com.melvitia.smartyc.zw.web.ZwWebViewActivity
import okhttp3.HttpUrl
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.net.URL

/** What the zw tests share: the stub backend, a login, starting screens and finding rows by their text. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
abstract class ZwTestBase : BackendTest() {
    /**
     * The Robolectric application. Its shadow keeps one queue of activity starts from every
     * screen, and started reads that queue.
     */
    val app get() = RuntimeEnvironment.getApplication()

    /**
     * Sets the three fields the screens read as a signed-in user with gzid 1. The gzid then
     * appears in the expected page URLs as "?gzid=1&time=". Call it before start so the screen
     * sees these values when it first loads.
     */
    fun login() {
        LoginLiveData.accessToken = "test-token-1"
        LoginLiveData.gzid = "1"
        LoginLiveData.isLogin = true
    }

    /**
     * setup runs create, start, resume and visible, so the views exist and the first loads have
     * begun when this returns. A null intent leaves Robolectric to build its default intent.
     */
    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(type, intent).setup().get()

    /** The next started activity of that class (others started meanwhile are passed over). */
    fun started(type: Class<*>): Intent = waitFor {
        // Each nextStartedActivity call removes one intent, so starts of other classes are
        // consumed and lost. generateSequence ends at the first null, which lets waitFor try again
        // until a matching start shows up. The !! fails the test if waitFor returns null.
        generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == type.name }
    }!!

    /**
     * Pre-order depth-first: the root comes first, then each child's subtree in child order. For A
     * with children B (holding C) and D, the list is A, B, C, D, so firstOrNull finds the earliest
     * match in layout order.
     */
    fun views(root: View): List<View> = listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Only a shown TextView whose whole text equals s matches. isShown also needs every ancestor
     * to be visible, and a partial match never counts. Buttons are TextViews, so they are found
     * this way too.
     */
    fun text(root: View, s: String): TextView = waitFor { views(root).firstOrNull { it is TextView && it.isShown && it.text.toString() == s } as TextView? }!!

    /** The list row (child of a RecyclerView) that shows the text. */
    fun row(root: View, s: String): View = waitFor {
        // From each matching text view it walks up the parents to the view whose parent is the
        // RecyclerView, which is that row's item view. A match outside any list gives null, and
        // the next match is tried.
        views(root).filter { it is TextView && it.isShown && it.text.toString() == s }.firstNotNullOfOrNull { v ->
            generateSequence(v) { it.parent as? View }.firstOrNull { it.parent is RecyclerView }
        }
    }!!

    fun root(a: Activity): View = a.window.decorView

    /**
     * Only the most recently created dialog is checked. An older dialog that is still showing is
     * not returned once a newer one exists.
     */
    fun dialog(): Dialog = waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }!!

    /**
     * Subscribe before the action that posts, because the list only collects posts made after this
     * call. The element type is not checked at runtime.
     */
    fun <T> bus(code: Int): MutableList<T> = mutableListOf<T>().also { got -> RxBus.toObservable<T>(code).subscribe { got.add(it) } }
}

class ZwHallTest : ZwTestBase() {

    /**
     * Picks the last shown ConsultationDialog and passes over dialogs of other types shown after
     * it.
     */
    private fun consultation(): ConsultationDialog = waitFor { ShadowDialog.getShownDialogs().lastOrNull { it is ConsultationDialog } as ConsultationDialog? }!!

    @Test
    fun hallShowsModulesWithTheirWindowsAndItsButtonsOpenTheirScreens() {
        // The hall builds page URLs from the gzid set here, so login must come first.
        login()
        val hall = start(MainActivity::class.java)
        // The window list fills from the backend after setup. Waiting for all three items means
        // text and row can find the rows.
        waitFor { hall.findViewById<RecyclerView>(R.id.window_rv).adapter?.takeIf { it.itemCount == 3 } }!!
        text(root(hall), "户籍办理").performClick()
        // The url carries a time parameter that changes from run to run, so only the prefix up to
        // "time=" is compared.
        assertTrue(started(ZwWebViewActivity::class.java).getStringExtra("url_key")!!.startsWith("${server.baseUrl()}files/pages/gov/hj.html?gzid=1&time="))
        // The more control is searched inside this module's row, so the click reaches this module
        // and not another row's control with the same id.
        views(row(root(hall), "公安服务")).first { it.id == R.id.more_text_view }.performClick()
        assertEquals("1", started(AllGovernmentAffairsActivity::class.java).getStringExtra("id_key"))
        hall.findViewById<View>(R.id.appointment_queue_tv).performClick()
        started(ActivityReservationBusiness::class.java)
        hall.findViewById<View>(R.id.advisory_tv).performClick()
        // The consultation opened from the hall's own button carries no government, which shows as
        // an empty governmentId.
        assertEquals("", consultation().governmentId)
        hall.findViewById<View>(R.id.on_site_video_tv).performClick()
        started(VideoListActivity::class.java)
        hall.findViewById<View>(R.id.on_site_print_tv).performClick()
        started(PrintingActivity::class.java)
        // The label is read from resources, so the test follows the string resource rather than a
        // fixed copy of it.
        text(root(hall), hall.getString(R.string.zw_mine)).performClick()
        started(PersonalActivity::class.java)
    }

    @Test
    fun personalAffairsGridOpensItsPagesAndItsButtonsTheMatchingTab() {
        val personal = start(PersonalActivity::class.java)
        val grid = personal.findViewById<RecyclerLayout>(R.id.other_service_layout)
        // The grid gets its six entries asynchronously. A row lookup before that would find
        // nothing to tap.
        waitFor { grid.items.size.takeIf { it == 6 } }!!
        row(root(personal), "网上复议").performClick()
        // This entry is expected to open the general WebViewActivity with about:blank instead of a
        // backend page.
        assertEquals("about:blank", started(WebViewActivity::class.java).getStringExtra("url_key"))
        // Each status button passes its tab index as status_key, and the all button passes 0. The
        // default of -1 tells a missing extra apart from tab 0.
        for ((id, tab) in listOf(R.id.to_be_submitted_tv to 1, R.id.processing_tv to 2, R.id.be_evaluated_tv to 3, R.id.all_tv to 0)) {
            personal.findViewById<View>(id).performClick()
            assertEquals(tab, started(HandleInquiriesActivity::class.java).getIntExtra("status_key", -1))
        }
    }

    @Test
    fun reservationShowsItsBannerAndDialog() {
        val reservation = start(ActivityReservationBusiness::class.java)
        // No wait comes before this assert, so the banner adapter must already hold its one page
        // when setup returns. The dialog, by contrast, is awaited.
        assertEquals(1, reservation.findViewById<IndicatorsViewPager>(R.id.top_banner).adapter!!.count)
        assertTrue(dialog().isShowing)
    }

    @Test
    fun assistedHandlingListsModulesAndAWindowOpensTheConsultationForItsModule() {
        login()
        val assisted = start(GovernmentAffairsActivity::class.java)
        // Waiting for this module's text proves the list has loaded before the rows are tapped.
        text(root(assisted), "社保卡挂失")
        // Two rows are tapped in turn. The consultation opened by the second one must carry
        // government id "1".
        row(root(assisted), "户籍咨询").performClick()
        row(root(assisted), "迁入落户").performClick()
        assertEquals("1", consultation().governmentId)
    }

    @Test
    fun selfServiceListsDepartmentsAndOpensASignedMatterPageOnlyWhenLoggedIn() {
        // Bus code -1 collects login requests. Subscribing before start makes sure the post caused
        // by the tap is caught.
        val toLogin = bus<Any>(-1)
        // id_key "2" chooses which government's departments are listed. The left list must come
        // back with three entries.
        val self = start(AllGovernmentAffairsActivity::class.java, Intent().putExtra("id_key", "2"))
        assertEquals(3, waitFor { self.findViewById<RecyclerLayout>(R.id.left_recycler_layout).items.takeIf { it.isNotEmpty() } }!!.size)
        text(root(self), "城乡居民社保参保登记")
        row(root(self), "社保卡申领").performClick()
        // While logged out, tapping a matter posts to bus -1 and opens no page.
        waitFor { toLogin.takeIf { it.isNotEmpty() } }!!

        login()
        Thread.sleep(1100) // a second tap within one second is dropped
        row(root(self), "社保卡申领").performClick()
        // HttpUrl.parse returns null for a string that is not an http or https URL, and !! turns
        // that into a failure.
        val page = HttpUrl.parse(started(ZwWebViewActivity::class.java).getStringExtra("url_key")!!)!!
        // With the whole query dropped, this compares only the matter's endpoint, leaving out the
        // time and sign parameters.
        assertEquals("${server.baseUrl()}api/user/busi/101", page.newBuilder().query(null).build().toString())
        // The signature rule: upper-case MD5 of gzid, time and the salt, which the server checks.
        val time = page.queryParameter("time")!!
        // Worked example: gzid "1" followed by time "123" and the salt gives "1123YOUR_SIGN_SALT".
        // Its MD5, upper-cased, must equal the sign parameter.
        assertEquals("1${time}YOUR_SIGN_SALT".md5().toUpperCase(), page.queryParameter("sign"))
        // This really loads the signed URL from the stub server. The body names the matter only
        // when the signature matches.
        assertTrue(URL(page.toString()).readText().contains("社保卡申领"))
        // Changing only time, without recomputing sign, makes the server answer with its signature
        // error marker.
        assertTrue(URL(page.newBuilder().setQueryParameter("time", "0").build().toString()).readText().contains("SIGN_ERROR"))
    }

    @Test
    fun govTabWindowsOpenTheirPageTheConsultationAndTheXiaoduoChat() {
        login()
        // Fully qualified, because the zw MainActivity is also imported here.
        val main = start(com.melvitia.smartyc.gz.main.MainActivity::class.java)
        // The tab's id comes from the gz module's R, not the zw one.
        main.findViewById<RadioButton>(com.melvitia.smartyc.gz.R.id.main_tab_government_affairs).performClick()
        text(root(main), "户籍办理").performClick()
        val url = started(ZwWebViewActivity::class.java).getStringExtra("url_key")!!
        assertTrue(url, url.startsWith("${server.baseUrl()}files/pages/gov/hj.html?gzid=1&time="))
        // The row is found once, and its three controls are searched inside it, so every click
        // targets the same module.
        val police = row(root(main), "公安服务")
        views(police).first { it.id == R.id.zw_window_rengong }.performClick()
        assertEquals("1", consultation().governmentId)
        views(police).first { it.id == R.id.zw_window_zhinengzixun }.performClick()
        // The intelligent consultation window opens an outside chat page in ZwWebViewActivity.
        // Only its host prefix is fixed.
        assertTrue(started(ZwWebViewActivity::class.java).getStringExtra("url_key")!!.startsWith("https://cvd.xiaoduoai.com/"))
        views(police).first { it.id == R.id.more_text_view }.performClick()
        assertEquals("1", started(AllGovernmentAffairsActivity::class.java).getStringExtra("id_key"))
    }
}
