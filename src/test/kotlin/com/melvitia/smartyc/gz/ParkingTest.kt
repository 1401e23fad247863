/*
 * Drives the parking flow through Robolectric screens against the test backend that BackendTest
 * provides: binding a first car with the plate keyboard, paying a parking order through the pay
 * center, the exit countdown that payment starts, and the limits of the plate list. Each test
 * seeds the saved plates in ParkPrefs and sets LicensePlateData to the same string before building
 * a screen. Robolectric does not launch started activities, so each test takes the next started
 * intent and builds the target activity from it, handing one screen to the next in the app's own
 * order.
 */
package com.melvitia.smartyc.gz

import android.app.Dialog
import android.content.Intent
import android.inputmethodservice.KeyboardView
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.lijieandroid.corelib.os.PropertyBySharedPref
import com.melvitia.smartyc.corelib.BackendTest
import com.melvitia.smartyc.corelib.dialogAfter
import com.melvitia.smartyc.corelib.shownDialog
import com.melvitia.smartyc.corelib.waitFor
import com.melvitia.smartyc.gz.login.data.LoginLiveData
import com.melvitia.smartyc.gz.parking.data.LicensePlateData
import com.melvitia.smartyc.gz.parking.activity.ConfirmOrderActivity
import com.melvitia.smartyc.gz.parking.activity.LicensePlateActivity
import com.melvitia.smartyc.gz.parking.activity.LicensePlateEntryActivity
import com.melvitia.smartyc.gz.parking.activity.ParkMapViewActivity
import com.melvitia.smartyc.gz.parking.activity.ParkOrderActivity
import com.melvitia.smartyc.gz.parking.activity.PaySuccessActivity
import com.melvitia.smartyc.gz.parking.activity.PaymentRecordsActivity
import com.melvitia.smartyc.gz.payment.activity.PayCenterActivity
import com.melvitia.smartyc.gz.payment.bean.PaymentOrderRequest
import com.melvitia.smartyc.gz.widget.XKeyboardView
import com.melvitia.smartyc.gz.widget.licenseplate.LicensePlateEntryLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The app's own saved values, read and written the way its screens do. */
object ParkPrefs {
    /**
     * Holds the bound plates as a JSON array string, as the checks below show; deleting the last
     * plate leaves an empty string rather than "[]".
     */
    var licensePlateString by PropertyBySharedPref(default = "")
    /**
     * Exit deadline in epoch milliseconds; 0 means no countdown, and it is what a screen writes
     * back when it finds a deadline already past.
     */
    var parkOutTime by PropertyBySharedPref(default = 0L)
}

/**
 * The tall screen qualifier lets lists lay out every row, so findViewHolderForAdapterPosition
 * finds a holder without scrolling.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ParkingTest : BackendTest() {
    @Before
    fun setUp() {
        LoginLiveData.accessToken = "test-token-1"
        LoginLiveData.account = "13800000000"
    }

    @After
    fun tearDown() {
        // Resets the Alipay answer, so a test that sets none gets the unpaid result that
        // PaymentTest expects by default.
        PayTask.setResultForTest(null, null, null)
    }

    /**
     * nextStartedActivity removes the oldest queued start from the shadow application, so each
     * call consumes exactly one start, and the !! fails the test if none comes.
     */
    private fun nextStarted(): Intent = waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }!!

    /**
     * findViewHolderForAdapterPosition gives null until the row is bound and laid out, and that
     * null is what waitFor is given to wait past.
     */
    private fun row(rv: RecyclerView, position: Int): View =
            waitFor { rv.findViewHolderForAdapterPosition(position)?.itemView }!!

    /** Presses a key of the plate keyboard as KeyboardView reports it. */
    private fun press(keyboard: XKeyboardView, code: Int) {
        // getOnKeyboardActionListener is protected in KeyboardView, so it is fetched by reflection
        // and made accessible; calling onKey on it feeds the code as a touched key would, with no
        // key codes array.
        val getter = KeyboardView::class.java.getDeclaredMethod("getOnKeyboardActionListener").apply { isAccessible = true }
        (getter.invoke(keyboard) as KeyboardView.OnKeyboardActionListener).onKey(code, null)
    }

    @Test
    fun firstUseBindsACarWithThePlateKeyboardThenShowsTheOrder() {
        ParkPrefs.licensePlateString = ""
        LicensePlateData.value = ""
        lateinit var map: ParkMapViewActivity
        // The map screen is built inside the block, so the dialog it shows on opening with no
        // bound car is the one returned; map is assigned there and checked at the end.
        val dialog = dialogAfter("第一次使用，是否绑定车辆") { map = Robolectric.buildActivity(ParkMapViewActivity::class.java).setup().get() }
        dialog.findViewById<View>(R.id.confirm_button).performClick()
        val entryIntent = nextStarted()
        assertEquals(LicensePlateEntryActivity::class.java.name, entryIntent.component!!.className)

        val entry = Robolectric.buildActivity(LicensePlateEntryActivity::class.java, entryIntent).setup().get()
        val layout = entry.findViewById<LicensePlateEntryLayout>(R.id.entry_layout)
        val keyboard = entry.findViewById<XKeyboardView>(R.id.view_keyboard)
        // Keys are pressed only once the entry view has been measured; takeIf turns a zero width
        // into the null that waitFor waits past.
        waitFor { layout.findViewById<View>(R.id.entry_view).takeIf { it.measuredWidth > 0 } }!!
        press(keyboard, 28189) // 渝 on the province keyboard
        assertTrue(keyboard.keyboard.keys.any { it.label == "A" }) // letters and digits from the second slot on
        press(keyboard, 66)    // B
        press(keyboard, -5)    // delete takes the B away, and the next key goes in its place
        assertEquals("渝", layout.text)
        // Codes 65 and 49 to 53 are A and 1 to 5; the dot after the second slot is never typed but
        // appears in the layout's text, so these six presses give "渝A·12345".
        for (code in listOf(65, 49, 50, 51, 52, 53)) press(keyboard, code)
        assertEquals("渝A·12345", layout.text)
        // a new layout pass keeps what was typed
        val entryView = layout.findViewById<View>(R.id.entry_view)
        // Forces one more layout of the entry view and waits until it has run before checking the
        // text again.
        entryView.requestLayout()
        waitFor { entryView.takeIf { !it.isLayoutRequested } }!!
        assertEquals("渝A·12345", layout.text)
        entry.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.confirm_add, 0)
        assertTrue(entry.isFinishing)
        // The confirm item saves the list as a JSON array, here of one plate, and finishes the
        // entry screen.
        assertEquals("[\"渝A·12345\"]", ParkPrefs.licensePlateString)

        // The map screen closes once a car is bound, and the next start is the order screen.
        waitFor { map.isFinishing.takeIf { it } }!!
        assertEquals(ParkOrderActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun theOrderIsPaidAndTheExitCountdownRuns() {
        ParkPrefs.licensePlateString = "[\"渝A·12345\",\"渝B·67890\"]"
        ParkPrefs.parkOutTime = 0L
        LicensePlateData.value = ParkPrefs.licensePlateString
        // 9000 is Alipay's success status; the success toast below shows the pay center takes it
        // as paid.
        PayTask.setResultForTest("9000", "", "{}")
        val order = Robolectric.buildActivity(ParkOrderActivity::class.java).setup().get()
        assertEquals("渝A·12345", order.findViewById<TextView>(R.id.license_plate_number_text_view).text.toString())
        order.findViewById<Button>(R.id.pay_button).performClick()
        val confirmIntent = nextStarted()
        assertEquals(ConfirmOrderActivity::class.java.name, confirmIntent.component!!.className)

        val confirm = Robolectric.buildActivity(ConfirmOrderActivity::class.java, confirmIntent).setup().get()
        assertEquals("渝A·12345", confirm.findViewById<TextView>(R.id.license_plate_text_view).text.toString())
        confirm.findViewById<Button>(R.id.pay_button).performClick()
        val payIntent = nextStarted()
        val request = payIntent.getParcelableExtra<PaymentOrderRequest>("order_request_key")!!
        // The parking request carries type "8", a fee of "10" and the plate as its number.
        assertEquals(listOf("8", "10", "渝A·12345"), listOf(request.type, request.totalFee, request.num))

        val pay = Robolectric.buildActivity(PayCenterActivity::class.java, payIntent).setup().get()
        pay.findViewById<View>(R.id.rl_chose_zhifubao).performClick()
        waitFor { pay.findViewById<View>(R.id.iv_chose_zhifubao).isSelected.takeIf { it } }!!
        pay.findViewById<View>(R.id.tv_pay_lijipay).performClick()
        // A paid answer finishes the confirm screen, and the order saved on the backend has type
        // "8".
        waitFor { confirm.isFinishing.takeIf { it } }!!
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("8", "1"), server.table("orders").last().asJsonObject.let { listOf(it["type"].asString, it["ownerId"].asString) })
        val successIntent = nextStarted()
        assertEquals(PaySuccessActivity::class.java.name, successIntent.component!!.className)

        val before = System.currentTimeMillis()
        val successScreen = Robolectric.buildActivity(PaySuccessActivity::class.java, successIntent).setup()
        val success = successScreen.get()
        // The deadline is 15 minutes after payment: parkOutTime minus before must lie in 900000 to
        // 905000 ms, the 5 s covering the time between the two clock reads.
        assertTrue(ParkPrefs.parkOutTime - before in 15 * 60 * 1000L..15 * 60 * 1000L + 5000)
        // Just after payment the countdown reads 15:00 or 14:xx, hence 1[45] for the minutes.
        val countdown = Regex("出场倒计时：1[45]:\\d\\d")
        waitFor { success.findViewById<TextView>(R.id.park_out_time_text_view).text.toString().takeIf { countdown.matches(it) } }!!
        // the order screen that waited switches to the paid state with the same countdown
        assertEquals(View.GONE, order.findViewById<View>(R.id.pay_button).visibility)
        assertEquals(View.VISIBLE, order.findViewById<View>(R.id.payment_amount_layout).visibility)
        // The order screen was never rebuilt; it takes up the payment while open and counts down
        // from the same deadline.
        waitFor { order.findViewById<TextView>(R.id.park_out_time_text_view).text.toString().takeIf { countdown.matches(it) } }!!

        success.findViewById<View>(R.id.payment_records_button).performClick()
        val records = Robolectric.buildActivity(PaymentRecordsActivity::class.java, nextStarted()).setup().get()
        // Waits until the records list holds the 10 rows the backend returns for this account.
        waitFor { records.findViewById<RecyclerView>(R.id.records_recycler_view).adapter?.itemCount?.takeIf { it == 10 } }!!

        // recreated (as on a rotation), the screen keeps the exit deadline of the payment
        val exit = ParkPrefs.parkOutTime
        // The pause makes a deadline recomputed from the clock on recreation differ from the saved
        // one, so the equality below proves the saved deadline is kept.
        Thread.sleep(10)
        successScreen.recreate()
        assertEquals(exit, ParkPrefs.parkOutTime)
    }

    @Test
    fun theCountdownCountsFromTheSavedExitTimeAndAPastOneIsDropped() {
        ParkPrefs.licensePlateString = "[\"渝A·12345\"]"
        LicensePlateData.value = ParkPrefs.licensePlateString
        // A deadline 630000 ms (10 min 30 s) ahead makes the countdown start with 10: and hides
        // the pay button.
        ParkPrefs.parkOutTime = System.currentTimeMillis() + 10 * 60 * 1000 + 30 * 1000
        val order = Robolectric.buildActivity(ParkOrderActivity::class.java).setup().get()
        waitFor { order.findViewById<TextView>(R.id.park_out_time_text_view).text.toString().takeIf { it.startsWith("出场倒计时：10:") } }!!
        assertEquals(View.GONE, order.findViewById<View>(R.id.pay_button).visibility)

        // A deadline one second past is dropped on opening: the pay button shows again and
        // parkOutTime is written back as 0.
        ParkPrefs.parkOutTime = System.currentTimeMillis() - 1000
        val later = Robolectric.buildActivity(ParkOrderActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, later.findViewById<View>(R.id.pay_button).visibility)
        assertEquals(0L, ParkPrefs.parkOutTime)
    }

    @Test
    fun platesAreAtMostThreeAndDeletingTheLastClearsItsRow() {
        // With three plates saved, tapping add shows the limit dialog.
        ParkPrefs.licensePlateString = "[\"渝A·11111\",\"渝A·22222\",\"渝A·33333\"]"
        LicensePlateData.value = ParkPrefs.licensePlateString
        val activity = Robolectric.buildActivity(LicensePlateActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.license_plate_recycler_view)
        assertEquals("渝A·11111", (row(list, 0) as TextView).text.toString())
        dialogAfter("最多添加三辆") { activity.findViewById<Button>(R.id.add_car_button).performClick() }.dismiss()

        ParkPrefs.licensePlateString = "[\"渝A·11111\"]"
        LicensePlateData.value = ParkPrefs.licensePlateString
        val one = Robolectric.buildActivity(LicensePlateActivity::class.java).setup().get()
        val oneList = one.findViewById<RecyclerView>(R.id.license_plate_recycler_view)
        // A long press asks for deletion; the dialog is picked out by its confirm button's text.
        row(oneList, 0).performLongClick()
        val ask = shownDialog<Dialog> { it.findViewById<TextView>(R.id.confirm_button)?.text?.toString() == "删除" }
        ask.findViewById<View>(R.id.confirm_button).performClick()
        waitFor { oneList.childCount.takeIf { it == 0 } }!!
        assertEquals("", ParkPrefs.licensePlateString)
    }
}
