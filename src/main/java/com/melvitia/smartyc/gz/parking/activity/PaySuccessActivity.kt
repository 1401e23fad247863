/*
 * Shows the screen after a parking payment. On a new payment it stores an exit deadline fifteen
 * minutes ahead, posts it on RxBus under PARK_OUT_TIME, and updates a countdown label once per
 * second. Button clicks close the screen, open the payment records list, or hide the ad panel, and
 * each button is throttled to one click per second.
 */
package com.melvitia.smartyc.gz.parking.activity

import android.content.Intent
import android.os.Bundle

import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.number.toTimeString
import com.lijieandroid.corelib.os.PropertyBySharedPref
import com.lijieandroid.corelib.os.gone
import com.lijieandroid.corelib.rx.Message
import com.lijieandroid.corelib.rx.RxBus
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.corelib.PARK_OUT_TIME
import com.melvitia.smartyc.gz.R

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_park_pay_success.*

class PaySuccessActivity : BaseActivity() {

    private var parkOutTime by PropertyBySharedPref(default = 0L)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_park_pay_success)
        //出场时间, set by a new payment only, not again when the screen is recreated
        if (savedInstanceState == null) parkOutTime = System.currentTimeMillis() + 15 * 60 * 1000
        title = getString(R.string.payment_success)
        // This is posted after the deadline is set, so subscribers get the new value on a fresh
        // payment and the stored value when the screen is recreated.
        RxBus.post(Message(PARK_OUT_TIME, parkOutTime))

        // throttleFirst passes the first click and drops any others for one second, so a double
        // tap cannot act twice.
        addToCompositeDisposable(
            RxView.clicks(complete_button)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    finish()
                }
        )

        RxView.clicks(payment_records_button)
            .throttleFirst(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                startActivity(Intent(this, PaymentRecordsActivity::class.java))
            }

        addToCompositeDisposable(
            RxView.clicks(close_ad_button)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    ad_layout.gone()
                }
        )

        addToCompositeDisposable(
            Observable.interval(1, TimeUnit.SECONDS)
                .toMain(Schedulers.newThread())
                .subscribe {
                    // The remaining time is the deadline minus now, in milliseconds. For example,
                    // one second after a new payment it is 900000 - 1000 = 899000, shown as 14:59.
                    park_out_time_text_view.text = "出场倒计时：${(parkOutTime - System.currentTimeMillis()).toTimeString("mm:ss")}"
                }
        )
    }
}
