/*
 * Shares one observable license plate string across the app as a singleton LiveData.
 */
package com.melvitia.smartyc.gz.parking.data

import android.arch.lifecycle.MutableLiveData

object LicensePlateData : MutableLiveData<String>()
