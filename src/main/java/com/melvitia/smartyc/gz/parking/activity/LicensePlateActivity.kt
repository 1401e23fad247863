/*
 * Lets the user view, delete and add license plates, at most three. The plates are stored as a
 * JSON array string in a SharedPreferences-backed property and mirrored in licensePlateList, which
 * is also the list the MultiTypeAdapter shows. A confirmed long press removes a plate, rewrites
 * the stored string and posts it to LicensePlateData. The add button opens the entry screen
 * instead while fewer than three plates exist. Any non-empty value seen on LicensePlateData is
 * parsed and replaces the list contents in place, keeping rows and storage in step.
 */
package com.melvitia.smartyc.gz.parking.activity

import android.content.Intent
import android.os.Bundle
import android.arch.lifecycle.Observer
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.Button
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.os.PropertyBySharedPref
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.corelib.ext.errorDialog
import com.melvitia.smartyc.corelib.widget.CommonDialog
import com.melvitia.smartyc.corelib.widget.CommonStringItemBinder
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.parking.data.LicensePlateData
import io.reactivex.android.schedulers.AndroidSchedulers
import me.drakeet.multitype.MultiTypeAdapter
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class LicensePlateActivity : BaseActivity() {

    /**
     * An empty string means no plates. The load check below and the delete path both rely on that,
     * rather than on an empty JSON array.
     */
    private var licensePlateString by PropertyBySharedPref(default = "")
    /**
     * Edited in place and never reassigned, because the adapter holds this exact instance.
     */
    private var licensePlateList = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_license_plate)
        title = getString(R.string.car_management)

        if (licensePlateString.isNotEmpty()) {
            val list = Gson().fromJson<MutableList<String>>(
                licensePlateString,
                object : TypeToken<ArrayList<String>>() {}.type
            )
            // Gson returns null for a JSON null literal, so the list is filled only when parsing
            // yields a list.
            if (list != null) {
                licensePlateList.addAll(list)
            }
        }

        findViewById<RecyclerView>(R.id.license_plate_recycler_view)
            .apply {
                layoutManager = LinearLayoutManager(this@LicensePlateActivity)
            }
            .adapter = MultiTypeAdapter().apply {
            val commonTypeItemBinder = CommonStringItemBinder(false).apply {
                // The adapter position is used directly as the index into licensePlateList.
                itemLongClick = { _, position ->
                    CommonDialog(CommonDialog.Type.COMMON, this@LicensePlateActivity)
                        .setConfirm(getString(R.string.delete)) {
                            licensePlateList.removeAt(position)
                            // The list is the adapter's own, so the row goes now; the observer below skips the empty value the last delete posts.
                            (findViewById<RecyclerView>(R.id.license_plate_recycler_view).adapter as MultiTypeAdapter).notifyDataSetChanged()
                            // For example, deleting "A" from ["A","B"] stores ["B"]. Deleting the
                            // last plate stores an empty string, not "[]".
                            licensePlateString =
                                    if (licensePlateList.isEmpty()) {
                                        ""
                                    } else {
                                        Gson().toJson(licensePlateList)
                                    }
                            //发出通知
                            LicensePlateData.postValue(licensePlateString)
                        }
                        .setTitle(getString(R.string.confirm_delete_ask))
                        .show()
                }
            }
            // Every row is a String, so this one binder renders all plates.
            register(
                String::class.java,
                commonTypeItemBinder
            )
            // The adapter gets the same list instance, so in-place edits show after
            // notifyDataSetChanged.
            setItems(licensePlateList)
        }


        addToCompositeDisposable(
            RxView.clicks(findViewById<Button>(R.id.add_car_button))
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // At exactly three plates the dialog appears in place of the entry screen.
                    if (licensePlateList.size == 3) {
                        errorDialog("最多添加三辆", this)
                    } else {
                        //添加车牌
                        startActivity(Intent(this, LicensePlateEntryActivity::class.java))
                    }
                })

        // Tied to this activity's lifecycle. It receives values posted by this screen's deletes
        // and by any other code posting to LicensePlateData.
        LicensePlateData.observe(this, Observer<String> {
            if(!it.isNullOrEmpty()){
                val list = Gson().fromJson<MutableList<String>>(
                    it,
                    object : TypeToken<ArrayList<String>>() {}.type
                )
                if(list!=null){
                    // clear and addAll keep the instance the adapter already holds, so nothing is
                    // swapped out from under the long-press handler's indices.
                    licensePlateList.clear()
                    licensePlateList.addAll(list)
                    (this.findViewById<RecyclerView>(R.id.license_plate_recycler_view).adapter as MultiTypeAdapter)
                        .setItems(licensePlateList)
                    (this.findViewById<RecyclerView>(R.id.license_plate_recycler_view).adapter as MultiTypeAdapter).notifyDataSetChanged()
                }
            }

        })
    }

}
