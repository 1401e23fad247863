/*
 * Tests the service screens (supplier lists, details and keyword search) against the seeded
 * services of the BackendTest server. Activities are built directly from intents carrying the
 * extras the screens read: service_id_key, id_key and is_single_supplier_key. Every check that
 * depends on data first polls with waitFor, because lists and details fill in after the requests
 * answer. Navigation is checked through the shadow application's queue of started activities,
 * which nextStarted takes one at a time.
 */
package com.melvitia.smartyc.gz

import android.content.Intent
import com.lijieandroid.corelib.widget.IndicatorsViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.lijieandroid.corelib.widget.RecyclerLayout
import com.melvitia.smartyc.corelib.WebViewActivity
import com.melvitia.smartyc.corelib.BackendTest
import com.melvitia.smartyc.corelib.dialogAfter
import com.melvitia.smartyc.corelib.waitFor
import com.melvitia.smartyc.gz.main.bean.Service
import com.melvitia.smartyc.gz.service.activity.ServiceDetailsActivity
import com.melvitia.smartyc.gz.service.activity.ServiceSearchActivity
import com.melvitia.smartyc.gz.service.activity.ServicesSuppliersListActivity
import com.melvitia.smartyc.gz.service.bean.ServiceSupplier
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The h2000dp qualifier gives a tall screen, so every row is laid out and
 * findViewHolderForAdapterPosition can return it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ServiceTest : BackendTest() {
    /**
     * Polls because a view holder exists only once the row is laid out, then returns its itemView
     * for clicking.
     */
    private fun row(rv: RecyclerView, position: Int): View =
            waitFor { rv.findViewHolderForAdapterPosition(position)?.itemView }!!

    private fun nextStarted(): Intent = waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }!!

    /**
     * With single true the id is a service (21 and 31 below); with single false it is a supplier
     * (3 and 99).
     */
    private fun details(id: Int, single: Boolean) = Robolectric.buildActivity(ServiceDetailsActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ServiceDetailsActivity::class.java)
                    .putExtra("id_key", id).putExtra("is_single_supplier_key", single)).setup().get()

    @Test
    fun suppliersOfAServiceOpenTheirDetails() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ServicesSuppliersListActivity::class.java)
                .putExtra("service_id_key", 22).putExtra("service_name_key", "管道疏通")
        val activity = Robolectric.buildActivity(ServicesSuppliersListActivity::class.java, intent).setup().get()
        // The title comes from service_name_key.
        assertEquals("管道疏通", activity.title.toString())
        val list = activity.findViewById<RecyclerLayout>(R.id.publish_service_recycler_view)
        waitFor { list.items.takeIf { it.size == 2 } }!!
        assertEquals(listOf("顺畅疏通", "快通管道"), list.items.map { (it as ServiceSupplier).name })
        row(list.recycleView, 0).performClick()
        val next = nextStarted()
        assertEquals(ServiceDetailsActivity::class.java.name, next.component!!.className)
        // The first supplier row opens details with the supplier's id 3, not the service id 22.
        assertEquals(3, next.getIntExtra("id_key", 0))

        val detail = Robolectric.buildActivity(ServiceDetailsActivity::class.java, next).setup().get()
        // The title is filled after the detail request answers, so it is polled until it is
        // non-empty.
        waitFor { detail.findViewById<TextView>(R.id.service_title).text.toString().takeIf { it.isNotEmpty() } }
        assertEquals("顺畅疏通", detail.findViewById<TextView>(R.id.service_title).text.toString())
        assertEquals("南岸区、巴南区", detail.findViewById<TextView>(R.id.service_area_text_view).text.toString())
        assertEquals("13612345678", detail.findViewById<TextView>(R.id.phone_text_view).text.toString())
        // Supplier 3 has one image in the pager, while service 21 below has two.
        assertEquals(1, detail.findViewById<IndicatorsViewPager>(R.id.service_images_pager).adapter!!.count)
    }

    @Test
    fun aSingleSupplierServiceShowsItsOnlySupplier() {
        val detail = details(21, true)
        waitFor { detail.findViewById<TextView>(R.id.service_title).text.toString().takeIf { it.isNotEmpty() } }
        assertEquals("安心家政", detail.findViewById<TextView>(R.id.service_title).text.toString())
        assertEquals("李阿姨", detail.findViewById<TextView>(R.id.contacts_text_view).text.toString())
        assertEquals(2, detail.findViewById<IndicatorsViewPager>(R.id.service_images_pager).adapter!!.count)
    }

    @Test
    fun aServiceWithoutSuppliersOrAnUnknownSupplierIsReported() {
        // Service 31 has no suppliers and supplier 99 does not exist. The first dialog is
        // dismissed, so it is not the one still showing when the second case is checked.
        dialogAfter("暂无数据") { details(31, true) }.dismiss()
        dialogAfter("服务商不存在") { details(99, false) }
    }

    @Test
    fun searchFindsServicesByKeywordAndRowsOpenWhatTheirJoinTypeNames() {
        val activity = Robolectric.buildActivity(ServiceSearchActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerLayout>(R.id.service_search_recycler_layout)
        val search = activity.findViewById<EditText>(R.id.search_edit_text)

        search.setText("管道")
        // Each keyword must narrow the list to one service with the expected id. A row opens a
        // screen that depends on its service: 22 opens the supplier list, 21 opens single-supplier
        // details, and 31 opens a plain WebViewActivity.
        waitFor { list.items.takeIf { it.size == 1 && (it[0] as Service).id == 22 } }!!
        row(list.recycleView, 0).performClick()
        assertEquals(ServicesSuppliersListActivity::class.java.name, nextStarted().component!!.className)

        search.setText("保洁")
        waitFor { list.items.takeIf { it.size == 1 && (it[0] as Service).id == 21 } }!!
        row(list.recycleView, 0).performClick()
        val single = nextStarted()
        assertEquals(ServiceDetailsActivity::class.java.name, single.component!!.className)
        assertEquals(true, single.getBooleanExtra("is_single_supplier_key", false))

        search.setText("社保")
        waitFor { list.items.takeIf { it.size == 1 && (it[0] as Service).id == 31 } }!!
        row(list.recycleView, 0).performClick()
        assertEquals(WebViewActivity::class.java.name, nextStarted().component!!.className)
    }
}
