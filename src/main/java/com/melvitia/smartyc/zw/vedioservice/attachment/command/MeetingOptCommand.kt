/*
 * Maps each command to a fixed integer code, which getValue reads.
 */
package com.melvitia.smartyc.zw.vedioservice.attachment.command

/**
 * Commands of the meeting-control notifications between members.
 */
enum class MeetingOptCommand(private val value: Int) {
    /** Answer to a status request: the accounts that hold speaking permission. */
    STATUS_RESPONSE(1);

    fun getValue(): Int = value
}
