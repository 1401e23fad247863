/*
 * Loads one business's details into handleDetailsData and derives a reject reason and a QR code
 * bitmap from them. Both derived methods read the live data's current value, so they return empty
 * results until details have arrived.
 */
package com.melvitia.smartyc.zw.inquiries.model

import android.graphics.Bitmap

import com.lijieandroid.corelib.base.RepositoryViewModel
import com.lijieandroid.corelib.base.StatusLiveData
import com.lijieandroid.corelib.number.dpToPx
import com.melvitia.smartyc.zw.inquiries.bean.HandleDetails
import com.melvitia.smartyc.zw.inquiries.repository.IHandleDetailsRepository
import com.yzq.zxinglibrary.encode.CodeCreator

class HandleDetailsViewModel(private val repository: IHandleDetailsRepository) : RepositoryViewModel<IHandleDetailsRepository>(repository) {

    val handleDetailsData: StatusLiveData<HandleDetails> by lazy { StatusLiveData<HandleDetails>() }

    fun getHandleDetails(businessId: String) {
        repository.getHandleDetailsList(businessId, handleDetailsData)
    }

    /**
     * Reject reason of the first log entry with status "02", or "" if none.
     */
    fun getRejectReason(): String {
        handleDetailsData.value?.let {
            (it.logList ?: emptyList()).forEach { log ->
                if ("02" == log.status) {
                    return@getRejectReason log.rejectReason ?: ""
                }
            }
            // Details are loaded but no log has status "02".
            return ""
        }
        return ""
    }

    fun getPrintQRCode(): Bitmap? {
        return handleDetailsData.value?.business?.orderNo?.let {
            // A square code 156 dp per side, converted with dpToPx. It is null when the details,
            // the business or the order number is missing.
            CodeCreator.createQRCode(it, 156f.dpToPx().toInt(), 156f.dpToPx().toInt(), null)
        }
    }
}
