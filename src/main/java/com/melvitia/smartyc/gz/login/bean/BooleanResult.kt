/*
 * Wraps a single boolean result, which is false unless set.
 */
package com.melvitia.smartyc.gz.login.bean

data class BooleanResult(
    var result: Boolean = false
)
