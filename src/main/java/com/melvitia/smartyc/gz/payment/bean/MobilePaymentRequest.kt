/*
 * Request body; Gson writes mobileNumber under the JSON key phone.
 */
package com.melvitia.smartyc.gz.payment.bean

import com.google.gson.annotations.SerializedName

data class MobilePaymentRequest(
    @SerializedName("phone")
    var mobileNumber: String,
    var flowType: String
) {
}
