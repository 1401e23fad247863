/*
 * Tests the application-tracking screens: the status tabs, a detail page with its progress, QR
 * code and rating, the rejected case with its edit page, and the printing list. It relies on
 * ZwTestBase for login, start, started, root, text, row and server. Each screen is built with
 * start, and its content is polled with waitFor or shown because it arrives after the server
 * answers. A finished interaction is confirmed against the server's stored record and by reopening
 * the screen.
 */
package com.melvitia.smartyc.zw

import android.content.Intent
import android.support.v4.view.ViewPager
import android.widget.*
import com.lijieandroid.corelib.widget.RecyclerLayout
import com.melvitia.smartyc.corelib.waitFor
import com.melvitia.smartyc.zw.inquiries.activity.*
import com.melvitia.smartyc.zw.inquiries.bean.Handle
import com.melvitia.smartyc.zw.inquiries.fragment.HandleInquiriesListFragment
import com.melvitia.smartyc.zw.web.ZwWebViewActivity
import org.junit.Assert.*
import org.junit.Test

class HandleInquiriesTest : ZwTestBase() {

    /**
     * Finds the list page whose arguments carry the given status_key. The fragment's view is
     * itself the RecyclerLayout, and it is null until the pager has created that page.
     */
    private fun tab(a: HandleInquiriesActivity, status: String): RecyclerLayout = waitFor {
        a.supportFragmentManager.fragments.filterIsInstance<HandleInquiriesListFragment>()
                .firstOrNull { it.arguments?.getString("status_key") == status }?.view as RecyclerLayout?
    }!!

    private fun details(id: String) = start(HandleDetailsActivity::class.java, Intent().putExtra("business_id_key", id))

    /**
     * Polls until the TextView shows exactly s, then returns it.
     */
    private fun shown(a: android.app.Activity, id: Int, s: String) = waitFor { a.findViewById<TextView>(id).takeIf { it.text.toString() == s } }!!

    @Test
    fun myApplicationsByStatusTabWithTheirLabelsAndColours() {
        login()
        // Starting with status_key 2 selects the page listing status "03".
        val a = start(HandleInquiriesActivity::class.java, Intent().putExtra("status_key", 2))
        val processing = tab(a, "03")
        assertEquals(listOf("城乡居民社保参保登记"), waitFor { processing.items.takeIf { it.isNotEmpty() } }!!.map { (it as Handle).businessName })

        a.findViewById<ViewPager>(R.id.inquiries_view_pager).currentItem = 0
        val all = tab(a, "all")
        // All five rows need view holders. One missing row makes the whole map return null, so
        // waitFor tries again.
        val rows = waitFor { (0 until 5).map { all.recycleView.findViewHolderForAdapterPosition(it)?.itemView ?: return@waitFor null } }!!
        val status = rows.map { it.findViewById<TextView>(R.id.current_status_tv) }
        assertEquals(listOf("已驳回", "已办结", "待评价", "办理中", "待提交"), status.map { it.text.toString() })
        val accent = a.getColor(R.color.colorAccent)
        // The first status uses colorOrange, the last uses colorLightOrange and the middle three
        // use colorAccent.
        assertEquals(listOf(a.getColor(R.color.colorOrange), accent, accent, accent, a.getColor(R.color.colorLightOrange)),
                status.map { it.currentTextColor })
        // The fifth row is business "1".
        rows[4].performClick()
        assertEquals("1", started(HandleDetailsActivity::class.java).getStringExtra("business_id_key"))
    }

    @Test
    fun detailShowsProgressAndQrCodeAndARatingIsStoredAndShown() {
        login()
        val d = details("3")
        shown(d, R.id.business_name_tv, "个体工商户设立登记")
        assertEquals("YC20181103003", d.findViewById<TextView>(R.id.item_no_tv).text.toString())
        assertEquals("待评价", d.findViewById<TextView>(R.id.business_status_tv).text.toString())
        assertNotNull(d.findViewById<ImageView>(R.id.QR_code_iv).drawable)
        assertTrue(d.findViewById<TextView>(R.id.handle_address_tv).text.contains("市民中心三楼C区"))
        // Waits until a progress step's text appears somewhere under the screen's root.
        text(root(d), "审核通过")
        d.findViewById<TextView>(R.id.action_button_tv).performClick()
        // started returns the intent that launched EvaluatedActivity, and start builds the
        // activity from it.
        val e = start(EvaluatedActivity::class.java, started(EvaluatedActivity::class.java))
        e.findViewById<RatingBar>(R.id.processing_speed_rb).rating = 4f
        e.findViewById<RatingBar>(R.id.platform_services_rb).rating = 5f
        e.findViewById<EditText>(R.id.evaluated_content_et).setText("很满意")
        e.findViewById<TextView>(R.id.confirm_submit_button).performClick()
        waitFor { e.isFinishing.takeIf { it } }!!
        val stored = server.find("userBusinesses", "id", "3")!!
        // Submitting the rating moves the stored orderStatus to "06" and stores speedStar 4 under
        // evaluate.
        assertEquals("06", stored.get("orderStatus").asString)
        assertEquals(4, stored.getAsJsonObject("evaluate").get("speedStar").asInt)

        val rated = details("3")
        shown(rated, R.id.handle_evaluated_tv, "很满意")
        // handle_evaluated_layout holds its own processing_speed_rb, so the lookup goes through
        // it.
        assertEquals(4f, rated.findViewById<android.view.View>(R.id.handle_evaluated_layout).findViewById<RatingBar>(R.id.processing_speed_rb).rating)
        assertEquals("已办结", rated.findViewById<TextView>(R.id.business_status_tv).text.toString())
    }

    @Test
    fun aRejectedApplicationShowsItsReasonAndOpensItsEditPage() {
        login()
        val d = details("5")
        shown(d, R.id.turn_down_info_tv, "照片不清晰")
        d.findViewById<TextView>(R.id.action_button_tv).performClick()
        // The edit page URL for business 5 is the base URL + api/free/gov/toItemPage/5/1.
        assertEquals("${server.baseUrl()}api/free/gov/toItemPage/5/1", started(ZwWebViewActivity::class.java).getStringExtra("url_key"))
    }

    @Test
    fun printingListsTheFinishedOnesAndShowsTheQrTicket() {
        login()
        val p = start(PrintingActivity::class.java)
        text(root(p), "个体工商户设立登记")
        // Clicks the row that shows this text.
        row(root(p), "临时占道停车审批").performClick()
        val ticket = start(PrintingDetailsActivity::class.java, started(PrintingDetailsActivity::class.java))
        waitFor { ticket.findViewById<ImageView>(R.id.QR_code_iv).drawable }!!
        assertTrue(ticket.findViewById<TextView>(R.id.handle_phone_tv).text.contains("023-1110000"))
    }
}
