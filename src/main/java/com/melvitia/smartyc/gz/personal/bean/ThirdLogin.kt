/*
 * One account entry; id, thirdType and thirdMessage default to null when not supplied.
 */
package com.melvitia.smartyc.gz.personal.bean

data class ThirdLogin(
        var id:Int? = null,
        var thirdType:String? = null,
        var thirdMessage:String? = null
)
