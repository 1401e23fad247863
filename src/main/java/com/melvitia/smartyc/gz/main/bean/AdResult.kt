/*
 * Wraps an ad list that stays null when nothing was set.
 */
package com.melvitia.smartyc.gz.main.bean

data class AdResult (var adList:List<Ad>? = null)
