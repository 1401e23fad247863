/*
 * Holds a Chatroom, a LineStatus and an exist flag, all mutable.
 */
package com.melvitia.smartyc.zw.main.bean

data class PaiduiData(
    var chatroom: Chatroom,  //服务台
    var exist: Boolean,
    var lineStatus: LineStatus
)
