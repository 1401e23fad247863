/*
 * Keeps, in one process-wide instance, per-room maps of members, speaking permissions and video
 * slot assignments, and passes NIM incoming chat-room messages on to registered RoomMsgObservers.
 * All three maps are keyed by room id, so one clearRoomCache call drops a room from each of them.
 * The NIM receive observer is attached to the SDK only while the observer list is non-empty: the
 * first registration subscribes it and removing the last observer unsubscribes it.
 */
package com.melvitia.smartyc.zw.vedioservice.helper

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage

/**
 * What the app knows about the members of each chat room: the members it has seen (its own member
 * among them), who may speak, and which account each of the three small video slots shows.
 * Keyed by room id; clearRoomCache forgets a room.
 */
class ChatRoomMemberCache private constructor() {

    /**
     * Room id to account to member; the inner map for a room is created on the first save for that
     * room.
     */
    private val members = HashMap<String, MutableMap<String, ChatRoomMember>>()
    /**
     * Room id to the accounts allowed to speak; a LinkedHashSet keeps the order in which accounts
     * were granted and ignores duplicates.
     */
    private val permissionMembers = HashMap<String, MutableSet<String>>()
    /**
     * Room id to the map passed to saveImageMap; that same map object is stored and returned, so a
     * caller that changes it changes the cache.
     */
    private val imageMaps = HashMap<String, MutableMap<Int, String>>()
    private val roomMsgObservers = ArrayList<RoomMsgObserver>()
    private var rtsOpen = false

    /** Passes every incoming message batch on to the registered RoomMsgObservers. */
    private val incomingMessageObserver = Observer<List<ChatRoomMessage>> { messages ->
        for (observer in ArrayList(roomMsgObservers)) {
            observer.onMsgIncoming(messages)
        }
    }

    /**
     * A null room or account gives null without a lookup, and so does an unknown room or account.
     */
    fun getChatRoomMember(roomId: String?, account: String?): ChatRoomMember? {
        if (roomId == null || account == null) return null
        return members[roomId]?.get(account)
    }

    /** Saves the app's own member, under the room id it carries. */
    fun saveMyMember(member: ChatRoomMember) {
        // A member without a room id or an account is not saved, and no error is raised.
        val roomId = member.roomId ?: return
        val account = member.account ?: return
        members.getOrPut(roomId) { HashMap() }[account] = member
    }

    /**
     * A null or unknown room id removes nothing; the RTS flag and the observers are not kept per
     * room, so they stay as they are.
     */
    fun clearRoomCache(roomId: String?) {
        members.remove(roomId)
        permissionMembers.remove(roomId)
        imageMaps.remove(roomId)
    }

    /**
     * Comparing with true makes an unknown room, whose set is null, count as having no permission.
     */
    fun hasPermission(roomId: String?, account: String?): Boolean =
            permissionMembers[roomId]?.contains(account) == true

    fun savePermissionMemberbyId(roomId: String?, account: String?) {
        if (roomId == null || account == null) return
        // Adding an account twice keeps a single entry.
        permissionMembers.getOrPut(roomId) { LinkedHashSet() }.add(account)
    }

    fun removePermissionMem(roomId: String?, account: String?) {
        // Does nothing for an unknown room; a set that becomes empty stays in the map until
        // clearRoomCache.
        permissionMembers[roomId]?.remove(account)
    }

    /** Slot (0-2) to account of the videos shown for the room, or null if none was saved. */
    fun getImageMap(roomId: String?): MutableMap<Int, String>? = imageMaps[roomId]

    fun saveImageMap(roomId: String?, imageMap: MutableMap<Int, String>) {
        if (roomId == null) return
        // Replaces any earlier map for the room; a null room id is ignored.
        imageMaps[roomId] = imageMap
    }

    fun setRTSOpen(open: Boolean) {
        rtsOpen = open
    }

    fun isRTSOpen(): Boolean = rtsOpen

    /** The cache listens to the incoming messages while at least one observer is registered. */
    fun registerRoomMsgObserver(observer: RoomMsgObserver, register: Boolean) {
        // Whether the list was empty before the change, together with its size afterwards, decides
        // whether the SDK subscription has to be turned on or off.
        val wasEmpty = roomMsgObservers.isEmpty()
        // Removing first means that registering the same observer again keeps one entry, and
        // unregistering an unknown observer changes nothing.
        roomMsgObservers.remove(observer)
        if (register) {
            roomMsgObservers.add(observer)
        }
        val service = NIMClient.getService(ChatRoomServiceObserver::class.java)
        // Example: with no observers, registering A makes the list [A] and attaches the SDK
        // observer once; registering B later leaves the SDK alone; removing both detaches it on
        // the last removal.
        if (wasEmpty && roomMsgObservers.isNotEmpty()) {
            service.observeReceiveMessage(incomingMessageObserver, true)
        } else if (!wasEmpty && roomMsgObservers.isEmpty()) {
            service.observeReceiveMessage(incomingMessageObserver, false)
        }
    }

    /** Room events; each has an empty default, so an observer overrides only what it needs. */
    interface RoomMsgObserver {
        fun onMsgIncoming(messages: List<ChatRoomMessage>) {}

        fun onAddRoomMember(member: ChatRoomMember) {}

        fun onRemoveRoomMember(account: String, roomId: String) {}
    }

    /** Meeting-control notifications: speaking permission and hands up / down. */
    interface MeetingControlObserver {
        fun onAccept(roomID: String?)

        fun onReject(roomID: String?)

        fun onHandsUp(roomID: String?, account: String?)

        fun onHandsDown(roomID: String?, account: String?)

        fun onPermissionResponse(roomId: String?, accounts: List<String>?)

        fun onSaveMemberPermission(roomID: String?, accounts: MutableList<String>?)

        fun onStatusNotify(roomID: String?, accounts: MutableList<String>?)

        fun onSendMyPermission(roomID: String?, toAccount: String?)
    }

    companion object {
        /**
         * Created eagerly when the companion loads, and getInstance always returns this object, so
         * every caller shares the same maps and observer list.
         */
        private val instance = ChatRoomMemberCache()

        @JvmStatic
        fun getInstance(): ChatRoomMemberCache = instance
    }
}
