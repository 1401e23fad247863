/*
 * Describes a released package: UpdateUtil compares its versionCode and downloads from path.
 */
package com.melvitia.smartyc.gz.update.bean

data class Apk(
        var id: Int? = null,
        var versionCode: Int = 0,
        var versionName: String? = null,
        var remarks: String? = null,
        var path: String? = null,
        var createTime: Long? = null,
        var forcedUpdate: String? = null
)
