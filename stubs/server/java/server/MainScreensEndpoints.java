// Stand-in for the app's backend (stubs/server): the main screens' endpoints (search keywords and search, news types,
// the message inbox, the convenience services and the weather), over data.json's keyWords, govBusinesses,
// serviceClasses, newsTypes, messages and weather (and GzEndpoints' news).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static server.GzEndpoints.text;
import static server.GzEndpoints.withBase;
import static server.StubServer.Fail;
import static server.StubServer.Reply;
import static server.StubServer.Req;
import static server.StubServer.ok;
import static server.StubServer.route;

final class MainScreensEndpoints {
    private MainScreensEndpoints() {}

    static void register() {
        route("POST", "api/free/services/getKeyWords", MainScreensEndpoints::keyWords);
        route("GET", "api/home/searchByKeyWords", MainScreensEndpoints::search);
        route("POST", "api/free/news/getNewsType", r -> ok(r.srv.table("newsTypes")));
        route("GET", "api/gz/message/query.json", MainScreensEndpoints::messages);
        route("POST", "api/gz/message/read.json", MainScreensEndpoints::readMessage);
        route("POST", "api/free/services/getServices", MainScreensEndpoints::services);
        route("GET", "api/weather/query/{city}", MainScreensEndpoints::weather);
    }

    /** The hot search words, [{keyWord}]. */
    static Reply keyWords(Req r) {
        return ok(r.srv.table("keyWords"));
    }

    /** Gov-affairs matters, services and news whose name or title holds the words. */
    static Reply search(Req r) {
        String words = r.query("keyWords", "").trim();
        if (words.isEmpty()) throw new Fail("PARAM_ERROR", "请输入搜索关键字");
        JsonArray business = new JsonArray(), services = new JsonArray(), news = new JsonArray();
        for (JsonElement e : r.srv.table("govBusinesses"))
            if (text(e.getAsJsonObject(), "businessName").contains(words)) business.add(e);
        for (JsonObject s : allServices(r)) if (text(s, "name").contains(words)) services.add(s);
        for (JsonElement e : r.srv.table("news"))
            if (text(e.getAsJsonObject(), "title").contains(words)) news.add(e); // newsImg stays relative: the app prefixes its base URL
        JsonObject result = new JsonObject();
        result.add("newsList", news);
        result.add("servicesList", services);
        result.add("businessList", business);
        return ok(result);
    }

    /** Every service of every class, each carrying its class name as serviceTypeName. */
    static List<JsonObject> allServices(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : sortedClasses(r))
            for (JsonElement e : c.getAsJsonArray("servicesList")) {
                JsonObject s = withBase(r, e.getAsJsonObject(), "outerChainAddr").deepCopy();
                s.addProperty("serviceTypeName", text(c, "type"));
                out.add(s);
            }
        return out;
    }

    static List<JsonObject> sortedClasses(Req r) {
        List<JsonObject> classes = new ArrayList<>();
        for (JsonElement e : r.srv.table("serviceClasses")) classes.add(e.getAsJsonObject());
        classes.sort(Comparator.comparing(c -> Integer.parseInt(text(c, "sort").isEmpty() ? "0" : text(c, "sort"))));
        return classes;
    }

    /** All classes with their services by sort; the hot list holds, per class, only its recommended services. */
    static Reply services(Req r) {
        JsonArray all = new JsonArray(), hot = new JsonArray();
        for (JsonObject c : sortedClasses(r)) {
            JsonObject full = c.deepCopy(), hotClass = c.deepCopy();
            JsonArray list = new JsonArray(), hotList = new JsonArray();
            for (JsonElement e : c.getAsJsonArray("servicesList")) {
                JsonObject s = withBase(r, e.getAsJsonObject(), "outerChainAddr").deepCopy();
                s.addProperty("serviceTypeName", text(c, "type"));
                list.add(s);
                if ("T".equals(text(s, "isRecommend"))) hotList.add(s);
            }
            full.add("servicesList", list);
            all.add(full);
            if (hotList.size() > 0) {
                hotClass.add("servicesList", hotList);
                hot.add(hotClass);
            }
        }
        JsonObject result = new JsonObject();
        result.add("hotServicesList", hot);
        result.add("allServicesList", all);
        return ok(result);
    }

    /** The logged-in user's messages, newest first, one page (pageNo from 1), optionally of one readState. */
    static Reply messages(Req r) {
        String user = r.requireLogin();
        String readState = r.query("readState", "");
        int pageNo = Math.max(1, Integer.parseInt(r.query("pageNo", "1")));
        int perPage = Math.max(1, Integer.parseInt(r.query("perPageSize", "20")));
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : r.srv.table("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (text(m, "userId").equals(user) && (readState.isEmpty() || readState.equals(text(m, "readState")))) mine.add(m);
        }
        mine.sort(Comparator.comparing((JsonObject m) -> text(m, "createdTime")).reversed());
        JsonArray rows = new JsonArray();
        for (int i = (pageNo - 1) * perPage; i < Math.min(mine.size(), pageNo * perPage); i++) {
            JsonObject row = mine.get(i).deepCopy();
            row.remove("userId");
            rows.add(row);
        }
        int pages = (mine.size() + perPage - 1) / perPage;
        JsonObject page = new JsonObject();
        page.addProperty("pageNo", pageNo);
        page.addProperty("perPageSize", perPage);
        page.addProperty("total", mine.size());
        page.addProperty("pageSize", pages);
        page.add("rows", rows);
        page.addProperty("hasPrevious", pageNo > 1);
        page.addProperty("hasNext", pageNo < pages);
        page.addProperty("nextPage", pageNo < pages ? pageNo + 1 : pageNo);
        page.addProperty("previousPage", pageNo > 1 ? pageNo - 1 : 1);
        return ok(page);
    }

    /** Marks one of the logged-in user's messages read. */
    static Reply readMessage(Req r) {
        String user = r.requireLogin();
        JsonObject q = r.json();
        if (!q.has("messageId")) throw new Fail("PARAM_ERROR", "缺少消息编号");
        JsonObject m = r.srv.find("messages", "messageId", q.get("messageId").getAsString());
        if (m == null || !text(m, "userId").equals(user)) throw new Fail("NOT_FOUND", "消息不存在");
        m.addProperty("readState", "Y");
        return ok(null);
    }

    /** Today's weather of a city code: the held area, description and degrees, with today's date and weekday. */
    static Reply weather(Req r) {
        JsonObject w = r.srv.find("weather", "city", r.var("city"));
        if (w == null) throw new Fail("NOT_FOUND", "没有该城市的天气");
        Date now = new Date();
        JsonObject result = new JsonObject();
        result.addProperty("area", text(w, "area"));
        result.addProperty("desc", text(w, "desc"));
        result.addProperty("degrees", text(w, "degrees"));
        result.addProperty("date", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(now));
        result.addProperty("week", new SimpleDateFormat("EEEE", Locale.CHINA).format(now));
        return ok(result);
    }
}
