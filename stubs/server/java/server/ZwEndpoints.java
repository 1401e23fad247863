// Stand-in for the app's backend (stubs/server): the government-affairs (zw) endpoints of zw/http/ZwApi.kt outside
// video consultation and real-name checks: departments and their matters, the signed matter page, a user's applications
// with their logs and ratings, the message board (notes, comments, likes), live videos and the rating after a session.
// Over data.json's govDepartments (+ govBusinesses), userBusinesses, businessLogs, forumNotes, forumComments, videos.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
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

final class ZwEndpoints {
    private ZwEndpoints() {}

    /** The salt the app signs its page links with: sign = upper-case MD5(gzid + time + salt). */
    static final String SIGN_SALT = "YOUR_SIGN_SALT";

    static void register() {
        route("POST", "api/free/business/getBusinesslist", ZwEndpoints::businessList);
        route("GET", "api/user/busi/{id}", ZwEndpoints::businessPage);
        route("GET", "api/gz/user/myBusinessList/{status}", ZwEndpoints::myBusinesses);
        route("GET", "api/gz/user/business/detail/{id}", ZwEndpoints::businessDetail);
        route("POST", "api/gz/user/evaluate", ZwEndpoints::evaluate);
        route("POST", "api/gz/forum/noteList.json", ZwEndpoints::noteList);
        route("POST", "api/gz/forum/thumbsUp.json", ZwEndpoints::thumbsUp);
        route("POST", "api/gz/forum/comment.json", ZwEndpoints::comment);
        route("POST", "api/gz/forum/publish.json", ZwEndpoints::publish);
        route("GET", "api/video/all", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : r.srv.table("videos")) out.add(withBase(r, withBase(r, e.getAsJsonObject(), "name"), "picture"));
            return ok(out);
        });
        route("POST", "api/gov/comment/submit", ZwEndpoints::roomComment);
    }

    // ---------------------------------------------------------------- departments and matters

    /** Departments with their matters, filtered by govId and by a part of the matter name when given. */
    static Reply businessList(Req r) {
        JsonObject q = r.json();
        String name = text(q, "businessName");
        JsonArray out = new JsonArray();
        for (JsonElement e : r.srv.table("govDepartments")) {
            JsonObject d = e.getAsJsonObject();
            if (!GzEndpoints.same(q, d, "govId")) continue;
            JsonArray list = new JsonArray();
            for (JsonElement id : d.getAsJsonArray("businessIds")) {
                JsonObject b = r.srv.find("govBusinesses", "id", id.getAsString());
                if (b != null && text(b, "businessName").contains(name)) list.add(b);
            }
            JsonObject g = new JsonObject();
            g.addProperty("govId", d.get("govId").getAsInt());
            g.addProperty("governmentName", text(d, "governmentName"));
            g.add("businessList", list);
            out.add(g);
        }
        return ok(out);
    }

    /** The signed page of a matter: a plain HTML page when sign fits gzid and time, else SIGN_ERROR. */
    static Reply businessPage(Req r) throws Exception {
        JsonObject b = r.srv.find("govBusinesses", "id", r.var("id"));
        if (b == null) throw new Fail("NOT_FOUND", "没有这个事项");
        String gzid = r.query("gzid", ""), time = r.query("time", "");
        if (gzid.isEmpty() || time.isEmpty() || !md5(gzid + time + SIGN_SALT).equals(r.query("sign", "")))
            throw new Fail("SIGN_ERROR", "签名错误");
        String html = "<html><body><h1>" + text(b, "businessName") + "</h1><p>申请人 " + gzid + "</p></body></html>";
        return new Reply(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8), "page");
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02X", x));
        return sb.toString();
    }

    // ---------------------------------------------------------------- my applications

    /** The user's applications of a status, newest first: "all"; "03" also holds "02" (both 办理中); "22" the printable (04, 06). */
    static Reply myBusinesses(Req r) {
        String user = r.requireLogin(), status = r.var("status");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : r.srv.table("userBusinesses")) {
            JsonObject b = e.getAsJsonObject();
            String s = text(b, "orderStatus");
            boolean in = switch (status) {
                case "all" -> true;
                case "03" -> s.equals("02") || s.equals("03");
                case "22" -> s.equals("04") || s.equals("06");
                default -> s.equals(status);
            };
            if (in && text(b, "userId").equals(user)) hits.add(b);
        }
        hits.sort(Comparator.comparing((JsonObject b) -> b.get("createdTime").getAsLong()).reversed());
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        JsonArray out = new JsonArray();
        for (JsonObject b : hits) {
            JsonObject h = new JsonObject();
            for (String k : new String[]{"id", "businessName", "orderStatus", "channel", "sort"}) h.add(k, b.get(k));
            h.addProperty("governmentName", text(department(r, b), "governmentName"));
            h.addProperty("createdTime", f.format(new Date(b.get("createdTime").getAsLong())));
            out.add(h);
        }
        return ok(out);
    }

    /** One of the user's applications: the business, its department, its logs (oldest first) and its rating. */
    static Reply businessDetail(Req r) {
        JsonObject b = myBusiness(r, r.var("id"));
        JsonObject d = department(r, b), gov = new JsonObject();
        gov.add("id", d.get("govId"));
        for (String k : new String[]{"governmentName", "address", "telphone"}) gov.add(k, d.get(k));
        JsonArray logs = new JsonArray();
        for (JsonElement e : r.srv.table("businessLogs"))
            if (text(e.getAsJsonObject(), "userBusinessProgressId").equals(text(b, "id"))) logs.add(e);
        JsonObject business = b.deepCopy();
        business.remove("evaluate");
        JsonObject out = new JsonObject();
        out.addProperty("sort", text(b, "sort"));
        out.add("government", gov);
        out.add("business", business);
        out.add("logList", logs);
        out.add("evaluate", b.get("evaluate"));
        return ok(out);
    }

    /** Rates an application waiting for it (04): the stars (1..5) and memo are kept and it becomes 已办结 (06). */
    static Reply evaluate(Req r) {
        JsonObject q = r.json();
        JsonObject b = myBusiness(r, text(q, "userBusinessProgressId"));
        if (!text(b, "orderStatus").equals("04")) throw new Fail("STATUS_ERROR", "该办件不是待评价状态");
        for (String k : new String[]{"speedStar", "serviceStar"})
            if (!q.has(k) || q.get(k).isJsonNull() || q.get(k).getAsInt() < 1 || q.get(k).getAsInt() > 5)
                throw new Fail("PARAM_ERROR", "请为每一项打1到5颗星");
        JsonObject ev = new JsonObject();
        ev.addProperty("userBusinessProgressId", text(b, "id"));
        ev.add("speedStar", q.get("speedStar"));
        ev.add("serviceStar", q.get("serviceStar"));
        ev.addProperty("memo", text(q, "memo"));
        b.add("evaluate", ev);
        b.addProperty("orderStatus", "06");
        return ok(true);
    }

    private static JsonObject myBusiness(Req r, String id) {
        String user = r.requireLogin();
        JsonObject b = r.srv.find("userBusinesses", "id", id);
        if (b == null || !text(b, "userId").equals(user)) throw new Fail("NOT_FOUND", "没有这个办件");
        return b;
    }

    private static JsonObject department(Req r, JsonObject business) {
        JsonObject d = r.srv.find("govDepartments", "govId", text(business, "governmentId"));
        return d == null ? new JsonObject() : d;
    }

    // ---------------------------------------------------------------- message board

    /**
     * Notes of a type (0 real-name, 1 anonymous), newest first, listSize of them with ids below afterId (0 = from the top).
     * listType 0: the approved notes; 1: the user's own, any status; 2: approved notes the user commented on.
     */
    static Reply noteList(Req r) {
        String user = r.requireLogin();
        JsonObject q = r.json();
        int type = q.has("type") ? q.get("type").getAsInt() : 0, listType = q.has("listType") ? q.get("listType").getAsInt() : 0;
        int size = q.has("listSize") ? q.get("listSize").getAsInt() : 20;
        long after = q.has("afterId") && !q.get("afterId").isJsonNull() ? q.get("afterId").getAsLong() : 0;
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : r.srv.table("forumNotes")) {
            JsonObject n = e.getAsJsonObject();
            long id = n.get("id").getAsLong();
            if (n.get("type").getAsInt() != type || (after > 0 && id >= after)) continue;
            boolean approved = n.get("status").getAsInt() == 1;
            boolean in = switch (listType) {
                case 1 -> text(n, "userId").equals(user);
                case 2 -> approved && comments(r, id).stream().anyMatch(c -> text(c, "userId").equals(user));
                default -> approved;
            };
            if (in) hits.add(n);
        }
        hits.sort(Comparator.comparing((JsonObject n) -> n.get("id").getAsLong()).reversed());
        JsonArray notes = new JsonArray();
        for (JsonObject n : hits.subList(0, Math.min(size, hits.size()))) {
            JsonObject o = liked(n, user);
            JsonArray images = new JsonArray(); // seeded links ("files/...") point at this server
            for (JsonElement i : o.getAsJsonArray("images")) images.add((i.getAsString().startsWith("files/") ? r.baseUrl() : "") + i.getAsString());
            o.add("images", images);
            JsonArray list = new JsonArray();
            for (JsonObject c : comments(r, n.get("id").getAsLong())) list.add(liked(c, user));
            o.add("commentList", list);
            notes.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("noteList", notes);
        return ok(out);
    }

    /** A note's comments, newest first. */
    private static List<JsonObject> comments(Req r, long noteId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : r.srv.table("forumComments"))
            if (e.getAsJsonObject().get("noteId").getAsLong() == noteId) out.add(e.getAsJsonObject());
        out.sort(Comparator.comparing((JsonObject c) -> c.get("id").getAsLong()).reversed());
        return out;
    }

    /** A copy of a note or comment with thumbsNum and the user's thumbsUp in place of the likers' list. */
    private static JsonObject liked(JsonObject o, String user) {
        JsonObject c = o.deepCopy();
        JsonArray thumbs = (JsonArray) c.remove("thumbs");
        c.addProperty("thumbsNum", thumbs.size());
        c.addProperty("thumbsUp", thumbs.contains(new com.google.gson.JsonPrimitive(user)));
        return c;
    }

    /** Likes (thumbsUp true) or unlikes a note (thumbsType 0) or one of its comments (1); liking twice or unliking an unliked one fails. */
    static Reply thumbsUp(Req r) {
        String user = r.requireLogin();
        JsonObject q = r.json();
        JsonObject note = r.srv.find("forumNotes", "id", text(q, "noteId"));
        if (note == null) throw new Fail("NOT_FOUND", "留言不存在或已删除");
        JsonObject target = note;
        if (q.has("thumbsType") && q.get("thumbsType").getAsInt() == 1) {
            target = r.srv.find("forumComments", "id", text(q, "commentId"));
            if (target == null || !text(target, "noteId").equals(text(note, "id"))) throw new Fail("NOT_FOUND", "评论不存在或已删除");
        }
        JsonArray thumbs = target.getAsJsonArray("thumbs");
        com.google.gson.JsonPrimitive me = new com.google.gson.JsonPrimitive(user);
        boolean up = q.has("thumbsUp") && q.get("thumbsUp").getAsBoolean();
        if (up == thumbs.contains(me)) throw new Fail("PARAM_ERROR", up ? "已经点过赞了" : "还没有点赞");
        if (up) thumbs.add(me); else thumbs.remove(me);
        return ok(true);
    }

    /** Adds the user's comment to a note and answers it. */
    static Reply comment(Req r) {
        String user = r.requireLogin();
        JsonObject q = r.json();
        JsonObject note = r.srv.find("forumNotes", "id", text(q, "noteId"));
        if (note == null) throw new Fail("NOT_FOUND", "留言不存在或已删除");
        if (text(q, "content").isBlank()) throw new Fail("PARAM_ERROR", "请输入评论内容");
        JsonObject c = new JsonObject();
        c.addProperty("id", r.srv.nextId("forumComments"));
        c.add("noteId", note.get("id"));
        c.addProperty("userId", user);
        c.addProperty("name", text(q, "name"));
        c.add("header", r.srv.user(user) == null ? null : r.srv.user(user).get("header"));
        c.addProperty("content", text(q, "content"));
        c.addProperty("datetime", System.currentTimeMillis());
        c.add("thumbs", new JsonArray());
        r.srv.table("forumComments").add(c);
        return ok(liked(c, user));
    }

    /** Stores a note waiting for review (status 0); a real-name note (type 0) needs the user's real name. */
    static Reply publish(Req r) {
        String user = r.requireLogin();
        JsonObject q = r.json();
        int type = q.has("type") ? q.get("type").getAsInt() : 1;
        JsonObject u = r.srv.user(user);
        if (type == 0 && (u == null || text(u, "realName").isEmpty())) throw new Fail("NOT_VERIFIED", "实名吐槽需要先实名认证");
        if (text(q, "content").isBlank()) throw new Fail("PARAM_ERROR", "请输入吐槽内容");
        JsonObject n = new JsonObject();
        n.addProperty("id", r.srv.nextId("forumNotes"));
        n.addProperty("type", type);
        n.addProperty("userId", user);
        n.addProperty("name", type == 0 ? text(u, "realName") : text(q, "name"));
        n.add("header", u == null ? null : u.get("header"));
        n.addProperty("status", 0);
        n.addProperty("content", text(q, "content"));
        n.addProperty("datetime", System.currentTimeMillis());
        n.add("images", q.has("imageUrls") && q.get("imageUrls").isJsonArray() ? q.get("imageUrls") : new JsonArray());
        n.add("thumbs", new JsonArray());
        r.srv.table("forumNotes").add(n);
        return ok(true);
    }

    // ---------------------------------------------------------------- rating after a video session

    /** Keeps a reward (dsScore) or slap (dlScore) rating of 1..5 for a chat room. */
    static Reply roomComment(Req r) {
        String user = r.requireLogin();
        JsonObject q = r.json();
        if (text(q, "chatroomId").isEmpty()) throw new Fail("PARAM_ERROR", "缺少聊天室");
        String ds = text(q, "dsScore"), dl = text(q, "dlScore");
        if ((ds + dl).isEmpty() || !(ds.isEmpty() || ds.matches("[1-5]")) || !(dl.isEmpty() || dl.matches("[1-5]")))
            throw new Fail("PARAM_ERROR", "请选择1到5的评分");
        JsonObject c = q.deepCopy();
        c.addProperty("id", r.srv.nextId("roomComments"));
        c.addProperty("userId", user);
        r.srv.table("roomComments").add(c);
        return ok(true);
    }
}
