// Stand-in for the IP camera client's camera cloud (com.selvenex.ipcam Util / AlarmSet), under "ipcam/":
// accounts and their serials (sessions), cameras with their status, alarm records and configurations,
// alarm settings sent on to a device, and the client update's ver.json. Collections ipcam* in data.json.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static server.GzEndpoints.text;
import static server.StubServer.Fail;
import static server.StubServer.Reply;
import static server.StubServer.Req;
import static server.StubServer.ok;
import static server.StubServer.route;

final class IpcamEndpoints {
    private IpcamEndpoints() {}

    static void register() {
        route("POST", "ipcam/login", IpcamEndpoints::login);
        route("GET", "ipcam/session", r -> { account(r); return ok(true); });
        route("GET", "ipcam/cameras", IpcamEndpoints::cameras);
        route("GET", "ipcam/alarms", IpcamEndpoints::alarms);
        route("POST", "ipcam/alarms/clear", IpcamEndpoints::clearAlarms);
        route("GET", "ipcam/alarmConfig", IpcamEndpoints::alarmConfig);
        route("POST", "ipcam/alarmConfig", IpcamEndpoints::setAlarmConfig);
        route("POST", "ipcam/device/alarm", IpcamEndpoints::deviceAlarm);
        route("GET", "ipcam/android/ver.json", IpcamEndpoints::version);
    }

    /** {user, pwd} -> the serial (a session of "ipcam:user"). */
    static Reply login(Req r) {
        JsonObject b = r.json();
        JsonObject a = r.srv.find("ipcamAccounts", "user", text(b, "user"));
        if (a == null || !text(a, "pwd").equals(text(b, "pwd"))) throw new Fail("LOGIN_FAILED", "用户名或密码错误");
        return ok(r.srv.newSession("ipcam:" + text(a, "user")));
    }

    /** The account behind the serial in the token header. */
    static String account(Req r) {
        String id = r.requireLogin();
        if (!id.startsWith("ipcam:")) throw new Fail("TOKEN_INVALID", "the serial is not valid");
        return id.substring(6);
    }

    /** A camera of the account by its DDNS name. */
    static JsonObject ownCamera(Req r, String ddns) {
        JsonObject c = r.srv.find("ipcamCameras", "ddnsname", ddns);
        if (c == null || !text(c, "account").equals(account(r))) throw new Fail("NOT_FOUND", "没有这个摄像头");
        return c;
    }

    /** The account's cameras whose title holds keyword. */
    static Reply cameras(Req r) {
        String user = account(r), kw = r.query("keyword", "");
        JsonArray out = new JsonArray();
        for (JsonElement e : r.srv.table("ipcamCameras")) {
            JsonObject c = e.getAsJsonObject();
            if (text(c, "account").equals(user) && text(c, "title").contains(kw)) out.add(c);
        }
        return ok(out);
    }

    /** Page (from 1) of the camera's alarm records, newest first: {total, list}. */
    static Reply alarms(Req r) {
        String ddns = r.query("ddns", "");
        int page = Math.max(1, Integer.parseInt(r.query("page", "1"))), size = Math.max(1, Integer.parseInt(r.query("pageSize", "10")));
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : r.srv.table("ipcamAlarms"))
            if (text(e.getAsJsonObject(), "ddns").equals(ddns)) hits.add(e.getAsJsonObject());
        hits.sort(Comparator.comparing((JsonObject o) -> text(o, "time")).reversed());
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) list.add(hits.get(i));
        JsonObject out = new JsonObject();
        out.addProperty("total", hits.size());
        out.add("list", list);
        return ok(out);
    }

    static Reply clearAlarms(Req r) {
        String ddns = text(r.json(), "ddns");
        if (r.srv.find("ipcamCameras", "ddnsname", ddns) == null) throw new Fail("NOT_FOUND", "没有这个摄像头");
        removeWhere(r.srv.table("ipcamAlarms"), "ddns", ddns);
        return ok(true);
    }

    /** The configuration held for the camera, else off with an empty schedule. */
    static Reply alarmConfig(Req r) {
        String ddns = r.query("ddns", "");
        ownCamera(r, ddns);
        JsonObject c = r.srv.find("ipcamAlarmConfigs", "ddns", ddns);
        if (c != null) return ok(c);
        c = new JsonObject();
        c.addProperty("ddns", ddns);
        c.addProperty("status", -1);
        c.addProperty("schedule", "0,".repeat(21));
        return ok(c);
    }

    static Reply setAlarmConfig(Req r) {
        JsonObject b = checked(r.json());
        ownCamera(r, text(b, "ddns"));
        removeWhere(r.srv.table("ipcamAlarmConfigs"), "ddns", text(b, "ddns"));
        r.srv.table("ipcamAlarmConfigs").add(b);
        return ok(true);
    }

    /** The cloud sends the setting on to the device: refused when it is offline; the device keeps it as armStatus/armSchedule. */
    static Reply deviceAlarm(Req r) {
        JsonObject b = checked(r.json());
        JsonObject c = r.srv.find("ipcamCameras", "ddnsname", text(b, "ddns"));
        if (c == null) throw new Fail("NOT_FOUND", "没有这个摄像头");
        if (c.get("status").getAsInt() == 0) throw new Fail("DEVICE_OFFLINE", "设备不在线");
        c.addProperty("armStatus", b.get("status").getAsInt());
        c.addProperty("armSchedule", text(b, "schedule"));
        return ok(true);
    }

    /** {ddns, status (-1, 0 or 1), schedule (21 ints)}, else PARAM_ERROR. */
    static JsonObject checked(JsonObject b) {
        int status = b.has("status") ? b.get("status").getAsInt() : -2;
        String[] s = text(b, "schedule").split(",");
        if (status < -1 || status > 1 || s.length != 21) throw new Fail("PARAM_ERROR", "报警配置不正确");
        for (String v : s) if (!v.matches("-?\\d+")) throw new Fail("PARAM_ERROR", "报警配置不正确");
        return b;
    }

    /** ver.json: the versions, newest first, as a plain array [{verCode, verName}]. */
    static Reply version(Req r) {
        List<JsonObject> vs = new ArrayList<>();
        for (JsonElement e : r.srv.table("ipcamVersions")) vs.add(e.getAsJsonObject());
        vs.sort(Comparator.comparingInt((JsonObject o) -> Integer.parseInt(text(o, "verCode"))).reversed());
        JsonArray out = new JsonArray();
        vs.forEach(out::add);
        return new Reply(200, "application/json;charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8), "ver");
    }

    static void removeWhere(JsonArray a, String field, String value) {
        for (int i = a.size() - 1; i >= 0; i--) if (text(a.get(i).getAsJsonObject(), field).equals(value)) a.remove(i);
    }
}
