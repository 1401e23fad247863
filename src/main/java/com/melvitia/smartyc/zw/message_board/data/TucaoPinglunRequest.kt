/*
 * Holds the fields of a comment request on the post identified by noteId; every field defaults to
 * null.
 */
package com.melvitia.smartyc.zw.message_board.data

class TucaoPinglunRequest (
    var type:Int? = null,
    var noteId: String? = null,
    var content: String? = null,
    var userId: String? = null,
    var name : String? = null,
)
