// Stand-in for the app's backend (stubs/server): the IM endpoints of zw/http/ZwApi.kt — the user's NetEase IM
// credentials and nickname, and the queues of the video consultation desks (collection imRooms).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

import static server.GzEndpoints.text;
import static server.StubServer.ok;
import static server.StubServer.route;

final class ImEndpoints {
    private ImEndpoints() {}

    static void register() {
        route("POST", "api/im/user/token/refresh.json", ImEndpoints::refreshToken);
        route("POST", "api/im/user/info/update.json", ImEndpoints::updateInfo);
        route("POST", "api/im/chatroom/findAvailableRoom.json", ImEndpoints::findAvailableRoom);
    }

    /** The user's IM account (made on first use) with a new token. */
    static StubServer.Reply refreshToken(StubServer.Req r) {
        JsonObject acc = account(r, r.requireLogin());
        acc.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        JsonObject o = new JsonObject();
        o.add("accId", acc.get("accId"));
        o.add("token", acc.get("token"));
        return ok(o);
    }

    /** The nickname the agents see. */
    static StubServer.Reply updateInfo(StubServer.Req r) {
        String nickname = text(r.json(), "nickname");
        if (nickname.isBlank()) throw new StubServer.Fail("PARAM_ERROR", "昵称不能为空");
        account(r, r.requireLogin()).addProperty("nickname", nickname);
        return ok(true);
    }

    private static JsonObject account(StubServer.Req r, String userId) {
        JsonObject acc = r.srv.find("imAccounts", "userId", userId);
        if (acc == null) {
            acc = new JsonObject();
            acc.addProperty("userId", userId);
            acc.addProperty("accId", "yc" + userId);
            r.srv.table("imAccounts").add(acc);
        }
        return acc;
    }

    /**
     * The caller's place in the queue of a desk of the requested type (and government, when given): the desk
     * where the caller already waits, else the one with the shortest queue, open ones first. A desk numbers its
     * callers (issued), has served the first `served` of them, and its agent talks to `online` people. Each ask
     * answers the counts, then an open desk moves on one step: the agent ends a talk, or takes the next one ahead
     * of the caller. With none ahead and none online the caller is let in (and leaves the queue).
     */
    static StubServer.Reply findAvailableRoom(StubServer.Req r) {
        String userId = r.requireLogin();
        JsonObject q = r.json();
        String type = text(q, "type"), gov = text(q, "governmentId");
        JsonObject room = null, ticket = null;
        for (JsonElement e : r.srv.table("imRooms")) {
            JsonObject desk = e.getAsJsonObject();
            if (!type.equals(text(desk, "type")) || !gov.isEmpty() && !gov.equals(text(desk, "governmentId"))) continue;
            JsonObject t = ticket(r, userId, desk);
            if (t != null) { room = desk; ticket = t; break; }
            if (room == null || rank(desk) < rank(room)) room = desk;
        }
        if (room == null) throw new StubServer.Fail("NO_ROOM", "暂无可用的服务台");
        boolean exist = ticket != null;
        if (ticket == null) {
            ticket = new JsonObject();
            ticket.addProperty("userId", userId);
            ticket.addProperty("chatroomId", text(room, "chatroomId"));
            ticket.addProperty("number", count(room, "issued") + 1);
            room.addProperty("issued", count(room, "issued") + 1);
            r.srv.table("imQueue").add(ticket);
        }
        int ahead = count(ticket, "number") - 1 - count(room, "served"), online = count(room, "online");
        JsonObject status = new JsonObject();
        status.addProperty("frontLineNums", ahead);
        status.addProperty("allLineNums", count(room, "issued") - count(room, "served"));
        status.addProperty("onlineNums", online);
        if ("N".equals(text(room, "paused"))) {
            if (online > 0) room.addProperty("online", online - 1);
            else {
                room.addProperty("served", count(room, "served") + 1);
                if (ahead > 0) room.addProperty("online", 1);
                else r.srv.table("imQueue").remove(ticket);
            }
        }
        JsonObject chatroom = room.deepCopy();
        for (String k : new String[]{"governmentId", "issued", "served", "online"}) chatroom.remove(k);
        JsonObject data = new JsonObject();
        data.add("chatroom", chatroom);
        data.addProperty("exist", exist);
        data.add("lineStatus", status);
        return ok(data);
    }

    private static JsonObject ticket(StubServer.Req r, String userId, JsonObject desk) {
        for (JsonElement e : r.srv.table("imQueue")) {
            JsonObject t = e.getAsJsonObject();
            if (userId.equals(text(t, "userId")) && text(desk, "chatroomId").equals(text(t, "chatroomId"))) return t;
        }
        return null;
    }

    private static int rank(JsonObject desk) {
        return ("N".equals(text(desk, "paused")) ? 0 : 1000) + count(desk, "issued") - count(desk, "served") + count(desk, "online");
    }

    private static int count(JsonObject o, String field) {
        return o.has(field) ? o.get(field).getAsInt() : 0;
    }
}
