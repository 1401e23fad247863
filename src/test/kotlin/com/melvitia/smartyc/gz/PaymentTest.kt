/*
 * Runs each bill-payment screen through Robolectric against the test backend: a number is typed,
 * an amount chosen, the pay dialog confirmed, and the PaymentOrderRequest handed to
 * PayCenterActivity in the intent extra is checked field by field. The order helper carries a
 * screen up to that hand-over, while payCenter carries a fixed request through the pay center's
 * Alipay button, so tests check either what the screens build or what the pay center does with it.
 * The Alipay answer is set per test and reset in tearDown, and the login set in setUp is what lets
 * an order be saved.
 */
package com.melvitia.smartyc.gz

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.lijieandroid.corelib.rx.RxBus
import com.lijieandroid.corelib.widget.WrapRecyclerView
import com.melvitia.smartyc.corelib.BackendTest
import com.melvitia.smartyc.corelib.dialogAfter
import com.melvitia.smartyc.corelib.shownDialog
import com.melvitia.smartyc.corelib.waitFor
import com.melvitia.smartyc.gz.login.data.LoginLiveData
import com.melvitia.smartyc.gz.payment.PayDialog
import com.melvitia.smartyc.gz.payment.activity.BroadbandPaymentActivity
import com.melvitia.smartyc.gz.payment.activity.FlowPaymentActivity
import com.melvitia.smartyc.gz.payment.activity.MobilePaymentActivity
import com.melvitia.smartyc.gz.payment.activity.PayCenterActivity
import com.melvitia.smartyc.gz.payment.activity.PhonePaymentActivity
import com.melvitia.smartyc.gz.payment.activity.QCoinPaymentActivity
import com.melvitia.smartyc.gz.payment.activity.WaterFeeActivity
import com.melvitia.smartyc.gz.payment.bean.PaymentOrderRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/**
 * The tall screen qualifier lets the price lists lay out every row, so
 * findViewHolderForAdapterPosition finds holders without scrolling.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class PaymentTest : BackendTest() {
    @Before
    fun setUp() {
        LoginLiveData.accessToken = "test-token-1"
        LoginLiveData.account = "13800000000"
    }

    @After
    fun tearDown() {
        // With no result set, the pay center gets the unpaid answer that the first pay-center test
        // expects.
        PayTask.setResultForTest(null, null, null)
    }

    private fun row(rv: RecyclerView, position: Int): View =
            waitFor { rv.findViewHolderForAdapterPosition(position)?.itemView }!!

    /**
     * Returns null rather than failing when waitFor ends with no start, leaving the !! to each
     * caller.
     */
    private fun nextStarted(): Intent? = waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }

    /** Types the number, waits for the amounts, picks the one at [position], pays, and answers the request PayCenter gets. */
    private fun order(activity: Activity, number: String, position: Int, area: String? = null): PaymentOrderRequest {
        // The area code, used only for a landline, goes in before the number.
        area?.let { activity.findViewById<EditText>(R.id.area_code_text_view).setText(it) }
        activity.findViewById<EditText>(R.id.payment_number_edit_text).setText(number)
        val prices = activity.findViewById<RecyclerView>(R.id.price_recycler_view)
        // A price cell is tapped only once it is enabled, which happens after the screen has
        // accepted the typed number.
        waitFor { row(prices, position).findViewById<TextView>(R.id.payment_text_view).takeIf { it.isEnabled } }!!.performClick()
        // Waits until some cell reports itself selected before the pay button is tapped.
        waitFor { prices.adapter!!.let { a -> (0 until a.itemCount).any { row(prices, it).findViewById<View>(R.id.payment_text_view).isSelected } }.takeIf { it } }
        activity.findViewById<TextView>(R.id.payment_button).performClick()
        val dialog = shownDialog<PayDialog>()
        // The pay dialog's order text repeats the screen's title.
        assertEquals(activity.title.toString(), dialog.tv_order_info.text.toString())
        dialog.tv_dialog_pay.performClick()
        val intent = nextStarted()!!
        assertEquals(PayCenterActivity::class.java.name, intent.component!!.className)
        return intent.getParcelableExtra<PaymentOrderRequest>("order_request_key")!!
    }

    @Test
    fun phoneCreditShowsTheOperatorAndOrdersTheChosenAmount() {
        val activity = Robolectric.buildActivity(MobilePaymentActivity::class.java).setup().get()
        val request = order(activity, "13800000000", 0)
        assertEquals("中国移动", activity.findViewById<TextView>(R.id.mobile_message_text_view).text.toString())
        assertEquals(8, activity.findViewById<RecyclerView>(R.id.price_recycler_view).adapter!!.itemCount)
        // The whole request is compared with equals, so every field counts: the first price is
        // 10.00, type "0" marks phone credit, and userId is the account set in setUp.
        assertEquals(PaymentOrderRequest(totalFee = "10.00", body = "话费充值", type = "0", num = "13800000000",
                ipAddress = "203.0.113.116", sourceTerminal = "0", userId = "13800000000"), request)
    }

    @Test
    fun mobileDataOffersTheOperatorsPackages() {
        val activity = Robolectric.buildActivity(FlowPaymentActivity::class.java).setup().get()
        val request = order(activity, "18600000000", 0)
        assertEquals("500M\n30元", row(activity.findViewById(R.id.price_recycler_view), 0).findViewById<TextView>(R.id.payment_text_view).text.toString())
        // Besides fee and city, a data package request carries a product code and the package size
        // in amount.
        assertEquals(listOf("1", "30", "LT500", "500", "重庆"), listOf(request.type, request.totalFee, request.productCode, request.amount, request.city))
    }

    @Test
    fun landlineJoinsAreaCodeAndNumber() {
        val activity = Robolectric.buildActivity(PhonePaymentActivity::class.java).setup().get()
        val request = order(activity, "12345678", 1, area = "023")
        // The number is the area code followed by the number: "023" + "12345678" gives
        // "02312345678"; the second price is 20.
        assertEquals(listOf("3", "20", "02312345678"), listOf(request.type, request.totalFee, request.num))
    }

    @Test
    fun broadbandOrdersTheChosenAmount() {
        val activity = Robolectric.buildActivity(BroadbandPaymentActivity::class.java).setup().get()
        // The third broadband price is 30.
        val request = order(activity, "GD123456", 2)
        assertEquals(listOf("4", "30", "GD123456"), listOf(request.type, request.totalFee, request.num))
    }

    @Test
    fun qCoinsOfAKnownQqNumber() {
        val activity = Robolectric.buildActivity(QCoinPaymentActivity::class.java).setup().get()
        val request = order(activity, "10001000", 1)
        // A Q coin request also carries an ipAddress, here not the one the phone credit request
        // gets.
        assertEquals(listOf("5", "50", "10001000", "203.0.113.16"), listOf(request.type, request.totalFee, request.num, request.ipAddress))
    }

    @Test
    fun numberChecksOfEachScreen() {
        val mobile = Robolectric.buildActivity(MobilePaymentActivity::class.java).setup().get()
        // A seven-digit mobile number is refused only when pay is tapped.
        mobile.findViewById<EditText>(R.id.payment_number_edit_text).setText("1380000")
        dialogAfter("请输入正确的号码") { mobile.findViewById<TextView>(R.id.payment_button).performClick() }.dismiss()
        // An unsupported number is refused as soon as it is typed, with no tap.
        dialogAfter("该号码暂不支持充值") { mobile.findViewById<EditText>(R.id.payment_number_edit_text).setText("18700000000") }.dismiss()

        val qq = Robolectric.buildActivity(QCoinPaymentActivity::class.java).setup().get()
        // An unknown QQ number is likewise refused on typing.
        dialogAfter("QQ号码不存在") { qq.findViewById<EditText>(R.id.payment_number_edit_text).setText("99999999") }.dismiss()

        // a landline needs an area code of three or more and an 8-digit number
        val phone = Robolectric.buildActivity(PhonePaymentActivity::class.java).setup().get()
        // The two-digit area code "23" fails even with a valid 8-digit number.
        phone.findViewById<EditText>(R.id.area_code_text_view).setText("23")
        phone.findViewById<EditText>(R.id.payment_number_edit_text).setText("12345678")
        dialogAfter("请输入正确的号码") { phone.findViewById<TextView>(R.id.payment_button).performClick() }.dismiss()

        // a valid number with no amount chosen
        val broadband = Robolectric.buildActivity(BroadbandPaymentActivity::class.java).setup().get()
        broadband.findViewById<EditText>(R.id.payment_number_edit_text).setText("12345678")
        // This last dialog is left open, since the test ends here.
        dialogAfter("请选择充值金额") { broadband.findViewById<TextView>(R.id.payment_button).performClick() }
    }

    @Test
    fun waterFeeShowsTheAccountAndItsArrearsByMonth() {
        val activity = Robolectric.buildActivity(WaterFeeActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.user_id_edit_text).setText("100200")
        activity.findViewById<Button>(R.id.action_button).performClick()
        // The sum view is found only once the account lookup has answered, so the lookup itself is
        // waited on.
        val sum = waitFor { activity.findViewById<TextView>(R.id.water_fee_sum) }!!
        assertEquals("¥ 63.5", sum.text.toString())
        assertEquals("张三", activity.findViewById<TextView>(R.id.user_name_text_view).text.toString())
        assertEquals("重庆市自来水有限公司", activity.findViewById<TextView>(R.id.payment_unit_text_view).text.toString())
        sum.performClick()
        val list = activity.findViewById<WrapRecyclerView>(R.id.water_fee_layout)
        // Tapping the sum loads the arrears into the list; two months come back.
        waitFor { list.items.takeIf { it.size == 2 } }!!
        // the months' text: "201812" → 十二月, "201901" → 一月
        assertEquals("十二月", row(list, 1).findViewById<TextView>(R.id.water_arrearage_month).text.toString())
        assertEquals("一月", row(list, 2).findViewById<TextView>(R.id.water_arrearage_month).text.toString())
        assertEquals("¥ 28.00", row(list, 2).findViewById<TextView>(R.id.water_arrearage_fee).text.toString())

        Thread.sleep(1000) // the button takes one tap a second
        activity.findViewById<Button>(R.id.action_button).performClick()
        val dialog = shownDialog<PayDialog>()
        // The sum 63.5 is shown with two decimals here, and that "63.50" is the totalFee sent.
        assertEquals("63.50", dialog.tv_dialog_money.text.toString())
        dialog.tv_dialog_pay.performClick()
        val request = nextStarted()!!.getParcelableExtra<PaymentOrderRequest>("order_request_key")!!
        // Water fee requests carry type "2" and the account number.
        assertEquals(listOf("2", "63.50", "100200"), listOf(request.type, request.totalFee, request.num))
    }

    @Test
    fun waterFeeWithoutArrearsCannotBePaidAndAnUnknownAccountIsRefused() {
        val activity = Robolectric.buildActivity(WaterFeeActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.user_id_edit_text).setText("999")
        // An unknown account is refused when the lookup is tapped.
        dialogAfter("用户编号不存在") { activity.findViewById<Button>(R.id.action_button).performClick() }.dismiss()
        Thread.sleep(1000) // the button takes one tap a second
        activity.findViewById<EditText>(R.id.user_id_edit_text).setText("100300")
        // An account owing nothing shows the empty text and disables the button, so no payment can
        // start.
        activity.findViewById<Button>(R.id.action_button).performClick()
        assertEquals("暂无缴费金额", waitFor { activity.findViewById<TextView>(R.id.empty_tv) }!!.text.toString())
        assertFalse(activity.findViewById<Button>(R.id.action_button).isEnabled)
    }

    private fun payCenter(): Activity {
        // Unlike the requests the screens build, this one has no ipAddress, and the pay center is
        // opened with it directly.
        val request = PaymentOrderRequest(totalFee = "10.00", body = "话费充值", type = "0", num = "13800000000", sourceTerminal = "0", userId = "13800000000")
        val intent = Intent(RuntimeEnvironment.getApplication(), PayCenterActivity::class.java).putExtra("order_request_key", request)
        val activity = Robolectric.buildActivity(PayCenterActivity::class.java, intent).setup().get()
        // The amount shown is the request's totalFee behind a yuan sign.
        assertEquals("¥ 10.00", activity.findViewById<TextView>(R.id.tv_pay_money).text.toString())
        activity.findViewById<View>(R.id.rl_chose_zhifubao).performClick()
        waitFor { activity.findViewById<ImageView>(R.id.iv_chose_zhifubao).isSelected.takeIf { it } }!!
        activity.findViewById<TextView>(R.id.tv_pay_lijipay).performClick()
        // Returned so callers can check whether the pay center finished.
        return activity
    }

    @Test
    fun payCenterSavesTheOrderAndReportsAlipaysUnpaidAnswer() {
        // The order count before paying, so the test can show exactly one order is added.
        val saved = server.table("orders").size()
        val activity = payCenter()
        // With no result set the answer is unpaid, yet the order is still saved first.
        assertEquals("支付失败", waitFor { ShadowToast.getTextOfLatestToast() })
        assertEquals(saved + 1, server.table("orders").size())
        val order = server.table("orders").last().asJsonObject
        // The saved order has payStatus "0", the request's fee, payfs "0" and ownerId "1".
        assertEquals(listOf("0", "10.00", "0", "1"), listOf(order["payStatus"].asString, order["totalFee"].asString, order["payfs"].asString, order["ownerId"].asString))
        // An unpaid answer keeps the pay center open for another try.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aPaidAnswerClosesThePayCenterAndTellsTheWaitingScreens() {
        PayTask.setResultForTest("9000", "", "{}")
        var paid: Boolean? = null
        // The pay center posts a Boolean on RxBus channel 9; this subscriber records it.
        val sub = RxBus.toObservable<Boolean>(9).subscribe { paid = it }
        val activity = payCenter()
        assertEquals("支付成功", waitFor { ShadowToast.getTextOfLatestToast() })
        assertEquals(true, paid)
        assertTrue(activity.isFinishing)
        // Disposed so the subscriber does not outlive the test.
        sub.dispose()
    }

    @Test
    fun saveOrderNeedsALogin() {
        // An empty token counts as logged out.
        LoginLiveData.accessToken = ""
        val saved = server.table("orders").size()
        dialogAfter("你还未登录，请先登录") { payCenter() }
        // Without a login, no order reaches the backend.
        assertEquals(saved, server.table("orders").size())
    }
}
