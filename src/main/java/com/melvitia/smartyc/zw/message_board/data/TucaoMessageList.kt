/*
 * Wraps a list of posts; noteList stays null when none is given.
 */
package com.melvitia.smartyc.zw.message_board.data

data class TucaoMessageList(
    var noteList: List<TucaoMessage>? = null
)
