/*
 * Builds the list of extra service entries from four parallel arrays (name, description and URL
 * string resources, plus a fixed icon list) and posts it to the LiveData the caller supplies.
 */
package com.melvitia.smartyc.zw.main.repository

import android.arch.lifecycle.MutableLiveData
import com.lijieandroid.corelib.App
import com.lijieandroid.corelib.base.Repository
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.main.bean.OtherService

class PersonRepository : Repository(),IPersonRepository {
    private val nameList = App.context.resources.getStringArray(R.array.other_service_name)
    private val descList = App.context.resources.getStringArray(R.array.other_service_desc)
    private val urlList = App.context.resources.getStringArray(R.array.other_service_desc_url)
    private val iconList = arrayListOf(
        R.drawable.zx_wsfy,
        R.drawable.zx_fycx,
        R.drawable.zx_bjzx,
        R.drawable.zx_bjgz,
        R.drawable.zx_tsjy,
        R.drawable.zx_wdxf
    )
    override fun getOtherService(otherServiceData: MutableLiveData<List<OtherService>>) {
        val list = ArrayList<OtherService>()
        // The arrays are matched by index, so entry 2 takes descList[2], iconList[2] and
        // urlList[2]; the loop follows nameList, so every other array must be at least that long.
        for ((index, item) in nameList.withIndex()){
            val service = OtherService().apply {
                this.name = item
                this.desc = descList[index]
                this.icon = iconList[index]
                this.url = urlList[index]
            }
            list.add(service)
        }
        // postValue lets this run off the main thread, and observers get the whole list as one
        // update.
        otherServiceData.postValue(list)
    }
}
