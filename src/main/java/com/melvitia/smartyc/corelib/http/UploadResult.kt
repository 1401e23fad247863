/*
 * Mutable holder pairing a nullable key with a nullable URL, both null by default.
 */
package com.melvitia.smartyc.corelib.http

data class UploadResult(
        var key: String? = null,
        var url: String? = null
)
