// Stand-in for the veriface service (token, ID card + face match against the identities in data.json) and
// for the app's real-name endpoints of zw ZwApi (api/ocr/*), which keep the checks in "ocrRecords".
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import static server.GzEndpoints.text;
import static server.StubServer.GSON;
import static server.StubServer.Fail;
import static server.StubServer.ok;
import static server.StubServer.route;

final class VerifaceEndpoints {
    private VerifaceEndpoints() {}

    static final long TOKEN_LIFE_MS = 30 * 60 * 1000L;

    static void register() {
        route("POST", "veriface/getToken", VerifaceEndpoints::token);
        route("POST", "veriface/livenessVeriReturnId", VerifaceEndpoints::match);
        route("GET", "api/ocr/input", VerifaceEndpoints::input);
        route("POST", "api/ocr/update", VerifaceEndpoints::update);
        route("POST", "api/ocr/mine", VerifaceEndpoints::mine);
    }

    /** The veriface service's own envelope: {code: 200 or another number, msg, data}. */
    static StubServer.Reply answer(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", GSON.toJsonTree(data));
        return new StubServer.Reply(200, "application/json;charset=UTF-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8), String.valueOf(code));
    }

    /** POST veriface/getToken?id&communicatePwd: a token for a known app id and password, valid for 30 minutes. */
    static StubServer.Reply token(StubServer.Req r) {
        JsonObject app = r.srv.find("verifaceApps", "id", r.query("id", ""));
        if (app == null || !text(app, "communicatePwd").equals(r.query("communicatePwd", ""))) return answer(401, "应用编号或密码错误", null);
        JsonObject t = new JsonObject();
        t.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        t.addProperty("expiresAt", System.currentTimeMillis() + TOKEN_LIFE_MS);
        r.srv.table("verifaceTokens").add(t);
        return answer(200, "ok", text(t, "token"));
    }

    /**
     * POST veriface/livenessVeriReturnId, form name, idNo, livenessId, token [, notifyId]: a match when an identity
     * has that number, name and face (liveness id). Each check is kept and its id answered; a token that is unknown
     * or expired answers the "token 已失效" message, a missing liveness id another message.
     */
    static StubServer.Reply match(StubServer.Req r) {
        Map<String, String> form = StubServer.form(new String(r.body, StandardCharsets.UTF_8));
        JsonObject t = r.srv.find("verifaceTokens", "token", form.getOrDefault("token", ""));
        if (t == null || t.get("expiresAt").getAsLong() < System.currentTimeMillis()) return answer(403, "token 已失效，请重新获取", null);
        if (form.getOrDefault("livenessId", "").isEmpty()) return answer(400, "缺少活体检测编号", null);
        JsonObject who = r.srv.find("identities", "idNo", form.getOrDefault("idNo", ""));
        boolean result = who != null && text(who, "name").equals(form.get("name")) && text(who, "livenessId").equals(form.get("livenessId"));
        JsonObject check = new JsonObject();
        check.addProperty("id", r.srv.nextId("verifaceChecks"));
        for (String k : new String[]{"name", "idNo", "livenessId", "notifyId"}) check.addProperty(k, form.get(k));
        check.addProperty("result", result);
        r.srv.table("verifaceChecks").add(check);
        JsonObject data = new JsonObject();
        data.addProperty("result", result);
        data.add("id", check.get("id"));
        return answer(200, "ok", data);
    }

    /** GET api/ocr/input?name&idCard&userItemId&busProId: opens a check of a business's person; its notifyId goes to veriface. */
    static StubServer.Reply input(StubServer.Req r) {
        String name = r.query("name", ""), idCard = r.query("idCard", "");
        if (name.isEmpty() || idCard.isEmpty()) throw new Fail("PARAM_ERROR", "请输入姓名和身份证号");
        JsonObject rec = new JsonObject();
        rec.addProperty("id", r.srv.nextId("ocrRecords"));
        rec.addProperty("createdTime", String.valueOf(System.currentTimeMillis()));
        rec.addProperty("name", name);
        rec.addProperty("idCard", idCard);
        rec.addProperty("userItemId", r.query("userItemId"));
        rec.addProperty("busProId", r.query("busProId"));
        rec.addProperty("userId", r.userId());
        rec.addProperty("notifyId", UUID.randomUUID().toString().replace("-", ""));
        rec.addProperty("result", false);
        r.srv.table("ocrRecords").add(rec);
        return ok(rec);
    }

    /** POST api/ocr/update (a Verified): records a passed check when its veriface check (ocrId) matched this record's person. */
    static StubServer.Reply update(StubServer.Req r) {
        JsonObject v = r.json();
        JsonObject rec = r.srv.find("ocrRecords", "id", text(v, "id"));
        if (rec == null) throw new Fail("NOT_FOUND", "核验记录不存在");
        JsonObject check = r.srv.find("verifaceChecks", "id", text(v, "ocrId"));
        boolean passed = v.has("result") && v.get("result").getAsBoolean() && check != null && check.get("result").getAsBoolean()
                && text(check, "notifyId").equals(text(rec, "notifyId"))
                && text(check, "name").equals(text(rec, "name")) && text(check, "idNo").equals(text(rec, "idCard"));
        if (!passed) throw new Fail("VERIFY_FAILED", "人脸核验结果与实名信息不符");
        rec.addProperty("result", true);
        rec.add("ocrId", v.get("ocrId"));
        rec.add("fromType", v.get("fromType"));
        return ok(true);
    }

    /** POST api/ocr/mine (a UserVerifiedRequest, login): saves the user's real name once a face check matched it. */
    static StubServer.Reply mine(StubServer.Req r) {
        String userId = r.requireLogin();
        JsonObject req = r.json();
        boolean matched = false;
        for (JsonElement e : r.srv.table("verifaceChecks")) {
            JsonObject c = e.getAsJsonObject();
            matched |= c.get("result").getAsBoolean() && text(c, "name").equals(text(req, "realName")) && text(c, "idNo").equals(text(req, "certNo"));
        }
        if (!matched) throw new Fail("VERIFY_FAILED", "实名信息未通过人脸核验");
        JsonObject user = r.srv.user(userId);
        if (user == null) throw new Fail("NOT_FOUND", "用户不存在");
        for (Map.Entry<String, JsonElement> f : req.entrySet()) user.add(f.getKey(), f.getValue());
        return ok(true);
    }
}
