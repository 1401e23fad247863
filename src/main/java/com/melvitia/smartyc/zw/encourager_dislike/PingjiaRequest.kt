/*
 * Mutable body for a rating submission; all seven fields are nullable strings that default to
 * null.
 */
package com.melvitia.smartyc.zw.encourager_dislike

class PingjiaRequest(
        var chatroomId: String? = null,
        var busiId: String? = null,
        var userBusiId: String? = null,
        var type: String? = null,
        var dsScore: String? = null,
        var dlScore: String? = null,
        var content: String? = null
)
