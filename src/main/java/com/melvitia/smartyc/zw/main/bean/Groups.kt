/*
 * Bundles three nullable Window lists, named window, foot and head, each defaulting to null.
 */
package com.melvitia.smartyc.zw.main.bean

data class Groups(
    var window: List<Window>? = null,
    var foot: List<Window>? = null,
    var head: List<Window>? = null
)
