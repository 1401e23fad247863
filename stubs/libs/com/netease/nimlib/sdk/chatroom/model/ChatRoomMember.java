// Stand-in for the NetEase NIM SDK (not served by any registry): only the members this app calls.
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.chatroom.constant.MemberType;

public class ChatRoomMember {
    private String roomId;
    private final String account;
    private final String nick;
    private final MemberType memberType;

    public ChatRoomMember(String roomId, String account, String nick, MemberType memberType) {
        this.roomId = roomId;
        this.account = account;
        this.nick = nick;
        this.memberType = memberType;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getAccount() {
        return account;
    }

    public String getNick() {
        return nick;
    }

    public MemberType getMemberType() {
        return memberType;
    }
}
