/*
 * Wraps a single required nickname string in a plain, non-data class.
 */
package com.melvitia.smartyc.zw.main.bean

class NiceNameRequest(
    var nickname: String
)
