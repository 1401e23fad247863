// Stand-in for the NetEase NIM SDK (not served by any registry): only the members this app calls.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.avchat.AVChatStateObserver;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType;
import com.netease.nimlib.sdk.chatroom.constant.MemberType;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Not part of the SDK: the in-process services behind NIMClient.getService, and static helpers for a
 * test or a run to deliver what the server would push and to look at what the app did. Every callback
 * and every event reaches the app later on the main thread (Robolectric: idle the main looper).
 * Rooms have no real members: each room has a creator (default "kefu", nick "客服") and the app.
 */
public final class NimStandIn {
    private NimStandIn() {
    }

    public static final String DEFAULT_CREATOR = "kefu";

    private static String account;
    private static String currentRoom;
    private static String creator = DEFAULT_CREATOR;
    private static boolean echoSent;
    private static MsgAttachmentParser parser;
    private static final Map<String, ChatRoomInfo> rooms = new HashMap<>();
    private static final List<ChatRoomMessage> sent = new ArrayList<>();
    private static final List<CustomNotification> notifications = new ArrayList<>();
    private static final List<Observer<StatusCode>> loginObservers = new ArrayList<>();
    private static final List<Observer<List<ChatRoomMessage>>> messageObservers = new ArrayList<>();
    private static final List<Observer<ChatRoomStatusChangeData>> roomStatusObservers = new ArrayList<>();
    private static final List<Observer<ChatRoomKickOutEvent>> kickOutObservers = new ArrayList<>();
    private static final List<AVChatStateObserver> avObservers = new ArrayList<>();

    static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put(AuthService.class, new Auth());
        SERVICES.put(AuthServiceObserver.class, new AuthObserver());
        SERVICES.put(ChatRoomService.class, new Room());
        SERVICES.put(ChatRoomServiceObserver.class, new RoomObserver());
        SERVICES.put(MsgService.class, new Msg());
    }

    // ---- helpers for tests and runs ----

    /** The logged-in account, or null. */
    public static String currentAccount() {
        return account;
    }

    /** The room last entered and not left, or null. */
    public static String currentRoom() {
        return currentRoom;
    }

    /** Every message the app sent (accepted ones only), oldest first. */
    public static List<ChatRoomMessage> sentMessages() {
        return new ArrayList<>(sent);
    }

    /** Every custom notification the app sent, oldest first. */
    public static List<CustomNotification> sentNotifications() {
        return new ArrayList<>(notifications);
    }

    /**
     * Off by default, as the service does not hand a client's own room messages back to that client
     * (its observers hear the others); on: each message the app sends also reaches them.
     */
    public static void setEchoSentMessages(boolean echo) {
        echoSent = echo;
    }

    /** Creator of rooms entered from now on (the agent); null gives rooms without a creator. */
    public static void setRoomCreator(String creatorAccount) {
        creator = creatorAccount;
    }

    /** Pushes a message to the incoming-message observers if its room is entered; false otherwise. */
    public static boolean deliverRoomMessage(final ChatRoomMessage message) {
        if (message == null || !rooms.containsKey(message.getSessionId())) return false;
        deliver(messageObservers, new ArrayList<>(Collections.singletonList(message)));
        return true;
    }

    /** A text message from {@code fromAccount}; a null roomId means the current room. */
    public static boolean deliverRoomText(String roomId, String fromAccount, String text) {
        return deliverRoomMessage(new ChatRoomMessage(null, orCurrent(roomId), fromAccount, MsgTypeEnum.TEXT, text, null));
    }

    /** A custom message whose body is {@code json}, parsed by the app's registered attachment parser. */
    public static boolean deliverRoomCustom(String roomId, String fromAccount, String json) {
        return deliverRoomMessage(new ChatRoomMessage(null, orCurrent(roomId), fromAccount, MsgTypeEnum.CUSTOM, null, parse(json)));
    }

    /** Chat-room connection status, as pushed to observeOnlineStatus of ChatRoomServiceObserver. */
    public static void deliverRoomStatus(StatusCode status) {
        deliver(roomStatusObservers, new ChatRoomStatusChangeData(status));
    }

    /** Login status, as pushed to observeOnlineStatus of AuthServiceObserver. */
    public static void deliverLoginStatus(StatusCode status) {
        deliver(loginObservers, status);
    }

    /** The server puts the app out of the room. */
    public static void kickOut(String roomId, ChatRoomKickOutEvent.ChatRoomKickOutReason reason) {
        leave(orCurrent(roomId));
        deliver(kickOutObservers, new ChatRoomKickOutEvent(reason));
    }

    /** Runs {@code event} on every registered AVChatStateObserver, e.g. {@code o -> o.onUserJoined("kefu")}. */
    public static void avEvent(final Consumer<AVChatStateObserver> event) {
        runOnMain(() -> {
            for (AVChatStateObserver o : new ArrayList<>(avObservers)) event.accept(o);
        });
    }

    /** Forgets everything: login, rooms, sent messages, observers, parser and settings. */
    public static void reset() {
        account = null;
        currentRoom = null;
        creator = DEFAULT_CREATOR;
        echoSent = false;
        parser = null;
        rooms.clear();
        sent.clear();
        notifications.clear();
        loginObservers.clear();
        messageObservers.clear();
        roomStatusObservers.clear();
        kickOutObservers.clear();
        avObservers.clear();
    }

    // ---- used by the other stand-in classes ----

    public static void runOnMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void observeAv(AVChatStateObserver observer, boolean register) {
        observe(avObservers, observer, register);
    }

    static void init(LoginInfo info) {
        if (info != null) account = info.getAccount();
    }

    private static String orCurrent(String roomId) {
        return roomId != null ? roomId : currentRoom;
    }

    private static MsgAttachment parse(final String json) {
        MsgAttachment a = null;
        if (parser != null) {
            try {
                a = parser.parse(json);
            } catch (RuntimeException ignored) {
            }
        }
        return a != null ? a : send -> json;
    }

    private static void leave(String roomId) {
        rooms.remove(roomId);
        if (roomId != null && roomId.equals(currentRoom)) currentRoom = null;
    }

    private static <T> void observe(List<T> list, T observer, boolean register) {
        if (observer == null) return;
        list.remove(observer);
        if (register) list.add(observer);
    }

    private static <T> void deliver(final List<Observer<T>> list, final T event) {
        runOnMain(() -> {
            for (Observer<T> o : new ArrayList<>(list)) o.onEvent(event);
        });
    }

    /** A finished call: its outcome reaches the callback on the main thread. */
    private static final class Done<T> implements AbortableFuture<T> {
        private final T value;
        private final int code;
        private RequestCallback<T> callback;
        private boolean due;

        Done(T value, int code) {
            this.value = value;
            this.code = code;
            runOnMain(this::fire);
        }

        @Override
        public void setCallback(RequestCallback<T> callback) {
            this.callback = callback;
            if (due) runOnMain(this::fire);
        }

        /**
         * Only onSuccess (code 200) or onFailed is ever called here; onException never is, unlike
         * in the SDK, where a call can end in an exception.
         */
        private void fire() {
            due = true;
            RequestCallback<T> cb = callback;
            if (cb == null) return;
            callback = null;
            if (code == 200) cb.onSuccess(value);
            else cb.onFailed(code);
        }
    }

    private static final class Auth implements AuthService {
        @Override
        public AbortableFuture<LoginInfo> login(LoginInfo info) {
            if (info == null) return new Done<>(null, 302);
            // Unlike the SDK, no server checks the token: any non-null LoginInfo logs in, and only
            // a null one fails, with code 302.
            account = info.getAccount();
            Done<LoginInfo> done = new Done<>(info, 200);
            deliverLoginStatus(StatusCode.LOGINED);
            return done;
        }
    }

    private static final class AuthObserver implements AuthServiceObserver {
        @Override
        public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
            observe(loginObservers, observer, register);
        }
    }

    private static final class Room implements ChatRoomService {
        @Override
        public AbortableFuture<EnterChatRoomResultData> enterChatRoom(EnterChatRoomData data) {
            String roomId = data == null ? null : data.getRoomId();
            if (roomId == null || roomId.isEmpty()) return new Done<>(null, 404);
            ChatRoomInfo info = rooms.get(roomId);
            // Unlike the SDK, entering never fails for an unknown room id. A room that is not yet
            // known is created on the spot, with the creator last set by setRoomCreator, and the
            // app always joins as a GUEST.
            if (info == null) info = new ChatRoomInfo(roomId, roomId, creator, null);
            rooms.put(roomId, info);
            currentRoom = roomId;
            ChatRoomMember me = new ChatRoomMember(roomId, account, account, MemberType.GUEST);
            Done<EnterChatRoomResultData> done = new Done<>(new EnterChatRoomResultData(info, me), 200);
            deliverRoomStatus(StatusCode.LOGINED);
            return done;
        }

        @Override
        public void exitChatRoom(String roomId) {
            leave(roomId);
        }

        @Override
        public AbortableFuture<Void> sendMessage(ChatRoomMessage message, boolean resend) {
            if (message == null || !rooms.containsKey(message.getSessionId())) return new Done<>(null, 404);
            sent.add(message);
            Done<Void> done = new Done<>(null, 200);
            if (echoSent) {
                MsgAttachment a = message.getAttachment();
                if (a != null && message.getMsgType() == MsgTypeEnum.CUSTOM) a = parse(a.toJson(true));
                ChatRoomMessage in = new ChatRoomMessage(message.getUuid(), message.getSessionId(),
                        message.getFromAccount(), message.getMsgType(), message.getContent(), a);
                in.setRemoteExtension(message.getRemoteExtension());
                deliverRoomMessage(in);
            }
            return done;
        }

        @Override
        public AbortableFuture<List<ChatRoomMember>> fetchRoomMembers(String roomId, MemberQueryType type, long time,
                                                                      int limit) {
            ChatRoomInfo info = rooms.get(roomId);
            if (info == null) return new Done<>(null, 404);
            List<ChatRoomMember> members = new ArrayList<>();
            // The SDK uses the query type and time, but here both are ignored. At most the one
            // creator member comes back, so limit only matters at 0 or below, which gives an empty
            // list.
            if (info.getCreator() != null && limit > 0)
                members.add(new ChatRoomMember(roomId, info.getCreator(), "客服", MemberType.CREATOR));
            return new Done<>(members, 200);
        }

        @Override
        public AbortableFuture<ChatRoomInfo> fetchRoomInfo(String roomId) {
            ChatRoomInfo info = rooms.get(roomId);
            return info != null ? new Done<>(info, 200) : new Done<>(null, 404);
        }

        @Override
        public int getEnterErrorCode(String roomId) {
            // Always 0 here, even after enterChatRoom failed with 404, whereas the SDK reports the
            // room's last entry error.
            return 0;
        }
    }

    private static final class RoomObserver implements ChatRoomServiceObserver {
        @Override
        public void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register) {
            observe(messageObservers, observer, register);
        }

        @Override
        public void observeOnlineStatus(Observer<ChatRoomStatusChangeData> observer, boolean register) {
            observe(roomStatusObservers, observer, register);
        }

        @Override
        public void observeKickOutEvent(Observer<ChatRoomKickOutEvent> observer, boolean register) {
            observe(kickOutObservers, observer, register);
        }
    }

    private static final class Msg implements MsgService {
        @Override
        public void registerCustomAttachmentParser(MsgAttachmentParser p) {
            parser = p;
        }

        @Override
        public AbortableFuture<Void> sendCustomNotification(CustomNotification notification) {
            if (notification == null || notification.getSessionId() == null) return new Done<>(null, 414);
            notifications.add(notification);
            return new Done<>(null, 200);
        }
    }
}
