/*
 * Ad query: source defaults to null; position must always be given.
 */
package com.melvitia.smartyc.gz.main.bean

data class AdRequest (var source:Int? = null,
                      var position:Int)
