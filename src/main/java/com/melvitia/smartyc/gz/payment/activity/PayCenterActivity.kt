/*
 * Lets the user pick Alipay or WeChat and pay an order. Tapping the pay button does one of two
 * things: it pays an existing order number directly, or it first saves a new order from the
 * request extra and then pays the number the save returns. PayCenterViewModel does the remote
 * work, and three of its LiveData results drive the flow. saveOrderResultData starts the payment
 * call, wxPayData builds a PayReq for the WeChat SDK, and alipayData runs an Alipay PayTask on a
 * worker thread. The Alipay result returns through processHandler, which posts a boolean on RxBus
 * channels 3 and 9; this screen listens on channel 3 to close or stay.
 */
package com.melvitia.smartyc.gz.payment.activity

import android.annotation.SuppressLint
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.number.toTimeString
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.lijieandroid.corelib.rx.RxBus
import com.lijieandroid.corelib.rx.Message as RxMessage
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.corelib.ext.toast
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.payment.bean.PayResult
import com.melvitia.smartyc.gz.payment.bean.PaymentOrderRequest
import com.melvitia.smartyc.gz.payment.bean.PaymentOrderResult
import com.melvitia.smartyc.gz.payment.bean.WxPayResult
import com.melvitia.smartyc.gz.payment.model.PayCenterViewModel
import com.melvitia.smartyc.gz.payment.repository.IPayCenterRepository
import com.melvitia.smartyc.gz.payment.repository.PayCenterRepository
import com.melvitia.smartyc.gz.personal.bean.Order
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import com.alipay.sdk.app.PayTask

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

class PayCenterActivity : BaseActivity() {
    companion object {
        /**
         * ORDER_KEY carries an Order used only for display, ORDER_NUMBER_KEY an existing order
         * number to pay directly, and ORDER_REQUEST_KEY a PaymentOrderRequest used to create an
         * order when no number is given.
         */
        const val ORDER_KEY = "order_key"
        const val ORDER_NUMBER_KEY = "order_number_key"
        const val ORDER_REQUEST_KEY = "order_request_key"

        @SuppressLint("HandlerLeak")
        private val processHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // msg.obj is the map that PayTask.payV2 returned on the worker thread, and
                // PayResult reads resultStatus from it.
                val map: Map<String, String> = msg.obj as Map<String, String>
                val payResult = PayResult(map)
                val resultStatus = payResult.resultStatus
                // Only the exact status "9000" counts as success; any other value, including null,
                // posts false on both channels.
                if ("9000" == resultStatus) {
                    RxBus.post(RxMessage(3, true))
                    RxBus.post(RxMessage(9, true))
                } else {
                    RxBus.post(RxMessage(3, false))
                    RxBus.post(RxMessage(9, false))
                }
            }
        }
    }

    /**
     * Set from the intent or from a save result, and checked on every pay tap to choose between
     * paying directly and creating an order first.
     */
    private var orderNumber: String? = null

    /**
     * A missing or differently typed extra yields null; then the fallback amount is blank, payfs
     * writes are skipped and no order can be saved.
     */
    private val orderRequest by lazy {
        intent.getParcelableExtra(ORDER_REQUEST_KEY) as? PaymentOrderRequest
    }

    /**
     * The factory supplies a PayCenterRepository for the IPayCenterRepository type;
     * ViewModelProviders returns the same ViewModel for this activity scope.
     */
    private val payCenterViewModel by lazy {
        ViewModelProviders.of(
            this,
            RepositoryModelFactory(IPayCenterRepository::class.java, PayCenterRepository())
        ).get(PayCenterViewModel::class.java)
    }

    private val order by lazy {
        intent.getParcelableExtra(ORDER_KEY) as? Order
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_center)
        title = "支付中心"
        orderNumber = intent.getStringExtra(ORDER_NUMBER_KEY)


        // An Order extra wins for the shown time and amount; otherwise the current time and the
        // request's totalFee are shown, and a null fee leaves only "¥ ".
        order?.let {
            findViewById<TextView>(R.id.tv_pay_time).text = it.time
            findViewById<TextView>(R.id.tv_pay_money).text = "¥ ${it.totalFee ?: ""}"
        } ?: kotlin.run {
            findViewById<TextView>(R.id.tv_pay_time).text = System.currentTimeMillis().toTimeString()
            findViewById<TextView>(R.id.tv_pay_money).text = "¥ ${orderRequest?.totalFee ?: ""}"
        }

        // throttleFirst keeps only the first click in each second, so quick double taps run the
        // handler once.
        RxView.clicks(findViewById<RelativeLayout>(R.id.rl_chose_zhifubao)).throttleFirst(1,TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                findViewById<ImageView>(R.id.iv_chose_zhifubao).isSelected = true
                findViewById<ImageView>(R.id.iv_chose_weixin).isSelected = false
                findViewById<TextView>(R.id.tv_pay_lijipay).isEnabled = true
                // payfs is "0" for this choice and "1" for WeChat; it is sent only when saveOrder
                // creates the order, because an existing number is paid without the request.
                orderRequest?.payfs = "0"
                findViewById<TextView>(R.id.tv_pay_lijipay).setBackgroundResource(R.drawable.button_common_selector)
            }
        RxView.clicks(findViewById<RelativeLayout>(R.id.rl_chose_weixin)).throttleFirst(1,TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                findViewById<ImageView>(R.id.iv_chose_zhifubao).isSelected = false
                findViewById<ImageView>(R.id.iv_chose_weixin).isSelected = true
                findViewById<TextView>(R.id.tv_pay_lijipay).isEnabled = true
                orderRequest?.payfs = "1"
                findViewById<TextView>(R.id.tv_pay_lijipay).setBackgroundResource(R.drawable.button_common_selector)
            }

        // The selected image, not payfs, decides which payment call runs; if neither image is
        // selected, an existing order is not paid, though a new order is still saved.
        RxView.clicks(findViewById<TextView>(R.id.tv_pay_lijipay)).throttleFirst(1,TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                //如果orderNumber存在,则说明订单依然存在
                orderNumber?.let { orderNum ->
                    when {
                        findViewById<ImageView>(R.id.iv_chose_zhifubao).isSelected -> payCenterViewModel.aliPay(
                            orderNum
                        )
                        findViewById<ImageView>(R.id.iv_chose_weixin).isSelected -> payCenterViewModel.wxPay(
                            orderNum
                        )
                    }
                } ?: kotlin.run {
                    //创建新的订单
                    orderRequest?.let {
                        payCenterViewModel.saveOrder(it)
                    }
                }
            }
        /*-----------------------------------------以下为回调----------------------------------------------------------*/
        payCenterViewModel.saveOrderResultData.observe(this, object :
            ProgressStatusObserver<PaymentOrderResult>() {
            override fun onChanged(t: PaymentOrderResult?) {
                t?.let {
                    // Stored so that a later tap pays this order instead of saving another one; if
                    // the result has no orderNum, the next tap saves again.
                    this@PayCenterActivity.orderNumber = it.orderNum
                    when {
                        // The method is read again from the images at the moment the result
                        // arrives, so a choice changed during the save decides the payment.
                        findViewById<ImageView>(R.id.iv_chose_zhifubao).isSelected -> it.orderNum?.let { orderNum ->
                            payCenterViewModel.aliPay(orderNum)
                        }
                        findViewById<ImageView>(R.id.iv_chose_weixin).isSelected -> it.orderNum?.let { orderNum ->
                            payCenterViewModel.wxPay(orderNum)
                        }
                        else -> {}
                    }
                }
            }
        })

        payCenterViewModel.wxPayData.observe(this, object : ProgressStatusObserver<WxPayResult>() {
            override fun onChanged(t: WxPayResult?) {
                t?.let {
                    // Registers the app id from the server result and sends a PayReq filled from
                    // it; timeStamp is converted to a string, and no result is handled in this
                    // activity.
                    val iwxapi = WXAPIFactory.createWXAPI(this@PayCenterActivity, it.appId)
                    iwxapi.registerApp(it.appId)
                    val req = PayReq()
                    req.appId = it.appId
                    req.partnerId = it.partnerId
                    req.prepayId = it.prepayId
                    req.nonceStr = it.nonceStr
                    req.timeStamp = "${it.timeStamp}"
                    req.packageValue = it.packageValue
                    req.sign = it.sign
                    iwxapi.sendReq(req)
                }
            }
        })

        payCenterViewModel.alipayData.observe(this, object : ProgressStatusObserver<String>() {
            override fun onChanged(t: String?) {
                t?.let {
                    // payV2 blocks until the Alipay flow finishes, so it runs on a new thread and
                    // hands its result map to processHandler.
                    val payRunnable = Runnable {
                        val alipay = PayTask(this@PayCenterActivity)
                        //调用支付宝支付
                        val result = alipay.payV2(t, true)
                        val msg = Message()
                        msg.obj = result
                        processHandler.sendMessage(msg)
                    }
                    Thread(payRunnable).start()
                }
            }
        })

        // Success shows a toast and closes the screen; failure only shows a toast, so the user can
        // try again. Registered with the base activity's composite disposable rather than kept in a
        // field.
        addToCompositeDisposable(RxBus.toObservable<Boolean>(3)
            .subscribe {
                it.let {
                    if (it) {
                        "支付成功".toast()
                        finish()
                    } else {
                        "支付失败".toast()
                    }
                }

            })

    }
}
