/*
 * Opens the parking service screen, which behaves in one of two ways depending on a boolean extra.
 * Without the flag, a stored plate string sends the user straight to ParkOrderActivity. With no
 * stored plate, a dialog offers to open LicensePlateEntryActivity and then watches
 * LicensePlateData, forwarding to the orders screen once a non-empty value arrives. In that mode
 * the toolbar gets a settings menu whose drop-down popup links to the map view, payment records
 * and car management. With the flag set, the empty-order layout is hidden and no menu is added.
 */
package com.melvitia.smartyc.gz.parking.activity

import android.arch.lifecycle.Observer
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.os.PropertyBySharedPref
import com.lijieandroid.corelib.os.gone
import com.lijieandroid.corelib.os.visible
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.corelib.widget.CommonDialog
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.parking.data.LicensePlateData
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class ParkMapViewActivity : BaseActivity() {

  /**
   * Built only when the settings item is first tapped, so its click subscriptions are created once
   * and join the activity's composite disposable.
   */
  private val settingPopup: PopupWindow by lazy {
    val popupView =
        LayoutInflater.from(this).inflate(R.layout.layout_park_setting, null, false)
    val popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT)
    addToCompositeDisposable(RxView.clicks(popupView.findViewById<TextView>(R.id.nearby_park_text_view))
        .throttleFirst(1, TimeUnit.SECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
          val bundle = Bundle()
          // With the flag true, the new instance skips the plate check and the settings menu.
          bundle.putBoolean(IS_MAP_KEY, true)
          startActivity(Intent(this, ParkMapViewActivity::class.java).apply {
            putExtras(bundle)
          })
        })
    addToCompositeDisposable(RxView.clicks(popupView.findViewById<TextView>(R.id.payment_records_text_view))
        .throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
          startActivity(Intent(this, PaymentRecordsActivity::class.java))
        })
    addToCompositeDisposable(RxView.clicks(popupView.findViewById<TextView>(R.id.car_management_text_view))
        .throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
        .subscribe {
          startActivity(Intent(this, LicensePlateActivity::class.java))
        })
    popupWindow.setBackgroundDrawable(BitmapDrawable(resources, ""))
    // Lets a touch outside the popup reach it, so it can be dismissed from there.
    popupWindow.isOutsideTouchable = true
    popupWindow
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_park_map_view)
    title = getString(R.string.park_service)
    if (!isMap) {
      findViewById<LinearLayout>(R.id.empty_order_layout).visible()
      if (licensePlateString.isNotEmpty()) {
        // Returning right after finish skips the menu setup for a screen that is already closing.
        startActivity(Intent(this, ParkOrderActivity::class.java))
        finish()
        return
      } else {
        CommonDialog(CommonDialog.Type.COMMON, this).setTitle("无车辆信息")
            .setContent("第一次使用，是否绑定车辆").setConfirm("前往绑定") {
              startActivity(Intent(this, LicensePlateEntryActivity::class.java))
              // Registered only after the user chooses to bind a vehicle, and tied to this
              // activity's lifecycle.
              LicensePlateData.observe(this, Observer {
                // Null or empty posts are ignored, while a non-empty plate string opens the orders
                // screen and closes this one.
                if (!it.isNullOrEmpty()) {
                  startActivity(Intent(this, ParkOrderActivity::class.java))
                  finish()
                }
              })
            }.show()
      }
      // Added in non-map mode even while the dialog is shown.
      toolBar?.inflateMenu(R.menu.park_setting)
      toolBar?.setOnMenuItemClickListener {
        if (it.itemId == R.id.park_setting) {
          toolBar?.let {
            settingPopup.showAsDropDown(it)
          }
        }
        true
      }
    } else {
      findViewById<LinearLayout>(R.id.empty_order_layout).gone()
    }

  }

  private val isMap: Boolean by lazy {
    // Missing intent or extras fall back to false, which selects the plate-checking mode.
    intent?.extras?.getBoolean(IS_MAP_KEY, false) ?: false
  }

  /**
   * A non-empty value is taken to mean at least one vehicle has been bound.
   */
  private val licensePlateString: String by PropertyBySharedPref(default = "")

  companion object {
    const val IS_MAP_KEY = "is_map_key"
  }
}
