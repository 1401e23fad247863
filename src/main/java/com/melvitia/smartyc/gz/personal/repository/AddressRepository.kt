/*
 * Loads the province list for address picking from a JSON file in the app assets and delivers it
 * through the caller's StatusLiveData. If provinceList is already initialized, that list is posted
 * and completed at once; otherwise the asset is opened and parsed by Gson via toMain with the io
 * scheduler, and an RxObserver forwards the result.
 */
package com.melvitia.smartyc.gz.personal.repository

import cn.qqtheme.framework.entity.Province
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lijieandroid.corelib.App
import com.lijieandroid.corelib.base.Repository
import com.lijieandroid.corelib.base.StatusLiveData
import com.lijieandroid.corelib.rx.toMain
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.InputStreamReader

class AddressRepository : Repository(), IAddressRepository {

    private lateinit var provinceList: ArrayList<Province>

    override fun getAddressData(addressData: StatusLiveData<ArrayList<Province>>) {
        // isInitialized is checked first because reading an unset lateinit field throws
        // UninitializedPropertyAccessException.
        if (this::provinceList.isInitialized) {
            addressData.postValue(provinceList)
            addressData.onComplete()
        } else
            // Parse the bundled province list from the assets on the io scheduler
            Observable.just("province.json").map {
                val json = InputStreamReader(App.context.assets.open(it))
                // The anonymous TypeToken subclass keeps the generic ArrayList<Province> type at
                // runtime, which Gson needs to build Province objects rather than plain maps.
                val provinceList: ArrayList<Province> = Gson().fromJson(json,
                    object : TypeToken<ArrayList<Province>>() {}.type)
                provinceList
            }.toMain(Schedulers.io()).subscribe(RxObserver(addressData))
    }

}
