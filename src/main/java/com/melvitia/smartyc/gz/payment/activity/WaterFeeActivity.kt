/*
 * Runs a two-step water-fee payment screen. The user types a user ID and taps the action button,
 * which asks the view model for fee data. When the LiveData emits, the ID row is hidden and the
 * recycler view shows account details and the arrearage sum. The button label also changes, and
 * that label is the only record of which step is active. setWaterFeeData stores a positive sum in
 * totalFee. pay reads it, builds a PaymentOrderRequest and shows a bottom PayDialog, whose pay
 * action opens PayCenterActivity with the request in the intent extras.
 */
package com.melvitia.smartyc.gz.payment.activity

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.lijieandroid.corelib.os.bundleOf
import com.lijieandroid.corelib.os.gone
import com.lijieandroid.corelib.os.toast
import com.lijieandroid.corelib.os.visible
import com.lijieandroid.corelib.widget.WrapRecyclerView
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.login.data.LoginLiveData
import com.melvitia.smartyc.gz.payment.PayDialog
import com.melvitia.smartyc.gz.payment.adapter.WaterFeeArrearageItemBinder
import com.melvitia.smartyc.gz.payment.bean.Arrearage
import com.melvitia.smartyc.gz.payment.bean.PaymentOrderRequest
import com.melvitia.smartyc.gz.payment.bean.WaterFeeData
import com.melvitia.smartyc.gz.payment.model.WaterFeeViewModel
import com.melvitia.smartyc.gz.payment.repository.IWaterFeeRepository
import com.melvitia.smartyc.gz.payment.repository.WaterFeeRepository

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import kotlin.text.toFloatOrNull

class WaterFeeActivity : BaseActivity() {

    /**
     * Holds the original sum string and is set only when it parses to a float above zero. While it
     * is null, pay returns without showing a dialog.
     */
    private var totalFee: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_water_fee)
        setTitle("水费")
        findViewById<WrapRecyclerView>(R.id.water_fee_layout).register(
            Arrearage::class.java,
            WaterFeeArrearageItemBinder()
        )
        waterViewModel.waterFeeData.observe(this, object : ProgressStatusObserver<WaterFeeData>(){
            override fun onChanged(waterFeeData: WaterFeeData?) {
                // A null emission is ignored, so the ID input step stays on screen.
                waterFeeData ?: return
                findViewById<LinearLayout>(R.id.user_id_layout).gone()
                findViewById<WrapRecyclerView>(R.id.water_fee_layout).visible()
                setWaterFeeData(waterFeeData)
                // The click handler compares this label text, so changing it is what sends later
                // clicks to pay instead of another lookup.
                findViewById<Button>(R.id.action_button).text = "立即缴费"
            }
        })

        // The button either looks up the user (first step) or starts the payment
        RxView.clicks(findViewById<Button>(R.id.action_button)).throttleFirst(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                // throttleFirst drops clicks within one second of a handled one, so a double tap
                // sends only one lookup or opens only one dialog. Any label other than "下一步"
                // routes to pay.
                if (findViewById<Button>(R.id.action_button).text.toString() == "下一步") {
                    // Only emptiness is checked, so an ID made only of spaces is still sent.
                    if (findViewById<EditText>(R.id.user_id_edit_text).text.isNotEmpty()) {
                        waterViewModel.getWaterFeeData(findViewById<EditText>(R.id.user_id_edit_text).text.toString())
                    } else {
                        toast("请输入用户编号")
                    }
                }else{
                    pay()
                }
            }
    }

    private fun setWaterFeeData(waterFeeData: WaterFeeData){
        findViewById<WrapRecyclerView>(R.id.water_fee_layout).setEmptyView(null)
        val layoutInflater = LayoutInflater.from(this)
        // Passing the recycler view as parent with attachToRoot false lets the layout take its
        // params from that parent without being attached; addFooter attaches it.
        val payInfoView = layoutInflater.inflate(R.layout.layout_water_fee_info, findViewById<WrapRecyclerView>(R.id.water_fee_layout), false)
        val waterFeeUserResult = waterFeeData.waterFeeUserResult
        payInfoView.findViewById<TextView>(R.id.payment_unit_text_view).text = waterFeeUserResult.waterCompany
        payInfoView.findViewById<TextView>(R.id.user_id_text_view).text = waterFeeUserResult.userId
        payInfoView.findViewById<TextView>(R.id.user_name_text_view).text = waterFeeUserResult.userName
        payInfoView.findViewById<TextView>(R.id.address_info_text_view).text = waterFeeUserResult.userAddress
        findViewById<WrapRecyclerView>(R.id.water_fee_layout).addFooter(payInfoView)

        val waterFeeArrearage = waterFeeData.waterFeeArrearage
        // The sum must parse as a float and be above zero. For example, "12.50" passes, while
        // null, "0" or "abc" take the empty-view branch.
        if (waterFeeArrearage.sum?.toFloatOrNull() != null && (waterFeeArrearage.sum?.toFloatOrNull() ?: 0f) > 0){
            totalFee = waterFeeArrearage.sum
            val sumView = layoutInflater.inflate(R.layout.layout_water_fee_sum,findViewById<WrapRecyclerView>(R.id.water_fee_layout), false)
            // The shown text uses the parsed float, so "12.50" appears as "¥ 12.5". totalFee keeps
            // "12.50" for the dialog and the order.
            sumView.findViewById<TextView>(R.id.water_fee_sum).text = "¥ ${waterFeeArrearage.sum?.toFloatOrNull()}"
            // Clicking the sum expands or collapses the arrearage list
            RxView.clicks(sumView.findViewById<TextView>(R.id.water_fee_sum))
                .throttleFirst(1,TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The list starts with no items, so the first tap expands it and the next one
                    // collapses it.
                    if (findViewById<WrapRecyclerView>(R.id.water_fee_layout).items.isEmpty()){
                        findViewById<WrapRecyclerView>(R.id.water_fee_layout).items = (waterFeeArrearage.list ?: emptyList()).toMutableList()
                        sumView.findViewById<TextView>(R.id.water_fee_sum).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0)
                    }else{
                        findViewById<WrapRecyclerView>(R.id.water_fee_layout).items = emptyList<Arrearage>().toMutableList()
                        sumView.findViewById<TextView>(R.id.water_fee_sum).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0)

                    }
                }

            findViewById<WrapRecyclerView>(R.id.water_fee_layout).addHeader(sumView)
            // The button is enabled only in this branch, so pay is reachable from the screen only
            // with a positive sum.
            findViewById<Button>(R.id.action_button).isEnabled = true
            findViewById<Button>(R.id.action_button).setBackgroundResource(R.drawable.button_common_selector)


        } else {
            val emptyView = layoutInflater.inflate(R.layout.layout_empty_view, findViewById<WrapRecyclerView>(R.id.water_fee_layout), false)
            emptyView.findViewById<TextView>(R.id.empty_tv).text = "暂无缴费金额"
            emptyView.setBackgroundResource(R.color.colorWhite)
            findViewById<WrapRecyclerView>(R.id.water_fee_layout).addFooter(emptyView)
            // When there is no positive amount, the button is disabled and given the disabled
            // background, so pay cannot be triggered.
            findViewById<Button>(R.id.action_button).isEnabled = false
            findViewById<Button>(R.id.action_button).setBackgroundResource(R.drawable.button_unenable)

        }

    }

    private fun pay(){
        // The value is copied to a local so the request and the dialog both use one non-null
        // value.
        val fee = totalFee ?: return
        val orderRequest = PaymentOrderRequest().apply {
            totalFee = fee
            body = "水费充值"
            type = "2"
            // The ID row was only hidden after the lookup, so this still reads the ID the user
            // typed for it.
            num = findViewById<EditText>(R.id.user_id_edit_text).text.toString()
            sourceTerminal = "0"
            userId = LoginLiveData.account
        }
        // Each call builds a new dialog and subscribes fresh click handlers to that dialog's own
        // views.
        val dialog = PayDialog(this, Gravity.BOTTOM)
        dialog.show()
        RxView.clicks(dialog.tv_dialog_cancle)
            .throttleFirst(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                dialog.dismiss()
            }
        dialog.tv_dialog_money.text = fee
        // title is the activity title set in onCreate.
        dialog.tv_order_info.text = title
        RxView.clicks(dialog.tv_dialog_pay)
            .throttleFirst(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                val bundle = bundleOf(
                    "order_request_key" to orderRequest
                )
                val intent = Intent(this, PayCenterActivity::class.java)
                if (bundle != null) {
                    intent.putExtras(bundle)
                }
                this.startActivity(intent)
                // The dialog is dismissed after PayCenterActivity is started, so it is gone when
                // the user comes back.
                dialog.dismiss()
            }
    }

    /**
     * lazy creates the view model on its first use in onCreate. The factory supplies
     * WaterFeeRepository as the IWaterFeeRepository implementation, and ViewModelProviders returns
     * the same instance across configuration changes.
     */
    private val waterViewModel: WaterFeeViewModel by lazy {
        ViewModelProviders.of(
            this,
            RepositoryModelFactory(IWaterFeeRepository::class.java, WaterFeeRepository())
        )
            .get(WaterFeeViewModel::class.java)
    }
}
