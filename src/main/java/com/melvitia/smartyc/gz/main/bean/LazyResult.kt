/*
 * Pairs a nullable URL with a nullable list of cookie strings.
 */
package com.melvitia.smartyc.gz.main.bean

data class LazyResult(var url:String? = null,
                      var cookie:List<String>? = null)
