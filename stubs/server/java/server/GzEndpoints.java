// Stand-in for the app's backend (stubs/server): the endpoints of gz/http/Api.kt, answering from the data in data.json.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static server.StubServer.ok;
import static server.StubServer.route;

final class GzEndpoints {
    private GzEndpoints() {}

    static void register() {
        route("POST", "api/free/apk/newst", GzEndpoints::newestApk);
        route("POST", "api/free/gz/advertisement/list.json", GzEndpoints::ads);
        route("POST", "api/free/news/list", GzEndpoints::news);
    }

    /** The apk with the highest versionCode; the app compares it with its own. */
    static StubServer.Reply newestApk(StubServer.Req r) {
        JsonObject newest = null;
        for (JsonElement e : r.srv.table("apks")) {
            JsonObject apk = e.getAsJsonObject();
            if (newest == null || apk.get("versionCode").getAsInt() > newest.get("versionCode").getAsInt()) newest = apk;
        }
        JsonObject info = new JsonObject();
        info.add("apk", newest == null ? null : withBase(r, newest, "path"));
        return ok(info);
    }

    /** Ads of the requested position (and source, when given). */
    static StubServer.Reply ads(StubServer.Req r) {
        JsonObject q = r.json();
        JsonArray list = new JsonArray();
        for (JsonElement e : r.srv.table("ads")) {
            JsonObject ad = e.getAsJsonObject();
            if (same(q, ad, "position") && same(q, ad, "source")) list.add(withBase(r, withBase(r, ad, "fileUrl"), "detailUrl"));
        }
        JsonObject result = new JsonObject();
        result.add("adList", list);
        return ok(result);
    }

    /** News of a type (and recommendation flag, when given), set-top first then newest, from startIndex on. */
    static StubServer.Reply news(StubServer.Req r) {
        JsonObject q = r.json();
        int start = q.has("startIndex") ? q.get("startIndex").getAsInt() : 0;
        int size = q.has("pageSize") ? q.get("pageSize").getAsInt() : 20;
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : r.srv.table("news")) {
            JsonObject n = e.getAsJsonObject();
            if (same(q, n, "type") && same(q, n, "isRecommend")) hits.add(n);
        }
        hits.sort(Comparator.<JsonObject, String>comparing(n -> text(n, "isSetTop")).reversed()
                .thenComparing(n -> -n.get("createdTime").getAsLong()));
        JsonArray items = new JsonArray();
        for (int i = start; i < Math.min(hits.size(), start + size); i++) items.add(hits.get(i));
        JsonObject result = new JsonObject();
        result.addProperty("pageSize", size);
        result.add("items", items);
        return ok(result);
    }

    /** True when the request leaves the field out or it equals the record's. */
    static boolean same(JsonObject request, JsonObject record, String field) {
        JsonElement want = request.get(field);
        return want == null || want.isJsonNull() || want.getAsString().equals(text(record, field));
    }

    static String text(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A copy whose file link (e.g. "files/x.png") points at this server; other values stay. */
    static JsonObject withBase(StubServer.Req r, JsonObject o, String field) {
        String link = text(o, field);
        if (!link.startsWith("files/")) return o;
        JsonObject copy = o.deepCopy();
        copy.addProperty(field, r.baseUrl() + link);
        return copy;
    }
}
