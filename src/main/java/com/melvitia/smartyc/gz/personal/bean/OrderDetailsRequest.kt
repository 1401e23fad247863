/*
 * Pairs the orderNum and userId that select one order; neither may be null.
 */
package com.melvitia.smartyc.gz.personal.bean

data class OrderDetailsRequest(
        var orderNum:String,
        var userId:String
)
