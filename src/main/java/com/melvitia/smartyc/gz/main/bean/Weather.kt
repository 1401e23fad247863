/*
 * Holds five non-null strings with no defaults, so each must be given at construction.
 */
package com.melvitia.smartyc.gz.main.bean

data class Weather(

    var area : String,

    var desc : String,

    var degrees : String,

    var date : String,

    var week : String
)
