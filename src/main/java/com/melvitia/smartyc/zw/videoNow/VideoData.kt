/*
 * Holds one video entry: seven nullable strings, each defaulting to null.
 */
package com.melvitia.smartyc.zw.videoNow

class VideoData(
        var camerain: String? = null,
        var ddns: String? = null,
        var name: String? = null,
        var type: String? = null,
        var title: String? = null,
        var description: String? = null,
        var picture: String? = null
)
