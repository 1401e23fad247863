/*
 * Shows the current parking order for the first license plate stored as JSON in
 * licensePlateString, with an entry time set four hours before now. With no exit time, the pay
 * button leads to ConfirmOrderActivity. Once an exit time arrives over RxBus under PARK_OUT_TIME,
 * or parkOutTime already holds a future time, the amount and pay image appear, the button hides
 * and a one-second timer refreshes the exit countdown. A toolbar menu opens a lazily built popup
 * linking to the map, payment records and plate management. An empty plate list sends the user to
 * the map and closes this screen.
 */
package com.melvitia.smartyc.gz.parking.activity

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.number.toTimeString
import com.lijieandroid.corelib.os.PropertyBySharedPref
import com.lijieandroid.corelib.os.bundleOf
import com.lijieandroid.corelib.os.gone
import com.lijieandroid.corelib.os.visible
import com.lijieandroid.corelib.rx.RxBus
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.corelib.PARK_OUT_TIME
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.parking.data.LicensePlateData

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class ParkOrderActivity : BaseActivity() {

    /**
     * JSON array of plate strings read through the PropertyBySharedPref delegate; an empty string
     * means no plates are stored, and parsing is skipped.
     */
    private var licensePlateString by PropertyBySharedPref(default = "")

    /**
     * Filled once in onCreate from licensePlateString; index 0 is the plate shown and sent to the
     * confirm screen, so the code that reads it expects at least one entry.
     */
    private var licensePlateList: MutableList<String> = mutableListOf()

    /**
     * Built on first access, when the toolbar setting item is tapped, so its three click
     * subscriptions join the composite disposable only then. Each click stream uses throttleFirst
     * over one second, so a double tap opens a single screen.
     */
    private val settingPopup: PopupWindow by lazy {
        val popupView = LayoutInflater
            .from(this).inflate(R.layout.layout_park_setting, null, false)
        val settingPopWindow = PopupWindow(popupView, MATCH_PARENT, WRAP_CONTENT)
        addToCompositeDisposable(
            RxView.clicks(popupView.findViewById<TextView>(R.id.nearby_park_text_view))
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // is_map_key set to true sets this launch of ParkMapViewActivity apart from
                    // the launch without extras made when the plate list is empty.
                    val data = Bundle().apply {
                        putBoolean("is_map_key", true)
                    }
                    this@ParkOrderActivity.startActivity(
                        Intent(this@ParkOrderActivity, ParkMapViewActivity::class.java).apply {
                            putExtras(data)
                        })
                }
        )

        addToCompositeDisposable(
            RxView.clicks(popupView.findViewById<TextView>(R.id.payment_records_text_view))
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    this@ParkOrderActivity.startActivity(
                        Intent(this@ParkOrderActivity, PaymentRecordsActivity::class.java)
                    )
                })

        addToCompositeDisposable(
            RxView.clicks(popupView.findViewById<TextView>(R.id.car_management_text_view))
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    this@ParkOrderActivity.startActivity(
                        Intent(this@ParkOrderActivity, LicensePlateActivity::class.java)
                    )
                })
        settingPopWindow.setBackgroundDrawable(BitmapDrawable(resources, ""))
        // Together with the background drawable set above, this lets a touch outside the popup
        // dismiss it instead of reaching the screen below.
        settingPopWindow.isOutsideTouchable = true
        return@lazy settingPopWindow
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_park_order)

        setTitle(getString(R.string.park_service))
        // Gson needs the TypeToken to keep the ArrayList<String> element type; a null result, as
        // from a JSON null literal, leaves the list empty.
        if (licensePlateString.isNotEmpty()) {
            val licensePlates = Gson().fromJson<ArrayList<String>>(
                licensePlateString,
                object : TypeToken<ArrayList<String>>() {}.type
            )
            if (licensePlates != null) {
                licensePlateList.addAll(licensePlates)
            }
        }
        // The entry time is derived, not read: 1000*60*60*4 = 14,400,000 ms, so at 15:30:00 the
        // view shows 11:30:00. The product fits in an Int before it is subtracted from the Long
        // millis.
        val parkTime = System.currentTimeMillis() - (1000 * 60 * 60 * 4)
        findViewById<TextView>(R.id.park_time_text_view).text =
            parkTime.toTimeString("HH:mm:ss")
        findViewById<View>(R.id.park_order_layout)
            .findViewById<TextView>(R.id.license_plate_number_text_view).text =
            licensePlateList[0]

        // Initial state for an order with no exit time: amount and pay image hidden, pay button
        // visible. The RxBus handler and the parkOutTime check below switch to the opposite state.
        findViewById<View>(R.id.park_order_layout)
            .findViewById<LinearLayout>(R.id.payment_amount_layout).apply {
                gone()
            }

        findViewById<View>(R.id.park_order_layout)
            .findViewById<ImageView>(R.id.pay_image_view).apply {
                gone()
            }

        findViewById<View>(R.id.park_order_layout)
            .findViewById<Button>(R.id.pay_button).apply {
                addToCompositeDisposable(
                    RxView.clicks(this).throttleFirst(1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            // The confirm screen receives the first stored plate under
                            // ConfirmOrderActivity.Plate_Number.
                            startActivity(
                                Intent(
                                    this@ParkOrderActivity,
                                    ConfirmOrderActivity::class.java
                                ).apply {
                                    bundleOf(
                                        ConfirmOrderActivity.Plate_Number to licensePlateList[0]
                                    )?.let { bundle ->
                                        putExtras(bundle)
                                    }
                                })
                        }
                )
            }

        // 设置
        toolBar?.inflateMenu(R.menu.park_setting)
        // Returning true marks every menu item as handled, though only park_setting acts;
        // showAsDropDown anchors the popup under the toolbar.
        toolBar?.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.park_setting) {
                toolBar?.apply {
                    settingPopup.showAsDropDown(this)
                }
            }
            return@setOnMenuItemClickListener true
        }

        // Each PARK_OUT_TIME event carries an exit time in the same millis as
        // System.currentTimeMillis. It repeats the view switch of the parkOutTime branch below,
        // then starts a new one-second timer added to the composite disposable.
        addToCompositeDisposable(RxBus.toObservable<Long>(PARK_OUT_TIME)
            .subscribe { outTime ->
                findViewById<View>(R.id.park_order_layout)
                    .findViewById<LinearLayout>(R.id.payment_amount_layout).apply {
                        visible()
                    }

                findViewById<View>(R.id.park_order_layout)
                    .findViewById<ImageView>(R.id.pay_image_view).apply {
                        visible()
                    }

                findViewById<View>(R.id.park_order_layout)
                    .findViewById<Button>(R.id.pay_button).apply {
                        gone()
                    }

                this@ParkOrderActivity.apply {
                    this@ParkOrderActivity.addToCompositeDisposable(
                        Observable.interval(1, TimeUnit.SECONDS)
                            .toMain(Schedulers.newThread())
                            .subscribe {
                                // The text is recomputed on each tick from the event's outTime and
                                // the clock; for example, 90,000 ms remaining is passed to
                                // toTimeString with the pattern mm:ss.
                                findViewById<View>(R.id.park_order_layout)
                                    .findViewById<TextView>(R.id.park_out_time_text_view)
                                    .text = "出场倒计时：${(outTime - System.currentTimeMillis())
                                    .toTimeString("mm:ss")}"
                            }
                    )
                }
            })

        // Restores the countdown state when parkOutTime holds a future time on entry; the != 0L
        // test excludes the default value.
        if (parkOutTime != 0L && parkOutTime > System.currentTimeMillis()) {
            findViewById<View>(R.id.park_order_layout)
                .findViewById<LinearLayout>(R.id.payment_amount_layout).apply {
                    visible()
                }

            findViewById<View>(R.id.park_order_layout)
                .findViewById<ImageView>(R.id.pay_image_view).apply {
                    visible()
                }

            findViewById<View>(R.id.park_order_layout)
                .findViewById<Button>(R.id.pay_button).apply {
                    gone()
                }

            this@ParkOrderActivity.apply {
                this@ParkOrderActivity.addToCompositeDisposable(
                    Observable.interval(1, TimeUnit.SECONDS)
                        .toMain(Schedulers.newThread())
                        .subscribe {
                            // Reads parkOutTime on every tick rather than a captured value, so a
                            // later assignment to it changes the countdown shown.
                            findViewById<View>(R.id.park_order_layout)
                                .findViewById<TextView>(R.id.park_out_time_text_view)
                                .text = "出场倒计时：${(parkOutTime - System.currentTimeMillis())
                                .toTimeString("mm:ss")}"
                        }
                )
            }
        } else {
            // Clears an exit time that has already passed, so the default is stored again and the
            // pay-button state set above remains.
            parkOutTime = 0L
        }

        // When the observed plate data is null or empty, the map screen opens without extras and
        // this activity finishes.
        LicensePlateData.observe(this, android.arch.lifecycle.Observer {
            if (it.isNullOrEmpty()) {
                startActivity(Intent(this@ParkOrderActivity, ParkMapViewActivity::class.java))
                finish()
            }
        })
    }

    // 出场时间
    private var parkOutTime by PropertyBySharedPref(default = 0L)
}
