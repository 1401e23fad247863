/*
 * A Gson request body that serializes mobileNumber under the key phone.
 */
package com.melvitia.smartyc.gz.payment.bean

import com.google.gson.annotations.SerializedName

data class FlowPaymentRequest(@SerializedName("phone") var mobileNumber: String, var flowType: String)
