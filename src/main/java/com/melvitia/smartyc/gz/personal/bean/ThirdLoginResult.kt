/*
 * Wraps the ThirdLogin entries; accountList itself stays null when not supplied.
 */
package com.melvitia.smartyc.gz.personal.bean

data class ThirdLoginResult(
        var accountList:List<ThirdLogin>? = null
)
