/*
 * Carries three optional string values, each null unless a caller sets it.
 */
package com.melvitia.smartyc.gz.bean

data class JpushExtras(var msgType: String? = null
                       ,var userId: String? = null
                       ,var userBusinessProgressId: String? = null
)
