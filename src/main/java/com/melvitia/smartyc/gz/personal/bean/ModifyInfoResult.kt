/*
 * Profile change response with the stored head portrait and its access URL, both nullable.
 */
package com.melvitia.smartyc.gz.personal.bean

data class ModifyInfoResult(
    var headPortrait: String? = null,
    var headPortraitAccessUrl: String? = null
)
