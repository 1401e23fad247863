/*
 * Request carrying a single required, non-null username.
 */
package com.melvitia.smartyc.gz.personal.bean

data class ThirdLoginRequest(
        var username:String
)
