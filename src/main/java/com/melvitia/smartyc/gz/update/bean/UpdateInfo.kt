/*
 * Wraps an optional Apk; apk stays null unless one is set.
 */
package com.melvitia.smartyc.gz.update.bean

data class UpdateInfo (var apk: Apk? = null)
