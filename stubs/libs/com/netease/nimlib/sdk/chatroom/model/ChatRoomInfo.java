// Stand-in for the NetEase NIM SDK (not served by any registry): only the members this app calls.
package com.netease.nimlib.sdk.chatroom.model;

import java.util.Map;

public class ChatRoomInfo {
    private final String roomId;
    private final String name;
    private final String creator;
    private final Map<String, Object> extension;

    public ChatRoomInfo(String roomId, String name, String creator, Map<String, Object> extension) {
        this.roomId = roomId;
        this.name = name;
        this.creator = creator;
        this.extension = extension;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getName() {
        return name;
    }

    public String getCreator() {
        return creator;
    }

    public Map<String, Object> getExtension() {
        return extension;
    }
}
