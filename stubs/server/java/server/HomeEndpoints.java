// Stand-in for the app's backend (stubs/server): the home pages of the gov-affairs tab (api/home/{code}.json),
// logout, and the 懒人福 partner login, answering from the data in data.json.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import static server.StubServer.ok;
import static server.StubServer.route;

final class HomeEndpoints {
    private HomeEndpoints() {}

    static void register() {
        // One literal route per page, so api/home/searchByKeyWords stays free for its own handler.
        for (String code : new String[]{"gov", "zxsx"}) route("GET", "api/home/" + code + ".json", HomeEndpoints::home);
        route("POST", "api/gz/user/logout.json", HomeEndpoints::logout);
        route("POST", "api/lanrenfu/loginInfo", HomeEndpoints::lanrenfuLogin);
    }

    /** The home page of the code in the path: its modules by sort, each module's windows by sort. */
    static StubServer.Reply home(StubServer.Req r) {
        String path = r.ex.getRequestURI().getPath();
        String code = path.substring(path.lastIndexOf('/') + 1).replace(".json", "");
        JsonObject page = r.srv.find("homePages", "code", code);
        if (page == null) throw new StubServer.Fail("NOT_FOUND", "没有这个页面");
        JsonObject out = page.deepCopy();
        out.remove("code");
        JsonArray modules = sorted(out.getAsJsonArray("modules"));
        JsonArray linked = new JsonArray(); // page links (window value, module xiaoduoUrl) point at this server
        for (JsonElement m : modules) {
            linked.add(GzEndpoints.withBase(r, m.getAsJsonObject(), "xiaoduoUrl"));
            JsonObject groups = linked.get(linked.size() - 1).getAsJsonObject().getAsJsonObject("groups");
            if (groups == null) continue;
            for (String part : new String[]{"window", "foot", "head"})
                if (groups.has(part) && groups.get(part).isJsonArray()) {
                    JsonArray windows = new JsonArray();
                    for (JsonElement w : sorted(groups.getAsJsonArray(part))) windows.add(GzEndpoints.withBase(r, w.getAsJsonObject(), "value"));
                    groups.add(part, windows);
                }
        }
        out.add("modules", linked);
        return ok(out);
    }

    /** Ends the session of the request's token. */
    static StubServer.Reply logout(StubServer.Req r) {
        r.requireLogin();
        String token = r.header("token").trim();
        JsonArray sessions = r.srv.table("sessions");
        for (int i = sessions.size() - 1; i >= 0; i--)
            if (GzEndpoints.text(sessions.get(i).getAsJsonObject(), "token").equals(token)) sessions.remove(i);
        return ok(null);
    }

    /** The user's 懒人福 account: a fresh partner session as cookies, and the partner's start page. */
    static StubServer.Reply lanrenfuLogin(StubServer.Req r) {
        String userId = r.requireLogin();
        JsonObject account = r.srv.find("lanrenfuAccounts", "userId", userId);
        if (account == null) throw new StubServer.Fail("NOT_FOUND", "未开通懒人福账号");
        String session = UUID.randomUUID().toString().replace("-", "");
        account.addProperty("session", session);
        JsonArray cookies = new JsonArray();
        cookies.add("LRF_ACCOUNT=" + GzEndpoints.text(account, "account"));
        cookies.add("LRF_SESSION=" + session);
        JsonObject result = new JsonObject();
        result.addProperty("url", GzEndpoints.withBase(r, account, "url").get("url").getAsString());
        result.add("cookie", cookies);
        return ok(result);
    }

    private static JsonArray sorted(JsonArray items) {
        List<JsonObject> list = new ArrayList<>();
        if (items != null) for (JsonElement e : items) list.add(e.getAsJsonObject());
        list.sort(Comparator.comparing(o -> GzEndpoints.text(o, "sort")));
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }
}
