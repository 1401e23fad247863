/*
 * Drives a top-up screen with a number field, a three-column price grid and a pay button. Each
 * text change either asks the subclass for prices or falls back to six default amounts. The
 * throttled pay button turns the chosen item into an order request and shows a bottom payment
 * dialog. Subclasses plug in through the open hooks: checkNumber, getPriceData and
 * generateOrderRequest decide validation, pricing and the order. The selected item is shared state
 * that the bus sets and every list reset clears.
 */
package com.melvitia.smartyc.gz.payment.activity

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.widget.EditText
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.lijieandroid.corelib.os.bundleOf
import com.lijieandroid.corelib.os.gone
import com.lijieandroid.corelib.os.visible
import com.lijieandroid.corelib.rx.RxBus
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.corelib.MESSAGE_PAYMENT_ITEM
import com.melvitia.smartyc.corelib.ext.errorDialog
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.login.data.LoginLiveData
import com.melvitia.smartyc.gz.payment.PayDialog
import com.melvitia.smartyc.gz.payment.adapter.DefaultItemItemView
import com.melvitia.smartyc.gz.payment.bean.DefaultItem
import com.melvitia.smartyc.gz.payment.bean.PaymentItem
import com.melvitia.smartyc.gz.payment.bean.PaymentOrderRequest
import com.melvitia.smartyc.gz.payment.model.PaymentViewModel
import com.melvitia.smartyc.gz.payment.repository.IPaymentRepository
import com.melvitia.smartyc.gz.payment.repository.PaymentRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import me.drakeet.multitype.MultiTypeAdapter

open class BasePaymentActivity : BaseActivity() {
    /**
     * Created lazily on first access through ViewModelProviders, with a factory given
     * IPaymentRepository and a new PaymentRepository, so subclass hooks can share one view model.
     */
    protected val paymentViewModel: PaymentViewModel by lazy {
        ViewModelProviders.of(this, RepositoryModelFactory(
                IPaymentRepository::class.java,
                PaymentRepository()
        ))
                .get(PaymentViewModel::class.java)
    }

    /**
     * Currently chosen price item. Null means nothing is chosen, and the pay button then shows the
     * select-amount message. It is reset to null whenever the default list is rebuilt.
     */
    protected var paymentItem: PaymentItem? = null

    protected lateinit var multiTypeAdapter: MultiTypeAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_payment)

        findViewById<EditText>(R.id.area_code_text_view).gone()

        // The adapter must exist before setDefault and setObserve run, since both may use this
        // lateinit field.
        multiTypeAdapter = MultiTypeAdapter()
        findViewById<RecyclerView>(R.id.price_recycler_view).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.price_recycler_view).adapter = multiTypeAdapter
        multiTypeAdapter.register(DefaultItem::class.java, DefaultItemItemView())
        setDefault()

        setObserve()

        // RxBinding emits the current text on subscribe, so the list is set up once right away and
        // again on each edit. A valid number loads prices, and anything else restores the
        // defaults.
        RxTextView.textChanges(findViewById(R.id.area_code_text_view))
                .subscribe {
                    if (checkNumber(it.toString())){
                        getPriceData()
                    }else{
                        setDefault()
                    }
                }

        RxTextView.textChanges(findViewById(R.id.payment_number_edit_text))
                .subscribe {
                    if (checkNumber(it.toString())){
                        getPriceData()
                    }else{
                        setDefault()
                    }
                }

        // The selected price item arrives over the bus
        addToCompositeDisposable(RxBus.toObservable<PaymentItem>(MESSAGE_PAYMENT_ITEM)
                .subscribe {
                    paymentItem = it
                })

        // throttleFirst keeps only the first tap in each second, so a double tap opens one dialog.
        RxView.clicks(findViewById<TextView>(R.id.payment_button))
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe{
                    if (!checkNumber(getNumber())){
                        errorDialog("请输入正确的号码",this)
                    }else if(paymentItem?.let { paymentItem ->
                                val request = generateOrderRequest(paymentItem)
                                if (request != null){
                                    // Terminal and user id are filled here after
                                    // generateOrderRequest, so overrides need not set them.
                                    request.sourceTerminal = "0"
                                    request.userId = LoginLiveData.account
                                    val dialog = PayDialog(this, Gravity.BOTTOM)
                                    dialog.show()
                                    RxView.clicks(dialog.tv_dialog_cancle)
                                            .throttleFirst(1, TimeUnit.SECONDS)
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe {
                                                dialog.dismiss()
                                            }
                                    dialog.tv_dialog_money.text = request.totalFee
                                    dialog.tv_order_info.text = title
                                    RxView.clicks(dialog.tv_dialog_pay)
                                            .throttleFirst(1, TimeUnit.SECONDS)
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe {
                                                // Pay hands the whole request to PayCenterActivity
                                                // under order_request_key and closes the dialog. The
                                                // order is not submitted from this screen.
                                                Intent(this,PayCenterActivity::class.java).apply {
                                                    bundleOf("order_request_key" to request)?.let { putExtras(it) }
                                                }.also {
                                                    startActivity(it)
                                                }
                                                dialog.dismiss()
                                            }
                                }
                        request
                    } == null){
                        errorDialog("请选择充值金额",this)
                    }
                }
    }

    /**
     * Restores the six fixed amounts, each labelled with getDefaultItemDesc (e.g. "10元"). It also
     * clears the selection so a choice from an older list cannot be paid, and hides the mobile
     * message.
     */
    private fun setDefault() {
        multiTypeAdapter.setItems(arrayListOf(
                DefaultItem("10","10${getDefaultItemDesc()}"),
                DefaultItem("20","20${getDefaultItemDesc()}"),
                DefaultItem("30","30${getDefaultItemDesc()}"),
                DefaultItem("100","100${getDefaultItemDesc()}"),
                DefaultItem("200","200${getDefaultItemDesc()}"),
                DefaultItem("300","300${getDefaultItemDesc()}")
        ))
        multiTypeAdapter.notifyDataSetChanged()
        paymentItem = null
        findViewById<TextView>(R.id.mobile_message_text_view).gone()
    }

    /**
     * Hook called once in onCreate after the adapter and defaults are in place; it does nothing
     * here.
     */
    protected open fun setObserve() {}

    protected open fun setNumberInputHint(hint: String) {
        findViewById<EditText>(R.id.payment_number_edit_text).hint = hint
    }

    protected open fun setMobileMessage(message: String){
        findViewById<TextView>(R.id.mobile_message_text_view).visible()
        findViewById<TextView>(R.id.mobile_message_text_view).text = message
    }

    protected open fun setHintText(hint: String){
        findViewById<TextView>(R.id.hint_text_view).text = hint
    }

    protected open fun getNumber(): String{
        return findViewById<EditText>(R.id.payment_number_edit_text).text.toString()
    }

    /**
     * The base rule rejects every number. Without an override, each edit restores the defaults and
     * the pay button always shows the wrong-number error.
     */
    protected open fun checkNumber(number: String): Boolean{
        return false
    }

    protected open fun getPriceData(){}

    protected open fun getDefaultItemDesc(): String{
        return "元"
    }

    /**
     * Returning null here makes the pay button report that no amount was chosen.
     */
    protected open fun generateOrderRequest(paymentItem: PaymentItem): PaymentOrderRequest?{
        return null
    }
}
