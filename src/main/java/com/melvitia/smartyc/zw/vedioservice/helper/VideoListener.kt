/*
 * None of the callbacks has a default body, so an implementer must handle all seven; the account
 * is nullable in each per-user event.
 */
package com.melvitia.smartyc.zw.vedioservice.helper

/**
 * Video room events, passed on by the AV state observer.
 */
interface VideoListener {
    fun onTabChange1(done: Boolean)

    fun onAcceptConfirm1()

    fun onKickOutSuccess1(account: String?)

    fun onVideoOff1(account: String?)

    fun onVideoOn1(account: String?)

    fun onUserLeave1(account: String?)

    fun onReportSpeaker1(speakers: MutableMap<String, Int>?)
}
