/*
 * Landline bill-payment screen built on BasePaymentActivity. It shows an extra area-code field and
 * offers a fixed list of six amounts without fetching prices. The order carries the area code
 * joined to the local number, and the order's fee is read from the selected item.
 */
package com.melvitia.smartyc.gz.payment.activity

import android.os.Bundle
import android.widget.EditText

import com.lijieandroid.corelib.os.visible
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.payment.adapter.PhoneItemView
import com.melvitia.smartyc.gz.payment.bean.DefaultItem
import com.melvitia.smartyc.gz.payment.bean.PaymentItem
import com.melvitia.smartyc.gz.payment.bean.PaymentOrderRequest
import com.melvitia.smartyc.gz.payment.bean.PhonePaymentItem

class PhonePaymentActivity : BasePaymentActivity() {

    /**
     * The adapter must know PhonePaymentItem before getPriceData fills it with such items.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "固话缴费"
        setNumberInputHint("请输入固话号码")
        setHintText("选择金额")
        multiTypeAdapter.register(PhonePaymentItem::class.java, PhoneItemView())
        findViewById<EditText>(R.id.area_code_text_view).visible()
    }

    /**
     * Ignores the passed number and reads both fields directly: the area code needs at least 3
     * characters and the local number exactly 8.
     */
    override fun checkNumber(number: String): Boolean {
        return findViewById<EditText>(R.id.area_code_text_view).text.toString().length > 2 && findViewById<EditText>(R.id.payment_number_edit_text).text.toString().length == 8
    }

    /**
     * Concatenates the two fields, e.g. "020" and "12345678" give "02012345678".
     */
    override fun getNumber(): String {
        return findViewById<EditText>(R.id.area_code_text_view).text.toString() + findViewById<EditText>(R.id.payment_number_edit_text).text.toString()
    }

    override fun getPriceData() {
        super.getPriceData()
        multiTypeAdapter.items = arrayListOf(PhonePaymentItem("10"), PhonePaymentItem("20")
                , PhonePaymentItem("30"), PhonePaymentItem("100")
                , PhonePaymentItem("200"), PhonePaymentItem("300"))
        multiTypeAdapter.notifyDataSetChanged()
        // The list was just replaced, so any earlier selection is cleared.
        paymentItem = null
    }

    override fun generateOrderRequest(paymentItem: PaymentItem): PaymentOrderRequest {
        // Throws ClassCastException if the selected item is not a DefaultItem.
        with(paymentItem as DefaultItem) {
            val orderRequest = PaymentOrderRequest()
            orderRequest.totalFee = price
            orderRequest.body = "固话缴费"
            orderRequest.type = "3"
            orderRequest.num = getNumber()
            return orderRequest
        }
    }


}
