/*
 * Turns an Order's status and payfs codes into Chinese display labels; any unmatched or null code
 * falls back to a catch-all label.
 */
@file:JvmName("OrderKt")

package com.melvitia.smartyc.gz.personal.bean

fun Order.getStatus():String {

    return when (status) {
        "0"->"待支付"
        "1"->"已支付"
        "2"->"支付异常"
        "3"->"退款中"
        "4"->"退款成功"
        "5"->"退款失败"
        "6"->"超时已取消"
        else->"未知"
    }
}

fun Order.getPayType():String {
        return when (payfs) {
            "0"->"支付宝"
            "1"->"微信"
            "2"->"商家支付"
            else->"其他"
        }
    }
