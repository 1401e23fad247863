/*
 * Shows the plate number passed in the launching Intent and builds a fixed parking payment order
 * for that plate and the logged-in account. A throttled tap on the pay button opens the pay center
 * with that order. The screen also listens on RxBus channel 9 for a Boolean outcome: true shows a
 * toast, closes this screen and opens the success page, while false only shows a toast.
 */
package com.melvitia.smartyc.gz.parking.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.os.bundleOf
import com.lijieandroid.corelib.rx.RxBus
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.corelib.ext.toast
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.login.data.LoginLiveData
import com.melvitia.smartyc.gz.payment.activity.PayCenterActivity
import com.melvitia.smartyc.gz.payment.bean.PaymentOrderRequest
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class ConfirmOrderActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key for the plate string. It is read twice: once for display and once as
         * the order's num.
         */
        val Plate_Number = "Plate_Number"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_order)
        title = getString(R.string.confirm_order)

        findViewById<TextView>(R.id.license_plate_text_view).text = intent?.getStringExtra(Plate_Number)

        // The order is built once in onCreate, so every tap sends the same object with the same
        // values.
        val paymentOrderRequest = PaymentOrderRequest()
        paymentOrderRequest.totalFee = "10"
        paymentOrderRequest.body = "停车缴费"
        paymentOrderRequest.type = "8"
        paymentOrderRequest.num = intent?.getStringExtra(Plate_Number)
        paymentOrderRequest.sourceTerminal = "0"
        paymentOrderRequest.userId = LoginLiveData.account


        // throttleFirst drops further taps within one second of an accepted one. This keeps a
        // double press from opening two pay center screens.
        addToCompositeDisposable(RxView.clicks(findViewById<Button>(R.id.pay_button))
            .throttleFirst(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {

                val bundle = bundleOf("order_request_key" to paymentOrderRequest)
                val payIntent = Intent(this, PayCenterActivity::class.java)
                if (bundle != null) {
                    payIntent.putExtras(bundle)
                }
                startActivity(payIntent)

            })

        // Registered through addToCompositeDisposable like the click stream, so it is disposed
        // together with the button subscription.
        addToCompositeDisposable(RxBus.toObservable<Boolean>(9).subscribe {
            if (it) {
                "支付成功".toast()
                // finish() runs before startActivity. The success screen still opens, and this
                // screen leaves the back stack.
                finish()
                startActivity(Intent(this, PaySuccessActivity::class.java))
            } else {
                "支付失败".toast()
            }
        })

    }


}
