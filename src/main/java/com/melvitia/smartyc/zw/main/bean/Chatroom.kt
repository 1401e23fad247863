/*
 * Holds a chat room's details as nullable strings that all default to null, so a Chatroom can be
 * built with any subset of them.
 */
package com.melvitia.smartyc.zw.main.bean

data class Chatroom(
        var chatroomId: String? = null,
        var imId: String? = null,
        var createdAdmin: String? = null,
        var createdAdminAccId: String? = null,
        var name: String? = null,
        var announcement: String? = null,
        var type: String? = null,
        var limitNum: String? = null,
        var paused: String? = null
)
