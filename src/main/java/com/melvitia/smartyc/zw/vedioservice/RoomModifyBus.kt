/*
 * An eagerly created single instance holding two insertion-ordered account sets. Removing an
 * account that is not present leaves the set unchanged.
 */
package com.melvitia.smartyc.zw.vedioservice

/**
 * The accounts muted in or banned from the room, shared by the whole app.
 */
class RoomModifyBus private constructor() {

    /**
     * The sets hold each account at most once.
     */
    private val muteList = LinkedHashSet<String>()
    private val blackList = LinkedHashSet<String>()

    fun removeAccountFromMuteList(account: String) {
        muteList.remove(account)
    }

    fun removeAccountFromBlackList(account: String) {
        blackList.remove(account)
    }

    companion object {
        private val instance = RoomModifyBus()

        @JvmStatic
        fun getInstance(): RoomModifyBus = instance
    }
}
