/*
 * Request body holding only the integer thirdAccountId of the entry to remove.
 */
package com.melvitia.smartyc.gz.personal.bean

data class RemoveThirdAccountRequest(
        var thirdAccountId:Int
)
